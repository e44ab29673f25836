package com.welmerix.Bowler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes frames intervalUs apart from startUs on a background thread, scaled to width x height,
 * blends the later ones over the first into one overlay image saved to Collage as a timestamped
 * JPEG, then calls listener.refresh().
 */
public class LongFrameSampler implements Runnable {
    public Refreshable listener = null;
    private File video;
    private int startUs, intervalUs, frames, width, height;

    public LongFrameSampler(Context context, File video, int startUs, int intervalUs, int frames, int width, int height) {
        this.video = video;
        this.startUs = startUs;
        this.intervalUs = intervalUs;
        this.frames = frames;
        this.width = width;
        this.height = height;
    }

    public void extractFrames() {
        new Thread(this).start();
    }

    public void run() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.toString());
            Bitmap overlay = Bitmap.createScaledBitmap(retriever.getFrameAtTime(startUs,
                    MediaMetadataRetriever.OPTION_CLOSEST), width, height, true)
                    .copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(overlay);
            Paint paint = new Paint();
            // Each later frame is blended at alpha 100 of 255, as in saveSpeedImage.
            paint.setAlpha(100);
            for (int i = 1; i < frames; i++) {
                Bitmap frame = retriever.getFrameAtTime(startUs + (long) i * intervalUs,
                        MediaMetadataRetriever.OPTION_CLOSEST);
                canvas.drawBitmap(Bitmap.createScaledBitmap(frame, width, height, true), 0, 0, paint);
            }
            retriever.release();

            File collageDir = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    getClass().getPackage().getName()), "Collage");
            collageDir.mkdirs();
            String timeStamp = new SimpleDateFormat("yyMMdd_HHmmss").format(new Date());
            FileOutputStream out = new FileOutputStream(new File(collageDir, "Overlay_" + timeStamp + ".JPEG"));
            overlay.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            listener.refresh();
        } catch (Exception e) {
            // A frame past the end or an unreadable video: nothing is refreshed.
            e.printStackTrace();
        }
    }
}
