package com.welmerix.Bowler;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Shows the selected video's frame at the paused position. A touch takes that pixel's colour as
 * the ball colour, saves it in front of the recent colours and closes.
 */
public class PickColorActivity extends Activity implements View.OnTouchListener {
    ImageView frameView;
    Bitmap frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_color);
        frameView = (ImageView) findViewById(R.id.pick_frame);

        File videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getClass().getPackage().getName());
        videoDir = new File(videoDir, "Vids");
        String[] videoFiles = MediaFileLister.listFilesFor(videoDir, "*.mp4", this);
        if (videoFiles != null && videoFiles.length > PlayMovieSurfaceActivity.selectedVideoIndex) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(new File(videoDir,
                    videoFiles[PlayMovieSurfaceActivity.selectedVideoIndex]).getAbsolutePath());
            // The decoder's position is in microseconds, as getFrameAtTime takes it.
            frame = retriever.getFrameAtTime(MovieDecoder.getCurrentPosition(),
                    MediaMetadataRetriever.OPTION_CLOSEST);
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (frame == null) {
            Toast.makeText(this, "No video frame to pick from", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        frameView.setImageBitmap(frame);
        frameView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The colour is taken once, when the finger lifts.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // The frame is stretched over the whole view, so a touch maps to the bitmap in proportion;
        // a lift off the picture takes the nearest pixel of the frame.
        int x = (int) (event.getX() * frame.getWidth() / v.getWidth());
        int y = (int) (event.getY() * frame.getHeight() / v.getHeight());
        int pixel = frame.getPixel(Math.max(0, Math.min(x, frame.getWidth() - 1)),
                Math.max(0, Math.min(y, frame.getHeight() - 1)));
        PlayMovieSurfaceActivity.ballRed = Color.red(pixel);
        PlayMovieSurfaceActivity.ballGreen = Color.green(pixel);
        PlayMovieSurfaceActivity.ballBlue = Color.blue(pixel);
        ((PlayMovieSurfaceActivity) PlayMovieSurfaceActivity.currentActivity).saveBallColors();
        finish();
        return true;
    }
}
