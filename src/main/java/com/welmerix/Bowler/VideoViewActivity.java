/*
 * Replay screen that lists the mp4 files in the Replay folder under the app's public pictures
 * directory in a spinner and plays the selected one in a VideoView. loadReplays fills hasReplays,
 * videoNames and replayDir. onCreate then reads them to start the first file, and the selection
 * handler and share button also depend on them. The playback position is kept across recreation in
 * the saved instance state.
 */
package com.welmerix.Bowler;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.MediaController;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

////////////////////////////////////////////////////////////////////////////////////////////////
// This class implements videoview and spinner menu.
///////////////////////////////////////////////////////////////////////////////////////////////
public class VideoViewActivity extends Activity implements OnItemSelectedListener {

	// Whether any replay videos were found
    static boolean hasReplays = false;
    private MediaController mediaController;
    private String[] videoNames;
    VideoView videoView;
    Spinner fileSpinner;
    ArrayAdapter fileAdapter;
    File replayDir;
    /**
     * The file being played, which shareReplay sends; it stays null when nothing was loaded.
     */
    File currentFile;
    int position = 0;
    /**
     * Spinner index of the file being played; it starts at 0, so onCreate opens the first listed
     * file.
     */
    private int selectedIndex = 0;

    // Retrieve the list of previously captured videos from external storage
    public void loadReplays() {

        // Assume we have some videos till proven otherwise
        hasReplays = true;

        // Prepare the list
        fileSpinner = (Spinner) this.findViewById(R.id.playMovieFile_spinner_replay);

        // Lookup for recorded videos
        replayDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getClass().getPackage().getName());
        replayDir = new File(replayDir, "Replay");

        // No replay directory yet
        if (!replayDir.exists()) {
            // Returns before videoNames is set, so callers must check hasReplays before using the
            // array, as onCreate does.
            hasReplays = false;
            Toast.makeText(getBaseContext(),
                    "No videos to show",
                    Toast.LENGTH_LONG).show();
            return;
        }
        else {
            // Form an array list of all the video files
            videoNames = MediaFileLister.listFilesFor(replayDir, "*.mp4", this);
            // The spinner shows the names exactly as the lister returns them; each name is later
            // joined to replayDir to form a path.
            fileAdapter =
                    new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, videoNames);

            fileAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            fileSpinner.setAdapter(fileAdapter);
            // Registering the listener also lets the spinner report its initial selection after
            // layout, which starts the first video again through onItemSelected.
            fileSpinner.setOnItemSelectedListener(this);
        }

    }

    public void btnPro(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welmerix.Ballspeedpro"));
        startActivity(intent);
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
  
        setContentView(R.layout.activity_video_replay);
        
        // mediaController is null on every fresh instance, so the controller is created here once
        // per activity.
        if ( mediaController == null)
        {
        	mediaController = new MediaController(this);
        }

        videoView = (VideoView)findViewById(R.id.video_view);

        // Landscape mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Show previous recordings
        loadReplays();

        videoView.setKeepScreenOn(true);

        // hasReplays is tested first so that videoNames, left unset when the folder is missing, is
        // never read; an empty folder falls through to the toast.
        if ( hasReplays && (videoNames.length > 0) ) {

            currentFile = new File(replayDir, videoNames[selectedIndex]);

            try
            {
                videoView.setMediaController(mediaController);
                videoView.setVideoPath(currentFile.getAbsolutePath());
                videoView.start();
            }
            catch(Exception e)
            {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            videoView.requestFocus();
            videoView.setOnPreparedListener(new VideoPreparedListener(this));
        }
        else {
            Toast.makeText(getBaseContext(),
                    "No videos to show",
                    Toast.LENGTH_LONG).show();
        }
    }
    
	/**
	 * Restyles the spinner's visible entry in black 12sp text, then pauses the current video and
	 * starts the selected file from its beginning; currentFile is updated so sharing uses the new
	 * choice.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
        ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
        ((TextView) parent.getChildAt(0)).setTextSize(12);

        // Update the playback to the newly selected video
        videoView.pause();

        selectedIndex = ( (Spinner)parent ).getSelectedItemPosition();

        Log.d("Vid Replay", "onItemSelected: " + selectedIndex + " '" + videoNames[selectedIndex] + "'");

        currentFile = new File(replayDir, videoNames[selectedIndex]);
        videoView.setVideoPath(currentFile.getAbsolutePath());
        videoView.start();
	
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

    //***********************
    //Activity State restore
    //***********************

    @Override
    public void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
        // This runs after onCreate has set a video path, so the saved millisecond position can be
        // applied with seekTo.
        position = state.getInt("Position");
        videoView.seekTo(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved under the same Position key that onRestoreInstanceState reads, and playback pauses
        // while the activity may be stopped.
        outState.putInt("Position", videoView.getCurrentPosition());
        videoView.pause();
    }

    /**
     * Sends currentFile as a file: URI stream of type video/mp4 through a system chooser.
     */
    public void shareReplay(View view) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("video/mp4");
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(currentFile));

        startActivity(Intent.createChooser(i, "Share slow motion video"));
    }
}
