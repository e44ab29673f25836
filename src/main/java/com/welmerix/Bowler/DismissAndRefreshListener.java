/*
 * Click handler that closes its dialog first and then calls the activity's resetAfterCapture.
 */
package com.welmerix.Bowler;

import android.app.Dialog;
import android.view.View;

class DismissAndRefreshListener implements View.OnClickListener {
    final PlayMovieSurfaceActivity activity;
    private final Dialog dialog;

    DismissAndRefreshListener(PlayMovieSurfaceActivity owner, Dialog dlg) {
        activity = owner;
        dialog = dlg;
    }

    public void onClick(View v) {
        dialog.dismiss();
        activity.resetAfterCapture();
    }
}
