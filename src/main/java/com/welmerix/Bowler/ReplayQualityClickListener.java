package com.welmerix.Bowler;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

/**
 * Replay quality list: the first entry (320x180) is free and starts the export with the progress
 * dialog; the other sizes belong to the pro version and open its store page.
 */
class ReplayQualityClickListener implements AdapterView.OnItemClickListener {
    final PlayMovieSurfaceActivity activity;
    private final ActionReplayExporter exporter;
    private final Dialog dialog;

    ReplayQualityClickListener(PlayMovieSurfaceActivity activity, ActionReplayExporter exporter, Dialog dialog) {
        this.activity = activity;
        this.exporter = exporter;
        this.dialog = dialog;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        if (position == 0) {
            activity.showProgressDialog();
            exporter.exportVideo(320, 180);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welmerix.Ballspeedpro")));
        }
    }
}
