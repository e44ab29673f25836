package com.welmerix.Bowler;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import org.jcodec.api.android.AndroidSequenceEncoder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes a frame every stepUs from startUs to endUs of a video in Vids on a background thread and
 * writes them, scaled to the chosen size, as an mp4 in Replay that plays at half the real speed,
 * then calls listener.refresh().
 */
public class ActionReplayExporter implements Runnable {
    public Refreshable listener = null;
    private String videoFileName;
    private int startUs, endUs, stepUs;
    private int width, height;

    public ActionReplayExporter(String videoFileName, int startUs, int endUs, int stepUs) {
        this.videoFileName = videoFileName;
        this.startUs = startUs;
        this.endUs = endUs;
        this.stepUs = stepUs;
    }

    public void exportVideo(int width, int height) {
        this.width = width;
        this.height = height;
        new Thread(this).start();
    }

    public void run() {
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getClass().getPackage().getName());
        File replayDir = new File(appDir, "Replay");
        replayDir.mkdirs();
        String timeStamp = new SimpleDateFormat("yyMMdd_HHmmss").format(new Date());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(new File(new File(appDir, "Vids"), videoFileName).toString());
            // Frames stepUs apart shown at half of 1000000 / stepUs frames a second.
            AndroidSequenceEncoder encoder = AndroidSequenceEncoder.createSequenceEncoder(
                    new File(replayDir, "Replay_" + timeStamp + ".mp4"), 500000 / stepUs);
            for (long t = Math.max(startUs, 0); t <= endUs; t += stepUs) {
                Bitmap frame = retriever.getFrameAtTime(t, MediaMetadataRetriever.OPTION_CLOSEST);
                // Times past the end of the video give no frame.
                if (frame != null)
                    encoder.encodeImage(Bitmap.createScaledBitmap(frame, width, height, true));
            }
            encoder.finish();
            retriever.release();
            listener.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
