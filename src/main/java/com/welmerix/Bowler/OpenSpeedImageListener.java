/*
 * Starts ShowSpeedImageActivity from the application context and then closes the dialog.
 */
package com.welmerix.Bowler;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

class OpenSpeedImageListener implements View.OnClickListener {
    final PlayMovieSurfaceActivity activity;
    private final Dialog dialog;

    OpenSpeedImageListener(PlayMovieSurfaceActivity owner, Dialog dlg) {
        activity = owner;
        dialog = dlg;
    }

    public void onClick(View v) {
        activity.startActivity(new Intent(activity.getApplicationContext(), ShowSpeedImageActivity.class));
        dialog.dismiss();
    }
}
