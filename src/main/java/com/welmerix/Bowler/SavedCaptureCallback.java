/*
 * Capture callback for the still shot: when the capture completes it shows and logs the saved file
 * path, then calls the fragment's unlockFocus. It handles only completion, so progress and failure
 * events keep the empty default behaviour of CaptureCallback.
 */
package com.welmerix.Bowler;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

class SavedCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final CameraFragment camera;

    SavedCaptureCallback(CameraFragment fragment) {
        camera = fragment;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session,
                                   CaptureRequest request,
                                   TotalCaptureResult result) {
        camera.showToast("Saved: " + camera.file);
        Log.d("Camera2BasicFragment", camera.file.toString());
        camera.unlockFocus();
    }
}
