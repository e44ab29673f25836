/*
 * Dialog button handler that ends the activity it was created with when any button of the error
 * dialog is pressed.
 */
package com.welmerix.Bowler;

import android.app.Activity;
import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {
    final ErrorDialog owner;
    private final Activity activity;

    FinishActivityListener(ErrorDialog dialog, Activity act) {
        owner = dialog;
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
