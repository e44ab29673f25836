/*
 * Drives the live-camera calibration screen under Robolectric. Each test registers fake camera
 * infos, starts the activity, then fires the surface callbacks by hand so the preview can start.
 * The tests press the screen's buttons and read back camera state, line positions, the static
 * scale in SpeedLimits, shared preferences, dialogs and toasts. The surface-view shadow is
 * installed in the class-level config so the activity's holder hands out a usable Surface. The
 * static instructions flag and the camera registry are cleared before every test because they
 * outlive a single activity.
 */
package com.welmerix.Bowler;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CalibrateLiveTest.ShadowPreviewSurfaceView.class)
public class CalibrateLiveTest {

    /** Stand-in for the device's preview surface: Robolectric's surface holder has no Surface. */
    @Implements(SurfaceView.class)
    public static class ShadowPreviewSurfaceView extends ShadowSurfaceView {
        /**
         * One holder serves both getHolder and getFakeSurfaceHolder, so the callbacks the activity
         * adds through getHolder are the very ones the tests later fire.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    /**
     * Camera infos left by an earlier test would change which camera opens, and the static flag
     * would carry over whether instructions were already shown.
     */
    @Before
    public void reset() {
        CalibrateBelowAPI21.instructionsShown = false;
        ShadowCamera.clearCameraInfo();
    }

    private ActivityController<CalibrateBelowAPI21> controller;

    /** Starts the screen on a phone with a front camera (and a back one) and creates its surface. */
    private CalibrateBelowAPI21 open(boolean backCamera) {
        // Cameras are registered before setup; id 0 faces front and id 1, when asked for, faces
        // back.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        if (backCamera) addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
        controller = Robolectric.buildActivity(CalibrateBelowAPI21.class).setup();
        CalibrateBelowAPI21 activity = controller.get();
        SurfaceView view = activity.findViewById(R.id.playMovie_surface_calib);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Robolectric never creates the surface itself, so each registered callback gets
        // surfaceCreated here, and only then can the preview start.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        return activity;
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * One ACTION_MOVE at the given y moves a line; the tests read that y back as the view's top
     * padding.
     */
    private static void drag(CalibrateBelowAPI21 activity, int id, float y) {
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
    }

    @Test
    public void previewRunsOnTheBackCameraAndFreezeStopsAndRestartsIt() {
        CalibrateBelowAPI21 activity = open(true);
        // With front at id 0 and back at id 1, a last opened id of 1 shows the back camera was
        // chosen over the first one listed.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ShadowCamera camera = shadowOf(activity.camera);
        assertTrue(camera.isPreviewing());

        // Freeze toggles: the first press stops the preview and the second restarts it on the same
        // camera.
        activity.findViewById(R.id.btn_freeze).performClick();
        assertFalse(camera.isPreviewing());
        activity.findViewById(R.id.btn_freeze).performClick();
        assertTrue(camera.isPreviewing());

        controller.pause().resume();   // e.g. a dialog over the screen: the surface stays
        assertTrue(shadowOf(activity.camera).isPreviewing());
    }

    @Test
    public void draggedLinesAndThePickedHeightGiveTheScaleInMetersOrFeet() {
        CalibrateBelowAPI21 activity = open(true);
        // Lines at 100 and 450 are 350 pixels apart, the span the entered height is divided into.
        drag(activity, R.id.line1, 100);
        drag(activity, R.id.line2, 450);
        assertEquals(100, activity.findViewById(R.id.line1).getPaddingTop());
        assertEquals(450, activity.findViewById(R.id.line2).getPaddingTop());

        activity.findViewById(R.id.btn2_calib).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.unit_spinner)).setSelection(1);
        // A spinner selection reaches its listener through a posted message, so the looper is
        // idled before the pickers are set. With selection 1 the two pickers hold meters and
        // centimeters, so 1 and 75 mean 1.75 m.
        shadowOf(getMainLooper()).idle();
        ((NumberPicker) dialog.findViewById(R.id.NumberPicker_foot)).setValue(1);
        ((NumberPicker) dialog.findViewById(R.id.NumberPicker_inch)).setValue(75);
        dialog.findViewById(R.id.button1).performClick();
        // 350 px over 1.75 m gives 200 pixels per meter.
        assertEquals(350 / 1.75, SpeedLimits.scale, 1e-9);
        assertFalse(dialog.isShowing());

        // The dialog opens at 5 ft 9 in, in feet.
        activity.findViewById(R.id.btn2_calib).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // 5 ft 9 in is 69 in, and 69 x 0.0254 = 1.7526 m, so the scale becomes 350 / 1.7526, about
        // 199.7 pixels per meter.
        assertEquals(350 / 1.7526, SpeedLimits.scale, 1e-9);
    }

    @Test
    public void instructionsCheckboxStopsThemShowingAgain() {
        CalibrateBelowAPI21 activity = open(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.checkBox1_calib).performClick();
        dialog.findViewById(R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.getSharedPreferences("myBowlerPrefFile", Context.MODE_PRIVATE)
                .getBoolean("showCalibInstruction", true));

        // With the flag cleared and old dialogs forgotten, the new activity shows none, so the
        // saved preference alone suppresses them; the help button still opens them.
        CalibrateBelowAPI21.instructionsShown = false;
        ShadowDialog.reset();
        CalibrateBelowAPI21 again = Robolectric.buildActivity(CalibrateBelowAPI21.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        again.findViewById(R.id.btn_help).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutABackCameraItSaysSo() {
        CalibrateBelowAPI21 activity = open(false);
        // A front camera alone does not count: no camera opens, a toast says so, and freeze
        // afterwards still leaves camera null.
        assertEquals("No  camera found.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.camera);
        activity.findViewById(R.id.btn_freeze).performClick();
        assertNull(activity.camera);
    }
}
