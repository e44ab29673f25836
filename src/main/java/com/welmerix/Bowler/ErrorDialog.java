/*
 * Builds an alert dialog from a message stored in the fragment's arguments, which onCreateDialog
 * reads back when it makes the dialog.
 */
package com.welmerix.Bowler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Shows an error message; OK closes the screen.
 */
public class ErrorDialog extends DialogFragment {

    public static ErrorDialog newInstance(String message) {
        ErrorDialog dialog = new ErrorDialog();
        // The text goes under the key "message", the same key onCreateDialog reads.
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity captured here is handed to the OK listener together with this dialog.
        Activity activity = getActivity();
        return new AlertDialog.Builder(activity)
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, new FinishActivityListener(this, activity))
                .create();
    }
}
