/*
 * Runnable that shows the stored message as a short toast in the given activity each time it runs.
 */
package com.welmerix.Bowler;

import android.app.Activity;
import android.widget.Toast;

class ToastRunnable implements Runnable {
    @SuppressWarnings("unused")
    final CameraFragment camera;
    private final Activity activity;
    private final String message;

    ToastRunnable(CameraFragment fragment, Activity act, String msg) {
        camera = fragment;
        activity = act;
        message = msg;
    }
    @Override
    public void run() {
        Toast.makeText(
                activity, message, Toast.LENGTH_SHORT).show();
    }
}
