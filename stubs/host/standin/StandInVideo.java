package standin;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for a recorded video under Robolectric, which has no real video decoder: a file (the app
 * names it *.mp4) holding a header (magic, width, height, frame interval in microseconds, frame
 * count) and then the raw ARGB pixels of each frame. The stand-in extractor, metadata reader and
 * decoder in this package read it.
 */
public final class StandInVideo {
    public static final String MIME = "video/x-standin";
    private static final int MAGIC = 0x53495646;
    private static final int HEADER = 20;

    public final String path;
    public final int width, height, intervalUs, count;

    private StandInVideo(String path, int width, int height, int intervalUs, int count) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.intervalUs = intervalUs;
        this.count = count;
    }

    /** Writes the frames (all of one size), shown frameIntervalUs apart, to file. */
    public static File write(File file, int frameIntervalUs, Bitmap... frames) {
        file.getAbsoluteFile().getParentFile().mkdirs();
        int w = frames[0].getWidth(), h = frames[0].getHeight();
        ByteBuffer buf = ByteBuffer.allocate(HEADER + frames.length * w * h * 4);
        buf.putInt(MAGIC).putInt(w).putInt(h).putInt(frameIntervalUs).putInt(frames.length);
        int[] px = new int[w * h];
        for (Bitmap frame : frames) {
            frame.getPixels(px, 0, w, 0, 0, w, h);
            buf.asIntBuffer().put(px);
            buf.position(buf.position() + px.length * 4);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(buf.array());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    /** Reads the header; throws when the file is not a stand-in video. */
    public static StandInVideo open(String path) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            if (in.length() < HEADER || in.readInt() != MAGIC) {
                throw new IOException("Not a stand-in video: " + path);
            }
            return new StandInVideo(path, in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }
    }

    public int frameBytes() {
        return width * height * 4;
    }

    public long durationUs() {
        return (long) count * intervalUs;
    }

    /**
     * The frame for a time: mode 0 the one at or before it, 1 at or after it, else the closest
     * (MediaExtractor's SEEK_TO_* and MediaMetadataRetriever's OPTION_* share these numbers; every
     * frame is a sync frame).
     */
    public int frameAt(long timeUs, int mode) {
        double pos = (double) timeUs / intervalUs;
        long i = mode == 0 ? (long) Math.floor(pos) : mode == 1 ? (long) Math.ceil(pos) : Math.round(pos);
        return (int) Math.max(0, Math.min(i, count - 1));
    }

    /** Copies frame i's raw pixels into dst at its position. */
    public void readFrame(int i, ByteBuffer dst) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            ByteBuffer part = dst.slice();
            part.limit(frameBytes());
            in.getChannel().read(part, HEADER + (long) i * frameBytes());
            dst.position(dst.position() + frameBytes());
        }
    }

    public Bitmap frame(int i) throws IOException {
        ByteBuffer raw = ByteBuffer.allocate(frameBytes());
        readFrame(i, raw);
        raw.flip();
        return toBitmap(raw, width, height);
    }

    /** Raw big-endian ARGB pixels to a bitmap. */
    static Bitmap toBitmap(ByteBuffer raw, int w, int h) {
        int[] px = new int[w * h];
        raw.slice().asIntBuffer().get(px);
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }
}
