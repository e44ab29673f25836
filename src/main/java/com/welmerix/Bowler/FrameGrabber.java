package com.welmerix.Bowler;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The decoder's output surface for BallTracker: an ImageReader in YUV_420_888 at width x height
 * whose listener runs on its own thread, so frames arrive while the tracker's thread waits for
 * them. saveFrame writes a frame as PNG and collects its ball-coloured patches into
 * BallTracker.trackXY.
 */
class FrameGrabber implements ImageReader.OnImageAvailableListener {
    private static final int TIMEOUT_MS = 2500;
    /** Squared RGB distance within which a pixel counts as ball-coloured. */
    private static final int COLOR_TOLERANCE_SQ = 50 * 50;
    private final int width;
    private final int height;
    private final HandlerThread listenerThread = new HandlerThread("FrameGrabber");
    private final ImageReader reader;
    private final Semaphore framesAvailable = new Semaphore(0);
    private Bitmap frame;

    FrameGrabber(int width, int height) {
        this.width = width;
        this.height = height;
        listenerThread.start();
        reader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 3);
        reader.setOnImageAvailableListener(this, new Handler(listenerThread.getLooper()));
    }

    @Override
    public void onImageAvailable(ImageReader r) {
        framesAvailable.release();
    }

    public Surface getSurface() {
        return reader.getSurface();
    }

    /** Waits for the next frame; throws when none comes in time. */
    public void awaitFrame() {
        try {
            if (!framesAvailable.tryAcquire(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("frame wait timed out");
            }
        } catch (InterruptedException ie) {
            throw new RuntimeException(ie);
        }
    }

    /**
     * Takes the next frame as an ARGB bitmap. A GL read-back comes out bottom row first, so a
     * texture is drawn inverted (invert true) to read back upright; a YUV image's rows already run
     * top down, so true keeps them in order and false flips them as that read-back would.
     */
    public void applyTexture(boolean invert) {
        Image image = reader.acquireNextImage();
        int[] pixels = new int[width * height];
        try {
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer y = planes[0].getBuffer(), u = planes[1].getBuffer(), v = planes[2].getBuffer();
            int yRow = planes[0].getRowStride(), yPix = planes[0].getPixelStride();
            int cRow = planes[1].getRowStride(), cPix = planes[1].getPixelStride();
            for (int row = 0; row < height; row++) {
                int outRow = invert ? row : height - 1 - row;
                for (int col = 0; col < width; col++) {
                    int c = row / 2 * cRow + col / 2 * cPix;
                    int yy = y.get(row * yRow + col * yPix) & 0xff;
                    int cb = (u.get(c) & 0xff) - 128, cr = (v.get(c) & 0xff) - 128;
                    pixels[outRow * width + col] = 0xff000000
                            | clamp(yy + 1.402 * cr) << 16
                            | clamp(yy - 0.344136 * cb - 0.714136 * cr) << 8
                            | clamp(yy + 1.772 * cb);
                }
            }
        } finally {
            image.close();
        }
        frame = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(double c) {
        return (int) Math.max(0, Math.min(255, Math.round(c)));
    }

    /**
     * Writes the frame as PNG, then groups its ball-coloured pixels (4-connected) into patches 1, 2,
     * ... of BallTracker.trackXY[BallTracker.imageNum] ([0] sum of x, [1] sum of y, [2] pixel
     * count) and stores their number for image 1 or 2.
     */
    public void saveFrame(String filename) {
        try (FileOutputStream out = new FileOutputStream(filename)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        int[][] patches = BallTracker.trackXY[BallTracker.imageNum];
        int[] patchOf = new int[pixels.length];
        int[] stack = new int[pixels.length];
        int count = 0;
        for (int start = 0; start < pixels.length && count < patches.length - 1; start++) {
            if (patchOf[start] != 0 || !isBallColor(pixels[start])) continue;
            count++;
            patchOf[start] = count;
            int top = 0;
            stack[top++] = start;
            while (top > 0) {
                int p = stack[--top], x = p % width, y = p / width;
                patches[count][0] += x;
                patches[count][1] += y;
                patches[count][2]++;
                int[] next = {x > 0 ? p - 1 : -1, x < width - 1 ? p + 1 : -1, p - width, p + width};
                for (int q : next) {
                    if (q >= 0 && q < pixels.length && patchOf[q] == 0 && isBallColor(pixels[q])) {
                        patchOf[q] = count;
                        stack[top++] = q;
                    }
                }
            }
        }
        if (BallTracker.imageNum == 1) BallTracker.totalPatches = count;
        else if (BallTracker.imageNum == 2) BallTracker.numPatchImageTwo = count;
    }

    private static boolean isBallColor(int pixel) {
        int dr = (pixel >> 16 & 0xff) - BallTracker.ballRGBcolor[0];
        int dg = (pixel >> 8 & 0xff) - BallTracker.ballRGBcolor[1];
        int db = (pixel & 0xff) - BallTracker.ballRGBcolor[2];
        return dr * dr + dg * dg + db * db <= COLOR_TOLERANCE_SQ;
    }

    public void release() {
        reader.close();
        listenerThread.quitSafely();
        frame = null;
    }
}
