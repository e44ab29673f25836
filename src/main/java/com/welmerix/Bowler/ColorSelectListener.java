/*
 * Item-click handler for the saved-colour list. The tapped position picks one entry from the
 * activity's three parallel saved-colour arrays. That entry becomes the current ball colour, the
 * colour button is tinted to match, the choice is saved and the dialog closes.
 */
package com.welmerix.Bowler;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.AdapterView;

class ColorSelectListener implements AdapterView.OnItemClickListener{
    final PlayMovieSurfaceActivity activity;
    private final Dialog dialog;
    ColorSelectListener(PlayMovieSurfaceActivity activity, Dialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        PlayMovieSurfaceActivity.ballRed = PlayMovieSurfaceActivity.savedReds[position];
        PlayMovieSurfaceActivity.ballGreen = PlayMovieSurfaceActivity.savedGreens[position];
        PlayMovieSurfaceActivity.ballBlue = PlayMovieSurfaceActivity.savedBlues[position];

        // MULTIPLY blends the chosen colour over the button's existing background drawable instead
        // of replacing the drawable.
        activity.colorButton.getBackground().setColorFilter(
                Color.rgb(PlayMovieSurfaceActivity.ballRed, PlayMovieSurfaceActivity.ballGreen,
                        PlayMovieSurfaceActivity.ballBlue), PorterDuff.Mode.MULTIPLY);
        activity.saveBallColors();
        dialog.dismiss();
    }
}
