package standin;

import android.hardware.camera2.MultiResolutionImageReader;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the device's ImageReader, any format (Robolectric's YUV reader rejects drawn
 * frames): producers (the stand-in decoder, the camera stand-in) hand it an image's planes through
 * deliver(surface, ...), and the app reads them as Images with planes, told by its listener.
 */
@Implements(ImageReader.class)
public class StandInImageReader {
    private static final Map<Surface, StandInImageReader> readers = new ConcurrentHashMap<>();

    @RealObject private ImageReader realReader;
    private int width, height, format;
    private Surface surface;
    private final ConcurrentLinkedQueue<Image> images = new ConcurrentLinkedQueue<>();
    private ImageReader.OnImageAvailableListener listener;
    private Handler handler;

    @Implementation
    protected void __constructor__(int width, int height, int format, int maxImages, long usage,
                                   MultiResolutionImageReader parent) {
        this.width = width;
        this.height = height;
        this.format = format;
        surface = new Surface();
        readers.put(surface, this);
    }

    /**
     * Queues an image of planes on the reader that owns surface, at the reader's size and format,
     * and calls its listener on its handler. Returns false when no stand-in reader owns surface.
     */
    public static boolean deliver(Surface surface, ByteBuffer[] planes, int[] rowStrides, int[] pixelStrides) {
        StandInImageReader reader = surface == null ? null : readers.get(surface);
        if (reader == null) return false;
        reader.images.add(new StandInImage(reader, planes, rowStrides, pixelStrides));
        synchronized (reader) {
            if (reader.listener != null) {
                final ImageReader.OnImageAvailableListener l = reader.listener;
                reader.handler.post(() -> l.onImageAvailable(reader.realReader));
            }
        }
        return true;
    }

    /** The {width, height} of the stand-in reader that owns surface, or null. */
    static int[] sizeOf(Surface surface) {
        StandInImageReader reader = readers.get(surface);
        return reader == null ? null : new int[]{reader.width, reader.height};
    }

    @Implementation
    protected Surface getSurface() {
        return surface;
    }

    @Implementation
    protected int getWidth() {
        return width;
    }

    @Implementation
    protected int getHeight() {
        return height;
    }

    @Implementation
    protected int getImageFormat() {
        return format;
    }

    /** A null handler means the calling thread's looper. */
    @Implementation
    protected synchronized void setOnImageAvailableListener(ImageReader.OnImageAvailableListener l, Handler h) {
        listener = l;
        handler = l == null ? null : h != null ? h : new Handler();
    }

    /**
     * Android's reader throws IllegalStateException once maxImages images are held unclosed; this
     * one never does, and returns null only when nothing is queued.
     */
    @Implementation
    protected Image acquireNextImage() {
        return images.poll();
    }

    @Implementation
    protected Image acquireLatestImage() {
        Image latest = images.poll();
        for (Image next; (next = images.poll()) != null; latest = next) {
            latest.close();
        }
        return latest;
    }

    /**
     * Android's close makes images already acquired unusable; here those images stay valid, though
     * later deliveries to this surface are refused.
     */
    @Implementation
    protected void close() {
        readers.remove(surface);
        images.clear();
    }

    @Resetter
    public static void reset() {
        readers.clear();
    }

    /** An image delivered to a stand-in reader. */
    static class StandInImage extends Image {
        private final int width, height, format;
        /**
         * The timestamp is the moment of delivery, not a capture or presentation time as on a
         * device.
         */
        private final long timestamp = System.nanoTime();
        private final Plane[] planes;

        StandInImage(StandInImageReader reader, ByteBuffer[] buffers, int[] rowStrides, int[] pixelStrides) {
            width = reader.width;
            height = reader.height;
            format = reader.format;
            planes = new Plane[buffers.length];
            for (int i = 0; i < buffers.length; i++) {
                planes[i] = new StandInPlane(buffers[i], rowStrides[i], pixelStrides[i]);
            }
            mIsImageValid = true;
        }

        @Override public int getFormat() { return format; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return timestamp; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }

        @Override
        public Plane[] getPlanes() {
            throwISEIfImageIsInvalid();
            return planes;
        }

        @Override
        public void close() {
            mIsImageValid = false;
        }
    }

    static class StandInPlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride, pixelStride;

        StandInPlane(ByteBuffer buffer, int rowStride, int pixelStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override public int getRowStride() { return rowStride; }
        @Override public int getPixelStride() { return pixelStride; }
        @Override public ByteBuffer getBuffer() { return buffer; }
    }
}
