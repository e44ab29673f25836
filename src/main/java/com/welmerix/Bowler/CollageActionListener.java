package com.welmerix.Bowler;

import android.content.DialogInterface;

import java.io.File;

/**
 * Actions for one collage: position is the image's index in the grid, and the chosen item picks 0
 * open, 1 share, 2 delete it, 3 delete all.
 */
class CollageActionListener implements DialogInterface.OnClickListener {
    final GridViewActivity activity;
    private final int position;

    CollageActionListener(GridViewActivity owner, int position) {
        activity = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            activity.openImage(position);
        } else if (which == 1) {
            activity.gridAdapter.shareCollage(position);
        } else if (which == 2) {
            new File((String) activity.imagePaths.get(position)).delete();
            activity.loadImages();
        } else if (which == 3) {
            for (Object path : activity.imagePaths) {
                new File((String) path).delete();
            }
            activity.loadImages();
        }
        dialog.dismiss();
    }
}
