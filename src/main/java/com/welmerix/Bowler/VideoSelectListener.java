/*
 * Item-click handler for the video list. It records the chosen index and reads the file's duration
 * from its metadata. The duration is shown as minutes and seconds in the max label. It then
 * rewinds the shared decoder position to zero, toggles playback and closes the dialog.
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

class VideoSelectListener implements AdapterView.OnItemClickListener {
    final PlayMovieSurfaceActivity activity;
    private final Dialog dialog;
    VideoSelectListener(PlayMovieSurfaceActivity activity, Dialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Log.d("TAG", "Vid file " + activity.videoFiles[position]);
        // The index is stored in a static field, so later code can find the selected file by index
        // into videoFiles.
        PlayMovieSurfaceActivity.selectedVideoIndex = position;
        File mediaFile = new File(activity.videoDir, activity.videoFiles[PlayMovieSurfaceActivity.selectedVideoIndex]);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(mediaFile.getAbsolutePath());
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // release is declared to throw IOException on newer platform versions, hence the try
        // around it.
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Duration metadata is in milliseconds, truncated to whole seconds. Example: 125400 ms
        // gives 125 s, shown as 2 min 5 sec. Missing metadata counts as 0 s.
        activity.movieLengthSec = duration == null ? 0 : Long.parseLong(duration) / 1000;
        Log.d("VIDEO", "Movie length is " + activity.movieLengthSec + " sec");
        int min = (int) (activity.movieLengthSec / 60.0);
        // The seconds come from subtracting whole minutes, so the label always shows 0–59 seconds.
        int sec = (int) activity.movieLengthSec - min * 60;
        String maxLabel = activity.getString(R.string.maxLable, min, sec);
        final TextView max = ((TextView) activity.findViewById(R.id.textViewMax));
        max.setText(maxLabel);

        // The shared position is reset before playback is toggled, so a run started for the new
        // file begins at its start rather than where the previous file stopped.
        MovieDecoder.setCurrentPosition(0);
        activity.togglePlayback();
        dialog.dismiss();
    }
}
