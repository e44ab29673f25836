/*
 * Carries out the chosen action on one video, using the activity's videoFiles, videoDir and
 * thumbnailDir. Play stores the index in the static selectedVideoIndex and reads the duration with
 * MediaMetadataRetriever. It shows that duration as minutes and seconds, rewinds MovieDecoder and
 * toggles playback. Share hands off to the activity, and both delete rows remove the files and
 * then refresh the activity's video list.
 */
package com.welmerix.Bowler;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * Actions for one video: position is the video's index in videoFiles, and the tapped row picks 0
 * play, 1 share, 2 delete it, 3 delete all.
 */
class FileActionClickListener implements AdapterView.OnItemClickListener {
    final PlayMovieSurfaceActivity activity;
    private final Dialog dialog;
    private final int position;

    FileActionClickListener(PlayMovieSurfaceActivity owner, int position, Dialog dlg) {
        activity = owner;
        this.position = position;
        dialog = dlg;
    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int row, long arg3) {
        if (row == 0) {
            Log.d("TAG", "Vid file " + activity.videoFiles[position]);
            PlayMovieSurfaceActivity.selectedVideoIndex = position;
            File videoFile = new File(activity.videoDir, activity.videoFiles[PlayMovieSurfaceActivity.selectedVideoIndex]);
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(videoFile.getAbsolutePath());
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                // The catch is there because release declares IOException, and a failure is only
                // printed.
                metaRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The value is divided by 1000 and truncated to whole seconds, e.g. 95500 gives 95;
            // missing metadata counts as 0.
            activity.movieLengthSec = duration == null ? 0 : Long.parseLong(duration) / 1000;
            Log.d("VIDEO", "Movie length is " + activity.movieLengthSec + " sec");
            // The whole seconds are split into minutes and the rest, so 95 s gives 1 minute and 35
            // seconds, and these fill the maxLable string.
            int movieLengthMinute = (int) (activity.movieLengthSec / 60.0d);
            int movieLengthSecond = ((int) activity.movieLengthSec) - (movieLengthMinute * 60);
            String textMax = activity.getString(R.string.maxLable, movieLengthMinute, movieLengthSecond);
            ((TextView) activity.findViewById(R.id.textViewMax)).setText(textMax);
            // Playback is rewound to 0 before togglePlayback so that the newly chosen video starts
            // from its beginning.
            MovieDecoder.setCurrentPosition(0);
            activity.togglePlayback();
            dialog.dismiss();
        } else if (row == 1) {
            dialog.dismiss();
            activity.shareVideo(position);
        } else if (row == 2) {
            // The thumbnail name is the video name up to its first dot plus ".JPEG", so "clip.mp4"
            // maps to "clip.JPEG". A name with several dots keeps only the part before the first
            // dot.
            String tmp[] = activity.videoFiles[position].split("\\.");
            File thumbImgFile = new File(activity.thumbnailDir, tmp[0] + ".JPEG");
            File videoFile = new File(activity.videoDir, activity.videoFiles[position]);
            // The results of delete are ignored, so a file that fails to delete stays without any
            // message.
            videoFile.delete();
            thumbImgFile.delete();
            dialog.dismiss();
            activity.refreshVideoList();
            Log.d("TAG", "Deleted file " + videoFile);
        } else if (row == 3) {
            // Every entry in videoDir is deleted first. The list is then refreshed, and only after
            // that are the thumbnails removed.
            if (activity.videoDir.isDirectory()) {
                String[] children = activity.videoDir.list();
                for (int i = 0; i < children.length; i++) {
                    Log.d("TAG", "Deleted file " + children[i]);
                    new File(activity.videoDir, children[i]).delete();
                }
                activity.refreshVideoList();
            }
            if (activity.thumbnailDir.isDirectory()) {
                String[] children = activity.thumbnailDir.list();
                for (int i = 0; i < children.length; i++) {
                    Log.d("TAG", "Deleted file " + children[i]);
                    new File(activity.thumbnailDir, children[i]).delete();
                }
            }
            dialog.dismiss();
        }
        // This runs for every row, including any row outside 0 to 3, so each tap closes the
        // dialog.
        dialog.dismiss();
    }
}
