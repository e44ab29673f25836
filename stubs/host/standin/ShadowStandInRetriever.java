package standin;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * Stand-in for the device's MediaMetadataRetriever: reads a StandInVideo's duration, size and
 * frames, so that ThumbnailUtils.createVideoThumbnail works on it.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowStandInRetriever {
    private StandInVideo video;

    @Implementation
    protected void setDataSource(String path) {
        try {
            video = StandInVideo.open(path);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected String extractMetadata(int key) {
        switch (key) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(video.durationUs() / 1000);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return String.valueOf(video.width);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return String.valueOf(video.height);
            default:
                // Every other key gives null in this stub, while the platform's retriever reports
                // further ones, such as the video's rotation or MIME type.
                return null;
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        try {
            return video.frame(video.frameAt(timeUs, option));
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
        // The params are ignored here; the platform uses their preferred config for the returned
        // bitmap.
        return getFrameAtTime(timeUs, option);
    }

    /** Scaled to fit in dstWidth x dstHeight, keeping the aspect ratio. */
    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
                                          MediaMetadataRetriever.BitmapParams params) {
        Bitmap frame = getFrameAtTime(timeUs, option);
        if (frame == null) return null;
        float s = Math.min((float) dstWidth / frame.getWidth(), (float) dstHeight / frame.getHeight());
        return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * s)),
                Math.max(1, Math.round(frame.getHeight() * s)), true);
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
        return getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight, null);
    }
}
