package com.welmerix.Bowler;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.AdapterView;

/**
 * Applies the tapped preset to the ball colour, tints the colour button and saves it. The position
 * indexes colorRed, colorGreen and colorBlue together, so all three need equal length.
 */
class PresetColorClickListener implements AdapterView.OnItemClickListener {
    final PlayMovieSurfaceActivity activity;
    private final Dialog dialog;

    PresetColorClickListener(PlayMovieSurfaceActivity owner, Dialog dlg) {
        activity = owner;
        dialog = dlg;
    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        PlayMovieSurfaceActivity.ballRed = activity.colorRed[position];
        PlayMovieSurfaceActivity.ballGreen = activity.colorGreen[position];
        PlayMovieSurfaceActivity.ballBlue = activity.colorBlue[position];
        // MULTIPLY blends the colour with the button's existing background rather than replacing
        // it.
        activity.colorButton.getBackground().setColorFilter(Color.rgb(PlayMovieSurfaceActivity.ballRed, PlayMovieSurfaceActivity.ballGreen, PlayMovieSurfaceActivity.ballBlue), PorterDuff.Mode.MULTIPLY);
        activity.saveBallColors();
        dialog.dismiss();
    }
}
