package com.welmerix.Bowler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

/**
 * Measures the distance to an object and its width from the tilt of the phone and the phone's height above the ground,
 * shown over the live camera preview. The phone height is entered with number pickers (feet and inch) and a seek bar
 * that sets the percentage of it which is used.
 */
public class DistanceActivity extends Activity implements SensorEventListener, SurfaceHolder.Callback, View.OnClickListener,
        AdapterView.OnItemSelectedListener, NumberPicker.OnValueChangeListener, OrientationCallback {
    /**
     * Started in onResume and stopped in onPause; its readings arrive through
     * onOrientationChanged.
     */
    private OrientationListener mOrientationTracker;

    /** the sensor manager is used to observe the gravity sensor */
    SensorManager mSensorManager;

    /** Vertical angle in Radian between the two corners of the view sight viewed from the perspective of the camera */
    private static double stereoAngleXY;

    /** Horizontal angle in Radian between the two corners of the view sight viewed from the perspective of the camera */
    private static double stereoAngleXZ;

    /** in mm, height of the phone from the ground */
    private static int phoneHeight = 1700;

    /** Distance from the phone in mm between the phone and the target plane */
    private static double calculatedDistance = 0.0;

    /** In calibration mode, distance where the target object lies */
    private static double calibratedDistance = 0.0;

    private static double pitchAngleDegree = 0.0;

    private static double pitchOffset = 0.0;

    private static float pitchAngle = 0.0f;

    /**
     * last tilt, as detected by the gravity sensor
     */
    private static float tilt = 0.0f;

    /**
     * measured or calibrated
     */
    private static boolean locked = false;

    private static boolean userScale = false;

    public static void setScale_forAccel(double scale) {
        DistanceActivity.scale = scale;
    }

    /** measurement units */
    private static int unitIndex = 0;

    private int calibPixels;

    /**
     * Defaults only. onCreate replaces them with the display size, and the width becomes the
     * calibration pixel count.
     */
    private static int screenWidth = 720, screenHeight = 540;

    private static double scale = 1.0;
    int scaleIndex = 15;

    private String[] unitNames = { "Feet", "Yards", "Meters" };

    /**
     * 36 labels from 70% to 140% in steps of 2, so index i is (70 + 2i)%. Index 15 is 100%. Text
     * before "%" is parsed as the factor, e.g. "84%" gives 0.84.
     */
    final String[] customScaleList = { "70%", "72%", "74%", "76%", "78%", "80%", "82%", "84%", "86%", "88%", "90%", "92%", "94%", "96%", "98%", "100%",
            "102%", "104%", "106%", "108%", "110%", "112%", "114%", "116%", "118%", "120%", "122%", "124%", "126%", "128%", "130%", "132%", "134%", "136%",
            "138%", "140%" };

    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    Camera camera;

    /**
     * For number picker, to show the foot part of the measured user input
     */
    private NumberPicker foot_picker;

    /**
     * For number picker, to show the Inch part of the measured user input
     */
    private NumberPicker inch_picker;

    /**
     * For number picker, to show the percent of the user input
     */
    private NumberPicker scaleAdjustPicker;

    /** accuracy of the gravity sensor, -1 if there is none */
    int gravityAccuracy;
    VerticalSeekBar heightSeekBar;

    float[] mGravs = new float[3];
    float[] mGeoMags = new float[3];
    float[] mOrientation = new float[3];
    float[] mRotationM = new float[9];
    float[] mRemapedM = new float[9];
    float[] mIncl = new float[9];
    boolean mHasGrav = false;
    boolean mHasGeoMag = false;
    boolean mHasOrientation = false;
    float[] gravity = null;

    String distance_view = "";
    String height_view = "";

    /**
     * Kept static so the pickers reopen at the last entry. 5 ft 9 in is 69 in, or 1752.6 mm; at
     * 87% that is 1524 mm. setupPickers sets phoneHeight to the height it shows; a picker change
     * recomputes it in updatePhoneHeight.
     */
    static int phoneFeetHeight = 5, phoneInchHeight = 9;
    // percentage of the entered height that is used as the phone height
    static int progress = 87;

    Button lockButton, resetButton;

    /**
     * Does nothing until both a surface and an open camera exist. Stopping can fail when no
     * preview is running, so that failure is ignored.
     */
    public void restartPreview() {
        if (surfaceHolder.getSurface() != null && camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
            }

            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            // Same size rule as surfaceCreated: the second supported size when there are several,
            // otherwise the only one.
            Camera.Size size = sizes.size() > 1 ? sizes.get(1) : sizes.get(0);
            parameters.setPreviewSize(size.width, size.height);

            // A mode the camera lacks would make setParameters throw.
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
            try {
                camera.setPreviewDisplay(surfaceHolder);

                camera.startPreview();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Factor applied to the phone height, loaded from the saved index; 1 means 100%.
     */
    static float mannualScale = 1;
    static int mannualScaleIndex = 15;

    /**
     * Tilt is in degrees and 57.296 converts it to radians. Distance along the ground is height /
     * tan(|tilt|). At 1524 mm and -45 degrees that is 1524 mm; at -30 degrees it is about 2640 mm.
     */
    public void updateDistance(float tilt) {
        DistanceActivity.tilt = tilt;
        // Only a downward tilt gives a positive distance. At zero or above, the user is prompted
        // instead.
        if (tilt < 0) {
            // the manual scale is applied to the phone height
            calculatedDistance = -(mannualScale * phoneHeight / Math.tan(tilt / 57.296));

            // View width at that distance, 2 * d * tan(hfov / 2), truncated to whole metres by the
            // long division. With a 60 degree field at 1524 mm the width is about 1760 mm, giving
            // 1.
            calibDistance = (long) (calculatedDistance * 2 * Math.tan(stereoAngleXZ / 2)) / 1000;
            int b = (int) (calculatedDistance / 1000);
            int c = (int) ((calculatedDistance - b * 1000) / 100);
            int d = (int) ((calculatedDistance - b * 1000 - c * 100) / 10);
            showDistance((int) (calculatedDistance));
            // The value passed is the horizontal span of the camera view at the computed distance,
            // in mm.
            showHeight((int) (calculatedDistance * 2 * Math.tan(stereoAngleXZ / 2)));
        } else {
            TextView speedView = (TextView) findViewById(R.id.speed_View);
            speedView.setText("Bottom of the object should be at same ground level as you");
        }
    }

    private double calibDistance;

    @Override
    public void onOrientationChanged(float pitch, float roll) {
        // Readings are ignored while locked, so the frozen values stay on screen.
        if (!locked) {
            updateDistance(pitch);
        }
    }

    /**
     * dist is in mm. The metre format uses whole metres, tenths and hundredths: 1524 gives 1, 5,
     * 2. Feet use 304.8 mm and inches 25.4 mm: 1524 gives 5 ft 0 in.
     */
    public void showDistance(int dist) {
        int metres = (int) (dist / 1000);
        int tenths = (int) ((dist - metres * 1000) / 100);
        int hundredths = (int) ((dist - metres * 1000 - tenths * 100) / 10);

        int feet = (int) (dist / 304.8);
        int inches = (int) ((dist - feet * 304.8) / 25.4);

        int yards = (int) (dist / 914.4);
        int feet_yard = (int) ((dist - yards * 914.4) / 304.8);

        String label = getString(R.string.distance_feet, feet, inches);

        // display value showed in UI based on the selected unit
        TextView text = (TextView) findViewById(R.id.speed_View);

        // While locked, distance_view is not rewritten, so TextViewDistance keeps the last shown
        // value.
        if (!locked) {
            if (unitIndex == 0) {
                label = getString(R.string.distance_feet, feet, inches);
                distance_view = getString(R.string.distance_feet, feet, inches);

            } else if (unitIndex == 1) {
                label = getString(R.string.distance_yard, yards, feet_yard);
                distance_view = getString(R.string.distance_yard, yards, feet_yard);
            } else if (unitIndex == 2) {
                label = getString(R.string.distance_meter, metres, tenths, hundredths);
                distance_view = getString(R.string.distance_meter, metres, tenths, hundredths);
            }
        }
        text.setText(label);

        TextView distanceView = (TextView) findViewById(R.id.TextViewDistance);
        distanceView.setText("" + distance_view);
    }

    /**
     * Recomputes phoneHeight from the pickers and the seek bar percentage, then moves the label
     * next to the thumb.
     */
    public void updatePhoneHeight() {
        phoneFeetHeight = foot_picker.getValue();
        phoneInchHeight = inch_picker.getValue();

        // update the phone height in mm=phoneHeight
        phoneHeight = (int) (((phoneFeetHeight * 12) + phoneInchHeight) * 25.4 * progress) / 100;
        Log.d("Dist", "Phone Height =" + phoneHeight + " mm)");

        int heightMm = (int) (((phoneFeetHeight * 12) + phoneInchHeight) * 25.4 * progress / 100);
        int feet = (int) (heightMm / 304.8);
        int inches = (int) ((heightMm - feet * 304.8) / 25.4);

        // Thumb offset in pixels along the track, proportional to progress over the maximum of
        // 101. Before layout, getHeight() is 0.
        int thumbShift = (int) (progress * (heightSeekBar.getHeight() - 2 * heightSeekBar.getThumbOffset()) / heightSeekBar.getMax());

        // Display Text
        String heightLabel = getString(R.string.height_phone, feet, inches);
        TextView text = (TextView) findViewById(R.id.TextPhoneHeight);

        text.setText(heightLabel);
        // The label sits at the thumb: bar top plus track length minus the thumb's offset, lifted
        // 5 px.
        text.setY(heightSeekBar.getY() - thumbShift + heightSeekBar.getHeight() - 5 - 2 * heightSeekBar.getThumbOffset());

        text.setX(heightSeekBar.getX() + 10);
    }

    public void showHeight(int dist) {
        int metres = (int) (dist / 1000);
        int tenths = (int) ((dist - metres * 1000) / 100);
        int hundredths = (int) ((dist - metres * 1000 - tenths * 100) / 10);

        int feet = (int) (dist / 304.8);
        int inches = (int) ((dist - feet * 304.8) / 25.4);

        int yards = (int) (dist / 914.4);
        int feet_yard = (int) ((dist - yards * 914.4) / 304.8);

        String label = getString(R.string.height_feet, feet, inches);

        TextView text = (TextView) findViewById(R.id.TextViewHeight);

        if (!locked) {
            if (unitIndex == 0) {
                label = getString(R.string.height_feet, feet, inches);
                height_view = getString(R.string.height_feet, feet, inches);

            } else if (unitIndex == 1) {
                label = getString(R.string.height_yard, yards, feet_yard);
                height_view = getString(R.string.height_yard, yards, feet_yard);
            } else if (unitIndex == 2) {
                label = getString(R.string.height_meter, metres, tenths, hundredths);
                height_view = getString(R.string.height_meter, metres, tenths, hundredths);
            }
        }
        text.setText(height_view);
    }

    /**
     * finish() does not return early, so the lock and scale below still run on that click.
     */
    public void btn1Click(View v) {
        if (locked) {
            finish(); // end the activity
        }

        locked = true;
        calibratedDistance = calculatedDistance;
        calibPixels = screenWidth;

        calibDistance = ((long) (calibratedDistance * 2 * Math.tan(stereoAngleXZ / 2))) / 1000;

        // Screen pixels per whole metre of view width. The division is floating point, so a width
        // under 1 m gives Infinity rather than an exception.
        scale = calibPixels / calibDistance;
        CalibrateActivity.setScale(1.0);
    }

    /**
     * Called from onCreate and onResume. Refills the pickers from the static fields so entries
     * survive recreation. Feet run 0 to 100 without wrapping; inches run 0 to 11 and wrap.
     */
    public void setupPickers() {
        // Number Picker
        foot_picker = (NumberPicker) findViewById(R.id.NumberPicker_foot);
        inch_picker = (NumberPicker) findViewById(R.id.NumberPicker_inch);
        foot_picker.setMaxValue(100);
        foot_picker.setMinValue(0);
        foot_picker.setValue(phoneFeetHeight);
        foot_picker.setWrapSelectorWheel(false);
        foot_picker.setOnValueChangedListener(this);
        inch_picker.setMaxValue(11);
        inch_picker.setMinValue(0);
        inch_picker.setValue(phoneInchHeight);
        inch_picker.setWrapSelectorWheel(true);
        inch_picker.setOnValueChangedListener(this);

        heightSeekBar = (VerticalSeekBar) findViewById(R.id.seekBar1);
        // Range 0 to 101; progress is read as a percentage of the entered height.
        heightSeekBar.setMax(100 + 1);
        heightSeekBar.setProgress(progress);

        int heightMm = (int) (((phoneFeetHeight * 12) + phoneInchHeight) * 25.4 * progress / 100);
        phoneHeight = heightMm;
        int feet = (int) (heightMm / 304.8);
        int inches = (int) ((heightMm - feet * 304.8) / 25.4);

        // Same label placement as updatePhoneHeight. From onCreate the bar is not laid out yet, so
        // its height is 0 here.
        int thumbShift = (int) (progress * (heightSeekBar.getHeight() - 2 * heightSeekBar.getThumbOffset()) / heightSeekBar.getMax());

        // Display Text
        String heightLabel = getString(R.string.height_phone, feet, inches);
        TextView text = (TextView) findViewById(R.id.TextPhoneHeight);

        text.setText(heightLabel);
        text.setY(heightSeekBar.getY() - thumbShift + heightSeekBar.getHeight() - 5 - 2 * heightSeekBar.getThumbOffset());

        text.setX(heightSeekBar.getX() + 10);
        heightSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
    }

    public void setupUnitSpinner() {
        Spinner unit_spinner = (Spinner) findViewById(R.id.unit_spinner);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitNames);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unit_spinner.setAdapter(spinnerArrayAdapter);

        unit_spinner.setOnItemSelectedListener(this);
    }

    /**
     * unlocks the measurement and clears the displayed values
     */
    public void resetMeasurement() {
        locked = false;
        userScale = false;
        distance_view = "Distance:" + "----";
        height_view = "Height:" + "----";
    }

    public void saveScaleIndex() {
        // The file name and key are shared with loadScaleIndex. The index is stored, not the
        // percentage.
        SharedPreferences settings = getSharedPreferences("myBowlerPrefFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("mannualScaleIndex", mannualScaleIndex);
        Log.d("Dist", "setting mannualScaleIndex " + mannualScaleIndex);
        editor.apply();
    }

    public void loadScaleIndex() {
        SharedPreferences settings = getSharedPreferences("myBowlerPrefFile", Context.MODE_PRIVATE);
        // A stored value must stay within 0 to 35, or indexing customScaleList throws.
        mannualScaleIndex = settings.getInt("mannualScaleIndex", 15); // index 15 is for 100% scale
        Log.d("Dist", "got mannualScaleIndex " + mannualScaleIndex);
        scaleIndex = mannualScaleIndex;
        // Index to factor, e.g. index 7 is "84%", giving 0.84.
        mannualScale = Float.parseFloat(customScaleList[scaleIndex].split("\\%")[0]) / 100;
    }

    public void applyManualScale() {
        // Picker values are indices into customScaleList; its displayed labels are the
        // percentages.
        scaleIndex = scaleAdjustPicker.getValue();
        float selected = Float.parseFloat(customScaleList[scaleIndex].split("\\%")[0]);

        Log.d("Dist", "mannualScale=" + mannualScale + " index=" + scaleIndex + " selectedFloat=" + selected);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        switch (sensor.getType()) {
            case Sensor.TYPE_GRAVITY:
                // Only the gravity sensor's accuracy is kept, although every sensor's change is
                // logged.
                gravityAccuracy = accuracy;
                break;
            default:
                break;
        }

        Log.d("Dist", "gravity accuracy: " + accuracy);
    }

    @Override
    public void onClick(View v) {
        // First press freezes the measurement: the preview stops on the current frame, the pixel
        // scale is taken, and Reset is shown. Second press closes the activity.
        if (v.getId() == R.id.btn1) {
            if (locked) {
                finish();
            } else {
                // The distance comes from the tilt, so it locks even when no camera opened.
                if (camera != null)
                    camera.stopPreview();
                lockButton.setBackgroundResource(R.drawable.btn_done_calib);

                locked = true;
                calibratedDistance = calculatedDistance;
                calibPixels = screenWidth;

                calibDistance = ((long) (calibratedDistance * 2 * Math.tan(stereoAngleXZ / 2))) / 1000;

                scale = calibPixels / calibDistance;
                CalibrateActivity.setScale(1.0);
                resetButton.setAlpha(1f); // to show Reset Button
                resetButton.setEnabled(true);
            }
        }
        // Reset is only enabled while locked. It unlocks and restarts the preview so live updates
        // resume.
        if (v.getId() == R.id.btn2) {
            locked = false;
            resetButton.setAlpha(0f); // to hide Reset Button
            resetButton.setEnabled(false);
            restartPreview();
            lockButton.setBackgroundResource(R.drawable.btn_set_distance);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_distance);

        mOrientationTracker = new OrientationListener((SensorManager) getSystemService(Context.SENSOR_SERVICE), getWindow().getWindowManager());

        // grab the sensor manager from the activity
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor gravSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);

        // make sure we have a gravity sensor. if we do, register this activity
        // as its listener and set the accuracy state
        if (gravSensor != null) {
            // Sampling period in microseconds, i.e. about two readings per second.
            mSensorManager.registerListener(this, gravSensor, 500000);
            // Assumed high until onAccuracyChanged reports otherwise; -1 marks a device without a
            // gravity sensor.
            gravityAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
        } else {
            gravityAccuracy = -1;
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        lockButton = (Button) findViewById(R.id.btn1);
        resetButton = (Button) findViewById(R.id.btn2);
        resetButton.setAlpha(0f); // to hide Reset Button
        resetButton.setEnabled(false);

        lockButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        // The preview surface is stretched to the full display size.
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        surfaceView.setLayoutParams(layoutParams);

        // get a reference to the Surface (we need that for calling
        // setPreviewDisplay)
        // When the surface is ready, we'll open the camera, and
        // set it up for measuring
        surfaceHolder = surfaceView.getHolder();

        // Add a callback interface to the Surface Holder, which
        // is defined below
        surfaceHolder.addCallback(this);
        // Needed for camera preview on older platforms and ignored on newer ones.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        setupPickers();
        setupUnitSpinner();

        // initialize mannualScaleIndex and scaleIndex variables: loading from SharedPreferences
        loadScaleIndex();
    }

    /**
     * Called by Unit Spinner when an item is selected
     */
    @Override
    public void onItemSelected(AdapterView parent, View view, int pos, long id) {
        // 0 Feet, 1 Yards, 2 Meters. This must match unitNames and the branches in showDistance
        // and showHeight.
        unitIndex = ((Spinner) parent).getSelectedItemPosition();
        Log.d("Dist", "Unit: " + unitIndex + " '" + unitNames[unitIndex] + "'");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Sensors are released while paused. resetMeasurement unlocks, so the next resume measures
        // live again.
        mOrientationTracker.stopListening();

        mSensorManager.unregisterListener(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        resetMeasurement();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mOrientationTracker.startListening(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // acquire sensor, set delay and listener
        Sensor gravSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        // Registered again because onPause unregisters it. Same half-second period as in onCreate.
        mSensorManager.registerListener(this, gravSensor, 500000);
        setupPickers();
    }

    /**
     * this method is called when a new sensor event occurs. Gravity readings are stored and normalized.
     *
     * @param event
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        // Allocated once on the first event and reused after that.
        if (gravity == null) {
            gravity = new float[3];
        }

        switch (event.sensor.getType()) {
            case Sensor.TYPE_GRAVITY:

                mGravs[0] = event.values[0];
                mGravs[1] = event.values[1];
                mGravs[2] = event.values[2];

                mHasGrav = true;

                gravity[0] = event.values[0];
                gravity[1] = event.values[1];
                gravity[2] = event.values[2];
                // Normalised to a unit vector, so gravity[2] is the cosine of the angle between
                // the screen normal and gravity. Flat face up gives 0 degrees, upright gives 90. A
                // zero vector gives NaN.
                final float norm = (float) Math.sqrt(gravity[0] * gravity[0] + gravity[1] * gravity[1] + gravity[2] * gravity[2]);

                for (int i = 0; i < gravity.length; i++) {
                    gravity[i] /= norm;
                }

                int inclination = (int) (Math.acos(gravity[2]) * 57.296);

                if ((mHasGrav || mHasGeoMag) && mHasOrientation) {
                    SensorManager.getRotationMatrix(mRotationM, mIncl, mGravs, mGeoMags);
                    // Axes are remapped for the landscape orientation fixed in onCreate.
                    SensorManager.remapCoordinateSystem(mRotationM, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, mRemapedM);

                    // Orientation contains azimuth, pitch and roll
                    SensorManager.getOrientation(mRemapedM, mOrientation);
                    SensorManager.getInclination(mIncl);
                }
                break;
            default:
                break;
        }
    }

    // Called when the number picker changes value
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The dialog's scale picker shares this listener. It is routed away so the phone height is
        // not recomputed.
        if (picker == scaleAdjustPicker) {
            applyManualScale();
            return;
        }
        updatePhoneHeight();
    }

    /**
     * shows a dialog in which the user picks the manual scale percentage.
     *
     * @param v
     */
    public void showMannualCalibPopup(View v) {
        // Reloads the saved index so the picker opens at the stored percentage.
        loadScaleIndex();

        final Dialog dialog = new Dialog(this);
        dialog.setTitle("Adjust the scale mannually");
        dialog.setContentView(R.layout.popup_mannual_scale);

        scaleAdjustPicker = (NumberPicker) dialog.findViewById(R.id.NumberPicker);

        scaleAdjustPicker.setMaxValue(this.customScaleList.length - 1);
        scaleAdjustPicker.setMinValue(0);
        scaleAdjustPicker.setValue(mannualScaleIndex);
        scaleAdjustPicker.setWrapSelectorWheel(false);
        scaleAdjustPicker.setDisplayedValues(this.customScaleList);
        scaleAdjustPicker.setOnValueChangedListener(this);

        Button confirmButton = (Button) dialog.findViewById(R.id.button1);
        Button cancelButton = (Button) dialog.findViewById(R.id.button2);
        confirmButton.setOnClickListener(new ConfirmDistanceListener(this, dialog));
        cancelButton.setOnClickListener(new CancelDistanceListener(this, dialog));
        dialog.show();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        restartPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, acquire the camera and tell it where
        // to draw.
        try {
            // If opening fails, camera stays null and restartPreview does nothing. Without a
            // back-facing camera, open gives null.
            camera = Camera.open();
        } catch (RuntimeException e) {
            System.err.println(e);
            return;
        }
        if (camera == null) {
            return;
        }

        Camera.Parameters params = camera.getParameters();
        // The API gives the angles in degrees. They are converted to radians for the tan calls in
        // the width formula.
        stereoAngleXY = Math.toRadians(params.getVerticalViewAngle());
        stereoAngleXZ = Math.toRadians(params.getHorizontalViewAngle());

        List<Camera.Size> localSizes = params.getSupportedPreviewSizes();
        Camera.Size localSize = localSizes.size() > 1 ? localSizes.get(1) : localSizes.get(0);

        params.setPreviewSize(localSize.width, localSize.height);
        // Flash and focus are set only where the camera has them, as setParameters throws on a
        // mode the camera lacks.
        if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO))
            params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        if (params.getSupportedFocusModes() != null && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(params);
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // Releasing frees the camera for other apps. Setting it to null makes restartPreview skip
        // until the surface is created again. A null camera's exception is caught here.
        try {
            camera.stopPreview();
            camera.release();
            camera = null;
        } catch (Exception e) {
            System.err.println(e);
        }
    }
}
