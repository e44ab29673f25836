/*
 * Click handler that opens the colour-picking screen from the play activity and then closes the
 * dialog that held the clicked view.
 */
package com.welmerix.Bowler;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

class ColorPickerOpener implements View.OnClickListener{
    final PlayMovieSurfaceActivity activity;
    private final Dialog dialog;
    ColorPickerOpener(PlayMovieSurfaceActivity activity, Dialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        Intent colourPicker = new Intent(activity.getApplicationContext(),
                PickColorActivity.class);
        activity.startActivity(colourPicker);
        dialog.dismiss();
    }
}
