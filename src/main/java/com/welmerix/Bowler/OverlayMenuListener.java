/*
 * Handles the rows of the creation menu: 0 overlay, 1 collage, 2 action video, 3 open collages and
 * 4 open replays. Rows 0 and 1 set one of the static mode flags and clear the other two. They then
 * show progress, update the controls and start frame extraction, with longFrameSampler for the
 * overlay and frameSampler for the collage.
 */
package com.welmerix.Bowler;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class OverlayMenuListener implements AdapterView.OnItemClickListener {
    final PlayMovieSurfaceActivity activity;
    private final Dialog dialog;

    OverlayMenuListener(PlayMovieSurfaceActivity owner, Dialog dlg) {
        activity = owner;
        dialog = dlg;
    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        if (position == 0) {
            if (activity.videoFiles.length > 0) {
                dialog.dismiss();
                PlayMovieSurfaceActivity.overlayMode = true;
                PlayMovieSurfaceActivity.collageMode = false;
                PlayMovieSurfaceActivity.speedMode = false;
                activity.showProgressDialog();
                // Positions below 150000 are raised before updateControls and extraction run, so
                // 40000 becomes 150000 while 200000 is left as it is.
                if (activity.currentPosition < 150000) {
                    activity.currentPosition = 150000;
                }
                Toast.makeText(PlayMovieSurfaceActivity.currentActivity, "Please while we grab the images from the video. It may take up to 60 seconds", Toast.LENGTH_LONG).show();
                activity.updateControls();
                try {
                    // Catching Throwable means that any failure in extraction, errors included, is
                    // only printed, and the handler goes on to dismiss the dialog.
                    activity.longFrameSampler.extractFrames();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (activity.videoFiles.length == 0) {
                Toast.makeText(PlayMovieSurfaceActivity.currentActivity, "No videos to create the overlay image", Toast.LENGTH_LONG).show();
            }
        } else if (position == 1) {
            // The release point is read before any checks are made, and a value of 0 blocks the
            // collage.
            int index = ReleasePointChecker.getReleasePoint();
            dialog.dismiss();
            if (activity.videoFiles.length > 0 && index != 0) {
                PlayMovieSurfaceActivity.collageMode = true;
                PlayMovieSurfaceActivity.overlayMode = false;
                PlayMovieSurfaceActivity.speedMode = false;
                activity.showProgressDialog();
                // Only negative positions change here, and they are set to 0.
                if (activity.currentPosition < 0) {
                    activity.currentPosition = 0;
                }
                Toast.makeText(PlayMovieSurfaceActivity.currentActivity, "Please while we grab the images from the video. It may take up to 15 seconds", Toast.LENGTH_LONG).show();
                activity.updateControls();
                try {
                    activity.frameSampler.extractFrames();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (index == 0) {
                Toast.makeText(PlayMovieSurfaceActivity.currentActivity, "The Collage depends on the location of release point of the ball\nPlease calculate speed first", Toast.LENGTH_SHORT).show();
            } else if (activity.videoFiles.length == 0) {
                Toast.makeText(PlayMovieSurfaceActivity.currentActivity, "No videos to create collage", Toast.LENGTH_SHORT).show();
            }
        } else if (position == 2) {
            dialog.dismiss();
            activity.createActionVideo();
        } else if (position == 3) {
            dialog.dismiss();
            activity.openCollages();
        } else if (position == 4) {
            dialog.dismiss();
            activity.openReplays();
        }
        // This runs for every row, including the cases that show a toast and never dismissed
        // earlier, so each tap closes the menu.
        dialog.dismiss();
    }
}
