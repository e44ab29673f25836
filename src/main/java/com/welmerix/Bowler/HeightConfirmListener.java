/*
 * Click handler for the height dialog: it stores the picked feet and inches, converts them to
 * meters, applies them, then closes the dialog and pops the back stack.
 */
package com.welmerix.Bowler;

import android.app.Dialog;
import android.view.View;

class HeightConfirmListener implements View.OnClickListener {
    final CameraFragment camera;
    private final Dialog dialog;

    HeightConfirmListener(CameraFragment fragment, Dialog dlg) {
        camera = fragment;
        dialog = dlg;
    }

    @Override
    public void onClick(View view) {
        CameraFragment.heightFeet = camera.feetPicker.getValue();
        CameraFragment.heightInches = camera.inchesPicker.getValue();
        // Total inches times 0.0254, so 5 ft 10 in is 70 in, or 1.778 m.
        camera.heightMeters = (12*CameraFragment.heightFeet + CameraFragment.heightInches) * 0.0254;
        camera.applyHeight();
        dialog.dismiss();
        camera.getActivity().getFragmentManager().popBackStack();
    }
}
