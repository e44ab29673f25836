package com.welmerix.Bowler;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the pro version's store page, as VideoViewActivity.btnPro does, then closes the dialog.
 */
class SpeedDialogProListener implements View.OnClickListener {
    final PlayMovieSurfaceActivity activity;
    private final Dialog dialog;

    SpeedDialogProListener(PlayMovieSurfaceActivity owner, Dialog dlg) {
        activity = owner;
        dialog = dlg;
    }

    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welmerix.Ballspeedpro")));
        dialog.dismiss();
    }
}
