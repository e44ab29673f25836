package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

/**
 * Stand-in for the device's video decoder (Robolectric has none), registered through
 * ShadowMediaCodec.addDecoder: each input sample is one StandInVideo frame's raw pixels, and it is
 * drawn into the surface the codec was configured with: as a YUV_420_888 image scaled to the
 * reader's size when a StandInImageReader owns that surface, else on the surface's hardware canvas
 * where it gives one; otherwise nothing is drawn.
 */
public class StandInDecoder implements ShadowMediaCodec.CodecConfig.Codec {
    private Surface surface;
    private int width, height;

    /** Registers a decoder whose input buffers hold one frame of this video. */
    static void register(StandInVideo video) {
        ShadowMediaCodec.addDecoder(StandInVideo.MIME,
                new ShadowMediaCodec.CodecConfig(video.frameBytes(), 4, new StandInDecoder()));
    }

    @Override
    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        this.surface = surface;
        width = format.getInteger(MediaFormat.KEY_WIDTH);
        height = format.getInteger(MediaFormat.KEY_HEIGHT);
    }

    @Override
    public void process(ByteBuffer in, ByteBuffer out) {
        if (in.remaining() < width * height * 4) return; // the empty end-of-stream buffer
        Bitmap frame = StandInVideo.toBitmap(in, width, height);
        if (!deliverYuv(surface, frame) && surface != null) {
            try {
                Canvas canvas = surface.lockHardwareCanvas();
                canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                surface.unlockCanvasAndPost(canvas);
            } catch (RuntimeException e) {
                // the surface takes no drawing
            }
        }
        // A surface decoder's output buffer carries no pixels; its size marks a decoded frame.
        out.putInt(width * height);
    }

    /**
     * Delivers frame, scaled to the reader's size, as planar YUV 4:2:0 (full-range BT.601, chroma
     * of each 2x2 block's top-left pixel) to the stand-in reader owning surface; false if none.
     */
    public static boolean deliverYuv(Surface surface, Bitmap frame) {
        int[] size = surface == null ? null : StandInImageReader.sizeOf(surface);
        if (size == null) return false;
        frame = Bitmap.createScaledBitmap(frame, size[0], size[1], false);
        int w = frame.getWidth(), h = frame.getHeight(), cw = (w + 1) / 2, ch = (h + 1) / 2;
        int[] px = new int[w * h];
        frame.getPixels(px, 0, w, 0, 0, w, h);
        ByteBuffer y = ByteBuffer.allocateDirect(w * h), u = ByteBuffer.allocateDirect(cw * ch),
                v = ByteBuffer.allocateDirect(cw * ch);
        for (int i = 0; i < px.length; i++) {
            int r = (px[i] >> 16) & 0xff, g = (px[i] >> 8) & 0xff, b = px[i] & 0xff;
            y.put(i, (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b));
            int row = i / w, col = i % w;
            if (row % 2 == 0 && col % 2 == 0) {
                int c = row / 2 * cw + col / 2;
                u.put(c, (byte) clamp(Math.round(-0.168736 * r - 0.331264 * g + 0.5 * b + 128)));
                v.put(c, (byte) clamp(Math.round(0.5 * r - 0.418688 * g - 0.081312 * b + 128)));
            }
        }
        return StandInImageReader.deliver(surface, new ByteBuffer[]{y, u, v}, new int[]{w, cw, cw}, new int[]{1, 1, 1});
    }

    private static long clamp(long c) {
        return Math.max(0, Math.min(255, c));
    }
}
