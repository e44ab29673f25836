/*
 * Tests the distance screen, which turns the phone's height and its downward tilt into a ground
 * distance and a view width. Each test starts the activity with one rotation-vector sensor
 * registered and fires surfaceCreated by hand. It then sets the height through the pickers and the
 * vertical seek bar, sends quaternion readings and reads the text views. Height and manual scale
 * live in statics that survive the activity, so setUp sets them before the activity starts, and
 * tearDown destroys it so onPause runs. Two nested shadows model a missing or busy camera and a
 * fixed-focus camera without flash.
 */
package com.welmerix.Bowler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class, qualifiers = "land")
public class DistanceTest {
    private ActivityController<DistanceActivity> controller;

    /** A camera held by another app (open throws busy), or no back camera (open gives null). */
    @Implements(Camera.class)
    public static class ShadowUnavailableCamera extends StandInCamera {
        /**
         * When null, open returns null as with no back camera; otherwise open throws this
         * exception.
         */
        static RuntimeException busy;

        @Implementation
        protected static Camera open() {
            if (busy != null) throw busy;
            return null;
        }
    }

    /** A camera without flash or autofocus, whose driver refuses the modes it lacks. */
    @Implements(Camera.class)
    public static class ShadowFixedFocusCamera extends StandInCamera {
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            // Both flash keys are removed so no flash mode is listed, and focus is offered and set
            // only as fixed.
            parameters.remove("flash-mode-values");
            parameters.remove("flash-mode");
            parameters.set("focus-mode-values", "fixed");
            parameters.set("focus-mode", "fixed");
            return parameters;
        }

