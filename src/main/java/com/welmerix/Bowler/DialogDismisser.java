/*
 * Click handler that closes the dialog it was built with and does nothing else.
 */
package com.welmerix.Bowler;

import android.app.Dialog;
import android.view.View;

class DialogDismisser implements View.OnClickListener{
    final PlayMovieSurfaceActivity activity;
    private final Dialog dialog;

    DialogDismisser(PlayMovieSurfaceActivity activity, Dialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
