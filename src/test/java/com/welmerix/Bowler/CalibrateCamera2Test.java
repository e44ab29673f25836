/*
 * Runs CalibrateAboveAPI21 and its CameraFragment on a camera2 device built in setUp. start builds
 * the screen and hands the preview view a texture, and idle then runs the fragment's camera thread
 * and the UI thread in turns until both are done. One test takes a picture and checks the saved
 * JPEG, one turns a confirmed height into SpeedLimits.scale, and two walk the camera-permission
 * rationale to the point where the screen closes. Tests that grant the permission call start only
 * after granting it.
 */
package com.welmerix.Bowler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.widget.NumberPicker;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import standin.StandInCameraSession;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCameraSession.class)
public class CalibrateCamera2Test {
    private Activity activity;
    private CameraFragment fragment;
    private AutoFitTextureView texture;

    // The device: one back camera with a 640x480 still (JPEG) size and two preview sizes.
    @Before
    public void setUp() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // 0x21 is HAL_PIXEL_FORMAT_BLOB, the stream format behind ImageFormat.JPEG.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21, new Size(640, 480))
                .addOutputSize(new Size(320, 240)).addOutputSize(new Size(1920, 1080)).build());
        Context app = RuntimeEnvironment.getApplication();
        // The camera is registered under id "0".
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
    }

    // Starts the screen; the device's renderer then hands the preview view its texture.
    private void start() {
        activity = Robolectric.buildActivity(CalibrateAboveAPI21.class).setup().get();
        fragment = (CameraFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        texture = (AutoFitTextureView) activity.findViewById(R.id.texture);
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        texture.setSurfaceTexture(surfaceTexture);
        // The listener is called by hand with the view's own size, as when a texture becomes
        // available on a device.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture,
                texture.getWidth(), texture.getHeight());
        idle();
    }

    // Runs the camera thread and the UI thread until both are quiet.
    private void idle() {
        // Work on one looper can post to the other, so several rounds run both; the background
        // handler is skipped while it is null.
        for (int i = 0; i < 4; i++) {
            if (fragment.backgroundHandler != null) {
                shadowOf(fragment.backgroundHandler.getLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void previewStartsAndPictureIsSaved() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        start();
        // Both exist only once the camera has opened and the preview session has been set up.
        assertNotNull(fragment.captureSession);
        assertNotNull(fragment.previewRequest);
        // 320x240 fits the portrait view, turned upright: the view keeps 3:4.
        assertEquals(texture.getWidth() * 4 / 3, texture.getHeight(), 1);

        activity.findViewById(R.id.picture).performClick();
        idle();
        // After the capture finishes, the fragment shows the saved path and returns state to 0.
        assertEquals("Saved: " + fragment.file, ShadowToast.getTextOfLatestToast());
        assertEquals(0, fragment.state);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fragment.file.getPath(), size);
        // The saved picture is 640 px wide, the one JPEG size the device offers, so the still size
        // comes from the JPEG sizes, not the preview sizes.
        assertEquals(640, size.outWidth);
        assertEquals("image/jpeg", size.outMimeType);
    }

    @Test
    public void confirmedHeightGivesScale() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        start();
        activity.findViewById(R.id.height).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.NumberPicker_foot)).setValue(6);
        ((NumberPicker) dialog.findViewById(R.id.NumberPicker_inch)).setValue(0);
        // Confirming 6 ft 0 in gives 72 x 0.0254 = 1.8288 m.
        dialog.findViewById(R.id.button1).performClick();

        assertEquals(1.8288, fragment.heightMeters, 1e-9);
        // The scale is the view's height in pixels divided by the height in metres, in px/m.
        assertEquals(texture.getHeight() / 1.8288, SpeedLimits.scale, 1e-9);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void deniedPermissionShowsRationaleThenCloses() {
        // With the rationale flag set, start shows the rationale dialog before asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        start();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.camera_permission_rationale), shadowOf(rationale).getMessage());

        // OK asks the system, which answers "denied": the error dialog closes the screen.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        // The request arrives as an activity started for a result, with the permission in the
        // names extra.
        assertEquals(Manifest.permission.CAMERA,
                ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        // A result of -1, PERMISSION_DENIED, stands for the user refusing.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {-1}));
        idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.camera_permission_needed), shadowOf(error).getMessage());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // The screen is finishing and the camera was never opened.
        assertEquals(null, fragment.cameraDevice);
    }

    @Test
    public void rationaleCancelClosesScreen() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        start();
        // Cancelling the rationale closes the screen straight away, without asking the system.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
