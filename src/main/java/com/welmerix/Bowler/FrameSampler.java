package com.welmerix.Bowler;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Saves the video's own consecutive frames from startUs as Images/frame-01.JPEG onwards, scaled to
 * width x height, on a background thread, then calls listener.refresh().
 */
public class FrameSampler implements Runnable {
    public Refreshable listener = null;
    private File video;
    private int startUs, frames, width, height;

    public FrameSampler(Context context, File video, int startUs, int frames, int width, int height) {
        this.video = video;
        this.startUs = startUs;
        this.frames = frames;
        this.width = width;
        this.height = height;
    }

    public void extractFrames() {
        new Thread(this).start();
    }

    public void run() {
        MediaExtractor extractor = new MediaExtractor();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The frame times are the video track's sample times from startUs on, sorted because
            // samples come in decode order; a few extra cover reordered frames.
            extractor.setDataSource(video.toString());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("video/"))
                    extractor.selectTrack(i);
            }
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ArrayList<Long> times = new ArrayList<Long>();
            long t;
            while (times.size() < frames + 4 && (t = extractor.getSampleTime()) >= 0) {
                if (t >= startUs)
                    times.add(t);
                extractor.advance();
            }
            Collections.sort(times);

            File imageDir = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    getClass().getPackage().getName()), "Images");
            imageDir.mkdirs();
            retriever.setDataSource(video.toString());
            for (int i = 0; i < frames; i++) {
                Bitmap frame = retriever.getFrameAtTime(times.get(i), MediaMetadataRetriever.OPTION_CLOSEST);
                frame = Bitmap.createScaledBitmap(frame, width, height, true);
                FileOutputStream out = new FileOutputStream(new File(imageDir,
                        String.format("frame-%02d.JPEG", i + 1)));
                frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            }
            extractor.release();
            retriever.release();
            listener.refresh();
        } catch (Exception e) {
            // Too few frames after startUs or an unreadable video: nothing is refreshed.
            e.printStackTrace();
        }
    }
}
