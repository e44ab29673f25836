/*
 * Click handler that closes the distance dialog, stores the picked scale index and its fraction in
 * static fields, then has the activity save the index.
 */
package com.welmerix.Bowler;

import android.app.Dialog;
import android.view.View;

class ConfirmDistanceListener implements View.OnClickListener {
    final DistanceActivity activity;
    private final Dialog dialog;

    ConfirmDistanceListener(DistanceActivity act, Dialog dlg) {
        activity = act;
        dialog = dlg;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
        DistanceActivity.mannualScaleIndex = activity.scaleIndex;
        // Parses the text before the first percent sign and divides by 100, so an entry of 75%
        // gives 0.75; non-numeric text makes parseFloat throw.
        DistanceActivity.mannualScale = Float.parseFloat
                (activity.customScaleList [activity.scaleIndex].split("\\%")[0])/100;
        activity.saveScaleIndex();
    }
}
