package com.welmerix.Bowler;

import java.util.List;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class CalibrateBelowAPI21 extends Activity implements
		SurfaceHolder.Callback,OnClickListener, OnItemSelectedListener, NumberPicker.OnValueChangeListener {
	static boolean surfaceReady = false;
	static int distanceFeet = 5;
	static int distanceInches = 8;
	static boolean instructionsShown = false; // pop-up only first time

	public static CalibrateBelowAPI21 instance = null;
	Button line1Button;
	Button line2Button;
	Button calibButton;
	Button helpButton;
	Button freezeButton;
	SurfaceHolder surfaceHolder;
	Camera camera;
	private SurfaceView surfaceView;
	NumberPicker footPicker;
	NumberPicker inchPicker;
	private TextView footUnitText;
	private TextView inchUnitText;

	private boolean feetUnits = true; // feet & inches; false means meters &
										// centimeters

	private String[] unitNames = { "Feet", "Meters" };

	private double previousValue = 0.0D;
	double topLinePosition = 200;
	private double placeholderValue = 0.0D;
	double bottomLinePosition = 400;
	private double lineGap = 0.0D;
	private double lineGapPixels = 0.0D;
	/**
	 * Starts non-zero so computeScale never divides by zero before a height is picked.
	 */
	double distanceMeters = 0.001D;
	public boolean showInstructions = true; // then read previously saved value
											// in preferences
	boolean frozen = false; // toggles whenever the Freeze button is clicked
	int cameraId = 0;

	/**
	 * Find back facing camera if available
	 * @return the camera id, or -1 if there is none
	 */
	private int findCameraId() {
	    int cameraId = -1;
	    int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
	    for (int i = 0; i < numberOfCameras; i++) {
	        Camera.CameraInfo info = new Camera.CameraInfo();
	        Camera.getCameraInfo(i, info);
	        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
	            cameraId = i;
	            Log.d("CalibBelow23", "Camera found");
	            break;
	        }
	    }
	    return cameraId;
	}

	/**
	 * Binds UI buttons to listener methods
	 */

	public void bindButtons() {
		calibButton = (Button) findViewById(R.id.btn2_calib);
		calibButton.setOnClickListener(this);

		freezeButton = (Button) findViewById(R.id.btn_freeze);
		freezeButton.setOnClickListener(this);

		helpButton = (Button) findViewById(R.id.btn_help);
		helpButton.setOnClickListener(this);
	}

	/**
	 * Toggles freeze video preview
	 */

	public void toggleFreeze() {
		// Without an open camera there is no preview to stop or restart.
		if (camera == null) {
			return;
		}
		// onClick has already flipped frozen, so true means the preview must now stop.
		if (frozen) {
			camera.stopPreview();

		} else {
			restartPreview();
		}
	}

	/**
	 * Called when surface is recreated, or other occurences causing the video
	 * preview to stop
	 */

	public void restartPreview() {
		// Without a surface there is nothing to attach the preview to.
		if (surfaceHolder.getSurface() == null) {
			// preview surface does not exist
			return;
		}

		// stop preview before making changes
		try {
			camera.stopPreview();
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}
		// set preview size and make any resize, rotate or
		// reformatting changes here
		// start preview with new settings
		Camera.Parameters params = camera.getParameters();

		List<Size> previewSizes = params.getSupportedPreviewSizes();
		Size size = previewSizes.get(0); // first supported preview size
		params.setRecordingHint(true); // to make exposure time etc.
									// match recording
		params.setPreviewSize(size.width, size.height);
		camera.setParameters(params);
		// Any failure while restarting is swallowed, leaving the preview stopped.
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			camera.unlock();
			camera.reconnect();
			Log.d("VIDEO", "refresh camera");
		} catch (Exception e) {
			// ignore: preview could not be restarted
		}
	}
	/**
	 * Computes scale in pixels/meter based on distance entered 
	 */

	public void computeScale() {
		lineGap = bottomLinePosition - topLinePosition;
		lineGapPixels = Math.sqrt(lineGap * lineGap);
		// Scale is pixels per meter: a 200 px gap over 5 ft 9 in (1.7526 m) gives about 114.1.
		// Equal line positions give 0, and if no picker value has changed yet the 0.001 default
		// makes the scale 1000 times the gap.
		SpeedLimits.scale = lineGapPixels / distanceMeters;
		Log.d("VIDEO", "scale=" + SpeedLimits.scale);
	}

	/**
	 * Shows the calibration instructions dialog
	 */
	public void showInstructionDialog() {
		// custom dialog
		final Dialog dialog = new Dialog(this);
		
		dialog.setTitle("3 STEPS INSTRUCTION");
		dialog.setContentView(R.layout.instructions_popup_calib1);

		Button dialogButton = (Button) dialog.findViewById(R.id.button1);
		CheckBox dialogChkBox = (CheckBox) dialog.findViewById(R.id.checkBox1_calib);
		
		OnClickListener doneListener = new BelowApi21DoneListener(this, dialog);
		dialogButton.setOnClickListener(doneListener);
		

		OnClickListener resetListener = new BelowApi21ResetListener(this); 
		
		dialogChkBox.setOnClickListener(resetListener);
		
		
		
		dialog.show();

	}

	/**
	 * Called at startup and on resume
	 */
	public void setTouchListeners() {
		OnTouchListener line1Listener = new BelowApi21Y1TouchListener(this);
		line1Button.setOnTouchListener(line1Listener);

		OnTouchListener line2Listener = new BelowApi21Y2TouchListener(this);
		line2Button.setOnTouchListener(line2Listener);

	}

	/**
	 * Saves the Instructions show/don't show option
	 */

	public void saveInstructionPref() {
		SharedPreferences settings = getSharedPreferences("myBowlerPrefFile",
				MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putBoolean("showCalibInstruction", showInstructions);
		Log.d("VIDEO", "setting showCalibInstruction " + showInstructions);
		// apply writes in the background, and the change is not confirmed here.
		prefEditor.apply();

	}

	/**
	 * Loads the Instructions show/don't show option
	 */

	public void loadInstructionPref() {
		SharedPreferences getPrefs = getSharedPreferences("myBowlerPrefFile",
				MODE_PRIVATE);

		// Get boolean value.
		// If the key does not exist, return true
		showInstructions = getPrefs.getBoolean("showCalibInstruction", true);
		Log.d("VIDEO", "got showCalibInstruction " + showInstructions);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn2_calib) {
			show(v);
		} else if (v.getId() == R.id.btn_help) {
			showInstructionDialog();
		} else if (v.getId() == R.id.btn_freeze) {
			frozen = !frozen;
			toggleFreeze();

		}
	}

	@SuppressLint("ClickableViewAccessibility") @SuppressWarnings("deprecation") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calibrate1);
		surfaceView = (SurfaceView) findViewById(R.id.playMovie_surface_calib);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// prevent activity from going into sleep mode
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		bindButtons();

	    // get instruction preference
		loadInstructionPref();
		// instructionsShown is static, so the dialog appears at most once per process, and only
		// while the saved preference allows it.
		if (!instructionsShown && showInstructions) {
			showInstructionDialog();

			Toast toast = Toast.makeText(getBaseContext(),
					"Please read the instructions carefully",
					Toast.LENGTH_LONG);
			toast.show();

			instructionsShown = true;
		} else {
			Toast toast = Toast
					.makeText(
							getBaseContext(),
							"Point the camera to a person/object at the bowling/pitching/serving crease",
							Toast.LENGTH_LONG);
			toast.show();
			instructionsShown = true;
		}

		line1Button = (Button) findViewById(R.id.line1);
		line2Button = (Button) findViewById(R.id.line2);
		
		
		
		Display disp = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		disp.getSize(size);
		
		// Lines start at one third and two thirds of the screen height, using integer division: a
		// 1080 px height gives 360 and 720.
		topLinePosition=size.y/3;
		bottomLinePosition=2*size.y/3;
		// On very short screens both lines fall back to fixed positions 80 and 150.
		if (topLinePosition<80 || bottomLinePosition <80) {
			topLinePosition=80;
			bottomLinePosition=150;
		}
		
		// The top padding places each line's marker at its vertical position.
		line1Button.setPadding(0, (int) topLinePosition, 0, 0);
		line2Button.setPadding(0, (int) bottomLinePosition, 0, 0);
		// The line buttons must be found before the touch listeners are attached here and again in
		// onResume.
		setTouchListeners();
		// The camera itself is opened later, in surfaceCreated, once the preview surface exists.
		cameraId = findCameraId(); // find back-facing camera
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		Spinner spinner = (Spinner) parent;
		int unit = spinner.getSelectedItemPosition();

		// Position 0 is "Feet" and 1 is "Meters", matching unitNames. Switching units does not
		// recompute distanceMeters until a picker value changes.
		if (unit == 0) {
			feetUnits = true;
			footUnitText.setText("Feet");
			inchUnitText.setText("Inches");
			footPicker.setMaxValue(100);
			inchPicker.setMaxValue(11);
		} else {
			feetUnits = false;
			footUnitText.setText("Meters");
			inchUnitText.setText("Centimeters");
			footPicker.setMaxValue(100);
			// In centimeter mode the second picker can reach 100, which is one meter.
			inchPicker.setMaxValue(100);
		}
		Log.d("VIDEO", "Unit: " + unit + " '" + unitNames[unit] + "'");

	}

	public void onNothingSelected(AdapterView<?> parent) {
		// Another interface callback
	}

	@Override
	protected void onPause() {
		Log.d("VIDEO", "CalibrateActivity onPause");
		super.onPause();
		// The camera is released on every pause. Exceptions, such as when no camera was ever
		// opened, are only printed.
		try {
			camera.stopPreview();
			camera.release();
			camera = null;
		} catch (Exception e) {
			System.err.println(e);
		}

	}

	@Override
	protected void onResume() {
		Log.d("VIDEO", "CalibrateActivity onResume");
		super.onResume();
		// Touch listeners are reattached each time the activity comes back to the front.
		setTouchListeners();
		// onPause released the camera; a surface that outlived the pause gets no new
		// surfaceCreated, so the camera is opened on it here.
		if (camera == null && surfaceReady) {
			surfaceCreated(surfaceHolder);
		}
	}

	/**
	 * Listener method for height picker, for any change in value
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Both pickers are read whichever one fired, so the distance always reflects the pair
		// currently shown.
		if (feetUnits) {
			distanceFeet = footPicker.getValue();
			distanceInches = inchPicker.getValue();
			// Example: 5 ft 9 in is (5*12 + 9) * 0.0254 = 1.7526 m.
			distanceMeters = (distanceFeet * 12 + distanceInches) * 0.0254;

			Log.d("VIDEO", "Distance =" + distanceFeet + " ft " + distanceInches
					+ " in =" + distanceMeters + " m");
		} else {
			distanceFeet = footPicker.getValue();
			distanceInches = inchPicker.getValue();
			// Example: 1 m 75 cm is 1 + 75/100 = 1.75 m. The D suffix keeps this from being
			// integer division, which would drop the centimeters.
			distanceMeters = distanceFeet + distanceInches / 100D;

			Log.d("VIDEO", "Distance =" + distanceFeet + " m " + distanceInches
					+ " cm =" + distanceMeters + " m");
		}

	}

	/**
	 * Listener method when Calibrate button is pressed
	 * 
	 * @param view
	 */
	public void show(View view) {
		// custom dialog
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("Pick the height of the person standing at the crease");
		dialog.setContentView(R.layout.number_picker_popup);

		Button dialogButton = (Button) dialog.findViewById(R.id.button1);
		Button dismissButton = (Button) dialog.findViewById(R.id.button2);
		// The unit labels and pickers exist only inside this dialog, so onItemSelected and
		// onValueChange depend on show having run first.
		footUnitText = (TextView) dialog.findViewById(R.id.unitText1);
		inchUnitText = (TextView) dialog.findViewById(R.id.unitText2);

		footPicker = (NumberPicker) dialog.findViewById(R.id.NumberPicker_foot);
		inchPicker = (NumberPicker) dialog.findViewById(R.id.NumberPicker_inch);

		// These limits and values are reapplied each time the dialog opens. setValue does not call
		// onValueChange, so distanceMeters keeps its earlier value until the user moves a picker.
		footPicker.setMaxValue(10);
		footPicker.setMinValue(0);
		footPicker.setValue(5);
		footPicker.setWrapSelectorWheel(false);
		footPicker.setOnValueChangedListener(this);

		inchPicker.setMaxValue(11);
		inchPicker.setMinValue(0);
		inchPicker.setValue(9);
		inchPicker.setWrapSelectorWheel(false);
		inchPicker.setOnValueChangedListener(this);

		OnClickListener listener = new BelowApi21ConfirmListener(this, dialog);

		dialogButton.setOnClickListener(listener);
		dismissButton.setOnClickListener(new BelowApi21DismissListener(this,
				dialog));
		Spinner spinner = (Spinner) dialog.findViewById(R.id.unit_spinner);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, unitNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);

		dialog.show();

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d("VIDEO", "surfaceChanged fmt=" + format + " size=" + width + "x"
				+ height);

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("VIDEO", "surfaceCreated");
		surfaceReady = true; //now the camera preview is ready to start

		// With no back camera, camera stays null and no preview is started.
		if (cameraId < 0) {
			Toast.makeText(this, "No  camera found.", Toast.LENGTH_LONG).show();
			return;
		} else {
			try {
			// Failure to open, for example when the camera is in use, leaves camera null and skips
			// the preview.
			camera = Camera.open(cameraId);
			} catch (RuntimeException re) {
				System.err.println(re);
				return;
			}
		}
		Camera.Parameters params = camera.getParameters();
		Log.d("VIDEO", "surface created");
		List<Size> previewSizes = params.getSupportedPreviewSizes();
		// The first entry in the supported list is used, whatever its size.
		Size size = previewSizes.get(0); // first supported preview size
		params.setRecordingHint(true); // to make exposure time etc.
									// match recording
		params.setPreviewSize(size.width, size.height);
		Log.d("VIDEO", "preview size=" + size.width + "X" + size.height);
		camera.setParameters(params);
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			camera.unlock();
			camera.reconnect();
			Log.d("VIDEO", "callback created");
		} catch (Exception e) {
			System.err.println(e);
			return;
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("VIDEO", "Surface destroyed");
		surfaceReady = false;
	}
}
