/*
 * Dialog button handler that closes the activity hosting the given fragment, whichever button was
 * pressed.
 */
package com.welmerix.Bowler;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;

class FinishFragmentActivityListener implements DialogInterface.OnClickListener {
    final PermissionConfirmationDialog owner;
    private final Fragment fragment;

    FinishFragmentActivityListener(PermissionConfirmationDialog dialog, Fragment frag) {
        owner = dialog;
        fragment = frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = fragment.getActivity();
        // getActivity returns null once the fragment is detached, and in that case the click does
        // nothing.
        if (activity != null) {
            activity.finish();
        }
    }
}
