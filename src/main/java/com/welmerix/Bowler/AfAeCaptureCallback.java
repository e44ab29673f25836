/*
 * Drives the still-capture sequence of the camera fragment by reading the focus and exposure
 * states in each capture result and moving the fragment's shared state field between its numbered
 * steps. Partial and total results both go through the same routine, so a step can advance on
 * whichever arrives first. Once focus locks, it either captures at once or starts an exposure
 * precapture through the fragment. In the second case it waits for the exposure state to enter
 * precapture and then to leave it before capturing.
 */
package com.welmerix.Bowler;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

class AfAeCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final CameraFragment camera;

    AfAeCaptureCallback(CameraFragment fragment) {
        camera = fragment;
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session,
                                    CaptureRequest request,
                                    CaptureResult partialResult) {
        processResult(partialResult);
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session,
                                   CaptureRequest request,
                                   TotalCaptureResult result) {
        processResult(result);
    }

    // States: 1 waiting for focus lock, 2 waiting for precapture to start,
    // 3 waiting for precapture to finish, 4 picture taken
    private void processResult(CaptureResult result) {
        // Any state outside 1 to 3, such as 4 once a picture is taken, matches no case, so later
        // results change nothing.
        switch (camera.state) {
            case 1: {
                Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                // A device that reports no focus state gets its picture right away; any focus
                // state other than the two locked ones just waits for a later result.
                if (afState == null) {
                    camera.captureStillPicture();
                } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                        CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                    // CONTROL_AE_STATE can be null on some devices
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null ||
                            aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        camera.state = 4;
                        camera.captureStillPicture();
                    } else {
                        camera.runPrecaptureSequence();
                    }
                }
                break;
            }
            case 2: {
                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                if (aeState == null ||
                        aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                        aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                    // This only records that precapture has begun; state 3 then waits for it to
                    // end.
                    camera.state = 3;
                }
                break;
            }
            case 3: {
                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                    camera.state = 4;
                    camera.captureStillPicture();
                }
                break;
            }
        }
    }
}
