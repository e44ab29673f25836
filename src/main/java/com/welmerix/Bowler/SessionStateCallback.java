package com.welmerix.Bowler;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

/**
 * Starts the repeating preview once the capture session is configured.
 */
class SessionStateCallback extends CameraCaptureSession.StateCallback {
    final CameraFragment camera;

    SessionStateCallback(CameraFragment fragment) {
        camera = fragment;
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        // The camera is already closed
        if (camera.cameraDevice == null) {
            // A null device means the camera was closed before configuration finished. The session
            // is not stored then.
            return;
        }

        // When the session is ready, we start displaying the preview.
        camera.captureSession = session;
        try {
            // Auto focus should be continuous for camera preview.
            camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            camera.setAutoFlash(camera.previewRequestBuilder);

            // Finally, we start displaying the camera preview.
            camera.previewRequest = camera.previewRequestBuilder.build();
            // The request repeats until it is replaced or stopped. Results go to
            // camera.captureCallback on the background handler.
            camera.captureSession.setRepeatingRequest(camera.previewRequest,
                    camera.captureCallback, camera.backgroundHandler);
        } catch (CameraAccessException e) {
            // Access failure is only printed, and the preview does not start.
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        // A failed configuration only shows a toast, with no retry.
        camera.showToast("Failed");
    }
}