        @Implementation
        @Override
        protected void setParameters(Camera.Parameters parameters) {
            // Any flash mode, or a focus mode other than fixed, is refused, so a test passes only
            // if the activity sets just the modes these parameters list.
            if (parameters.getFlashMode() != null || !"fixed".equals(parameters.getFocusMode())) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(parameters);
        }
    }
    private DistanceActivity activity;
    private SensorManager sensors;
    private Sensor rotation;

    @Before
    public void setUp() {
        // Statics outlive an activity: start from another entry, so each test enters the height.
        DistanceActivity.phoneFeetHeight = 6;
        DistanceActivity.phoneInchHeight = 0;
        DistanceActivity.progress = 100;
        DistanceActivity.mannualScale = 1;
        DistanceActivity.mannualScaleIndex = 15;
        // The sensor is added to the manager before start, so it is already there when the
        // activity is set up.
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        start();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // onPause unlocks the static lock
    }

    private void start() {
        controller = Robolectric.buildActivity(DistanceActivity.class).setup();
        activity = controller.get();
        // The activity's own surfaceHolder is passed in, as the system would do on a device.
        activity.surfaceCreated(activity.surfaceHolder); // the preview surface comes up
        idle();
    }

    private void idle() {
        // Runs the main-looper tasks due within the next 100 ms of the paused clock, not only
        // those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Enters 5 ft 9 in on the pickers and puts the bar at the given percentage. */
    private void enterHeight(int percent) {
        pick((NumberPicker) activity.findViewById(R.id.NumberPicker_foot), 5);
        pick((NumberPicker) activity.findViewById(R.id.NumberPicker_inch), 9);
        VerticalSeekBar bar = (VerticalSeekBar) activity.findViewById(R.id.seekBar1);
        // Turns a percentage into a y inside the bar, measured up from the bottom: the thumb
        // offset is kept free at each end and the rest is split by getMax. At 87, 69 in x 25.4 x
        // 87% gives the 1524 mm the tests expect.
        float y = bar.getHeight() - bar.getThumbOffset() - percent * (bar.getHeight() - 2f * bar.getThumbOffset()) / bar.getMax();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, y, 0));
    }

    private void pick(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        // NumberPicker.setValue does not notify the change listener, so the test calls it with the
        // old and new values as a user's scroll would.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /** A rotation-vector reading with the camera tilted down from level by the given degrees. */
    private void tilt(double down) {
        // A unit quaternion for a turn about the x axis by 90 minus the tilt: x is the sine and w
        // the cosine of half that angle. For tilt(30) the angle is 60 degrees, giving x = 0.5 and
        // w = 0.866.
        double half = Math.toRadians(90 - down) / 2;
        send(new float[] { (float) Math.sin(half), 0, 0, (float) Math.cos(half) });
    }

    private void send(float[] vector) {
        // A copy is iterated so a listener that registers or unregisters during a callback cannot
        // disturb the loop. Each listener is told the accuracy is high before the reading arrives.
        for (SensorEventListener l : new ArrayList<>(shadowOf(sensors).getListeners())) {
            l.onAccuracyChanged(rotation, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        }
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, vector).setTimestamp(1).build(), rotation);
    }

    private void unit(int index) {
        ((Spinner) activity.findViewById(R.id.unit_spinner)).setSelection(index);
        // The spinner's selection reaches its listener through a posted message, so the looper is
        // idled before the next reading.
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tiltDownShowsDistanceAndWidthInChosenUnit() {
        enterHeight(87);
        assertEquals("Phone: 5 ft 0 in", text(R.id.TextPhoneHeight)); // 1524 mm
        // 1524 / tan(30 degrees) = 2639 mm; the 60 degree view is 2 * 2639 * tan(30 degrees) = 3048 mm wide.
        tilt(30);
        // Values are cut, not rounded: 2639 mm is 103.9 in, shown as 8 ft 7 in, and the width
        // lands a hair under 10 ft, shown as 9 ft 11 in.
        assertEquals("Distance: 8 ft 7 in", text(R.id.speed_View));
        assertEquals("Width: 9 ft 11 in", text(R.id.TextViewHeight));
        unit(2);
        // In meters, 2639 mm is 2.639 m and shows as 2.63, again cut to two decimals.
        tilt(30);
        assertEquals("Distance: 2.63 m", text(R.id.speed_View));
        assertEquals("Distance: 2.63 m", text(R.id.TextViewDistance));
        assertEquals("Width: 3.04 m", text(R.id.TextViewHeight));
        unit(1);
        tilt(30);
        // 2639 mm is 2.886 yd; the 0.886 yd left after 2 yd is 2.66 ft, shown as 2 ft.
        assertEquals("Distance: 2 yd 2 ft", text(R.id.speed_View));
        // Level (cos 45 degrees rounded up, so the float pitch is not a hair below level).
        send(new float[] { 0.7071068f, 0, 0, 0.7071068f });
        // A level reading gives no distance; the screen asks for the object's base to be at the
        // user's ground level instead.
        assertEquals("Bottom of the object should be at same ground level as you", text(R.id.speed_View));
    }

    @Test
    public void onOpeningTheDistanceFollowsTheHeightShown() {
        // The pickers open at the static 6 ft 0 in and 100%, 1828 mm, which is 71.97 in and so
        // reads 5 ft 11 in.
        assertEquals("Phone: 5 ft 11 in", text(R.id.TextPhoneHeight)); // 6 ft 0 in at 100%: 1828 mm
        tilt(30); // 1828 / tan(30 degrees) = 3166 mm
        // 3166 mm is 124.6 in, shown as 10 ft 4 in.
        assertEquals("Distance: 10 ft 4 in", text(R.id.speed_View));
    }

    @Test
    public void seekBarMovesPhoneHeight() {
        enterHeight(50);
        // 69 in * 25.4 * 50% = 876 mm; at 45 degrees down the distance equals the height.
        assertEquals("Phone: 2 ft 10 in", text(R.id.TextPhoneHeight));
        tilt(45);
        // 876 mm is 34.5 in, so both the height and the 45-degree distance read 2 ft 10 in.
        assertEquals("Distance: 2 ft 10 in", text(R.id.speed_View));
    }

    @Test
    public void lockKeepsShownValuesResetResumesAndSecondPressCloses() {
        enterHeight(87);
        tilt(30);
        View lock = activity.findViewById(R.id.btn1), reset = activity.findViewById(R.id.btn2);
        // Reset is enabled only while the values are locked.
        assertFalse(reset.isEnabled());
        lock.performClick();
        assertTrue(reset.isEnabled());
        tilt(45);
        // While locked, a 45-degree reading leaves both views at the 30-degree result.
        assertEquals("Distance: 8 ft 7 in", text(R.id.speed_View));
        assertEquals("Distance: 8 ft 7 in", text(R.id.TextViewDistance));
        // Reset unlocks, so the 60-degree reading shows: 879 mm is 34.6 in, read as 2 ft 10 in.
        reset.performClick();
        tilt(60); // 1524 / tan(60 degrees) = 879 mm
        assertEquals("Distance: 2 ft 10 in", text(R.id.speed_View));
        // After reset, the next press locks again and keeps the screen open; a press while locked
        // finishes the activity.
        lock.performClick();
        assertFalse(activity.isFinishing());
        lock.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = ShadowUnavailableCamera.class)
    public void withoutACameraTheTiltStillMeasuresAndLocks() {
        for (RuntimeException busy : new RuntimeException[]{null, new RuntimeException("Fail to connect to camera service")}) {
            ShadowUnavailableCamera.busy = busy;
            // Each pass restarts the activity so the next open sees the new busy value. In both
            // cases locking still holds the 30-degree distance.
            controller.pause().stop().destroy();
            start();
            enterHeight(87);
            tilt(30);
            activity.findViewById(R.id.btn1).performClick();
            tilt(45);
            assertEquals("Distance: 8 ft 7 in", text(R.id.speed_View));
        }
    }

    @Test
    @Config(shadows = ShadowFixedFocusCamera.class)
    public void aCameraWithoutFlashOrAutofocusShowsItsPreview() {
        // surfaceChanged is fired with a 640 by 480 size. A running preview afterwards shows the
        // activity set no mode the camera refuses.
        activity.surfaceChanged(activity.surfaceHolder, 0, 640, 480);
        assertTrue(shadowOf(activity.camera).isPreviewing());
    }

    private Dialog openScalePopup() {
        ArrayList<View> found = new ArrayList<>();
        // The scale control is found by its visible text "Scale" rather than by id, and the first
        // match is clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, "Scale", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void manualScaleScalesDistanceAndSurvivesRestart() {
        enterHeight(87);
        Dialog popup = openScalePopup();
        pick((NumberPicker) popup.findViewById(R.id.NumberPicker), 5); // 80%
        popup.findViewById(R.id.button1).performClick();
        assertFalse(popup.isShowing());
        // 0.8 * 1524 / tan(30 degrees) = 2111 mm
        tilt(30);
        // 2111 mm is 83.1 in, shown as 6 ft 11 in.
        assertEquals("Distance: 6 ft 11 in", text(R.id.speed_View));

        // Cancel leaves the scale as it was.
        popup = openScalePopup();
        // Index 0 is picked and then cancelled; the next reading still gives the 80% result.
        pick((NumberPicker) popup.findViewById(R.id.NumberPicker), 0);
        popup.findViewById(R.id.button2).performClick();
        tilt(30);
        assertEquals("Distance: 6 ft 11 in", text(R.id.speed_View));

        // Restart with the scale statics at their defaults: onCreate loads the saved index.
        controller.pause().stop().destroy();
        // The height statics keep the entered values, so only a saved scale index can explain the
        // unchanged 80% distance after restart; the popup also reopens at index 5.
        DistanceActivity.mannualScale = 1;
        DistanceActivity.mannualScaleIndex = 15;
        start();
        tilt(30);
        assertEquals("Distance: 6 ft 11 in", text(R.id.speed_View));
        assertEquals(5, ((NumberPicker) openScalePopup().findViewById(R.id.NumberPicker)).getValue());
    }
}
