package com.welmerix.Bowler;

import android.app.Dialog;
import android.view.View;

class EnableFlagListener implements View.OnClickListener {
    final PlayMovieSurfaceActivity activity;
    private final Dialog dialog;

    EnableFlagListener(PlayMovieSurfaceActivity owner, Dialog dlg) {
        activity = owner;
        dialog = dlg;
    }

    /**
     * Closes the dialog and sets the static instructionsShownThisSession flag shared by all instances of the
     * activity.
     */
    public void onClick(View v) {
        dialog.dismiss();
        PlayMovieSurfaceActivity.instructionsShownThisSession = true;
    }
}
