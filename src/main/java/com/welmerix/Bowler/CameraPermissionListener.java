/*
 * Dialog button handler that asks the system for the camera permission on behalf of the stored
 * fragment, whichever button was pressed.
 */
package com.welmerix.Bowler;

import android.app.Fragment;
import android.content.DialogInterface;
import android.support.v13.app.FragmentCompat;

class CameraPermissionListener implements DialogInterface.OnClickListener {
    final PermissionConfirmationDialog owner;
    private final Fragment fragment;

    CameraPermissionListener(PermissionConfirmationDialog dialog, Fragment frag) {
        owner = dialog;
        fragment = frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Request permission from the user
        FragmentCompat.requestPermissions(fragment,
                new String[] {android.Manifest.permission.CAMERA},
                1);
    }
}
