package com.welmerix.Bowler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;

/**
 * Tells why the camera is needed. OK asks for it on behalf of the parent fragment; Cancel closes the
 * screen.
 */
public class PermissionConfirmationDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Fragment parent = getParentFragment();
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.camera_permission_rationale)
                .setPositiveButton(android.R.string.ok, new CameraPermissionListener(this, parent))
                .setNegativeButton(android.R.string.cancel, new FinishFragmentActivityListener(this, parent))
                .create();
    }
}
