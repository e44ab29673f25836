package com.welmerix.Bowler;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

//////////////////////////////////////////////////////////////////////////////////////////////
//
// Starts the system video capture, which saves the recording into a freshly allocated
// video file. When the capture returns it launches a Play Movie Activity.
//
//////////////////////////////////////////////////////////////////////////////////////////////
public class VideoCaptureActivity extends Activity {

    // To be set to the latest instance of the VideoCaptureActivity
    public static VideoCaptureActivity instance = null;

    // A new video file is allocated for every video recording
    private Uri outputUri;

    // Freshly allocate a video file every time a video is recorded
    private Uri createOutputUri(int type) {
        // Gets a file: URI for the path chosen by createOutputFile, using the same type code, or
        // null when there is no such path.
        File file = createOutputFile(type);
        return file == null ? null : Uri.fromFile(file);
    }

    // Freshly allocate a video file every time a video is recorded
    private File createOutputFile(int type) {

        // Stays null when the directory cannot be created or when type is not 2.
        File returnFile = null;

        // App directory under the public pictures directory
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                this.getClass().getPackage().getName());

        // Sub-directory under App directory
        mediaStorageDir = new File(mediaStorageDir, "Vids");

        // Create if does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("videocapture", "Failed to create directory vids.");
        } else {
            // Plain file name
            Date date = new Date();
            // Second resolution, giving SPDBALL_ followed by a six-digit date, an underscore and
            // six-digit hour-minute-second, so each recording gets a path of its own.
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmmss");
            String dateTaken = sdf.format(date.getTime());

            // Type 2 asks for a video file
            if (type == 2) {
                // Video file
                returnFile = new File(mediaStorageDir.getPath() +
                        File.separator + "SPDBALL_" +
                        dateTaken +
                        ".mp4");
            }
        }
        return returnFile;
    }

    /**
     * Runs for every request and result code, including a cancelled capture. The preview is
     * started either way, and data is not read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Begin video preview screen
        Intent i = new Intent(getApplicationContext(),
                PlayMovieSurfaceActivity.class);
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show the recording view
        setContentView(R.layout.activity_record_movie);

        // Locks this screen to landscape while the capture app is launched.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Keep track of the current instance
        instance = this;

        // Begin recording video
        Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Type 2 is the only type createOutputFile turns into a file.
        outputUri =  createOutputUri(2);

        // EXTRA_OUTPUT tells the capture app where to write, so outputUri is allocated before the
        // intent is sent; a null one leaves the place to the capture app.
        i.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // MediaStore takes 1 as high quality and 0 as low quality.
        i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // Request code 200 is not checked when the result comes back.
        startActivityForResult(i , 200);
    }

}
