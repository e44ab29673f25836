/*
 * Click handler that closes the dialog it was given when the view is clicked, with no other effect
 * on the camera fragment.
 */
package com.welmerix.Bowler;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    final CameraFragment camera;
    private final Dialog dialog;

    DialogDismissListener(CameraFragment camera, Dialog dlg) {
        this.camera = camera;
        this.dialog = dlg;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
