package standin;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the device's MediaExtractor (Robolectric's has no sample times or seeking): reads a
 * StandInVideo, one frame a sample, sample i at i * frame interval, every frame a sync frame.
 * Opening a stand-in video registers the stand-in decoder for its MIME type.
 */
@Implements(MediaExtractor.class)
public class ShadowStandInExtractor {
    private StandInVideo video;
    private int index;

    @Implementation
    protected void setDataSource(String path) throws IOException {
        video = StandInVideo.open(path);
        index = 0;
        StandInDecoder.register(video);
    }

    @Implementation
    protected int getTrackCount() {
        return video == null ? 0 : 1;
    }

    @Implementation
    protected MediaFormat getTrackFormat(int track) {
        MediaFormat format = MediaFormat.createVideoFormat(StandInVideo.MIME, video.width, video.height);
        format.setLong(MediaFormat.KEY_DURATION, video.durationUs());
        return format;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        index = video.frameAt(timeUs, mode);
    }

    @Implementation
    protected boolean advance() {
        if (index < video.count) index++;
        return index < video.count;
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) throws IOException {
        if (index >= video.count) return -1;
        buffer.position(offset);
        video.readFrame(index, buffer);
        buffer.limit(offset + video.frameBytes()).position(offset);
        return video.frameBytes();
    }

    @Implementation
    protected int getSampleTrackIndex() {
        return index < video.count ? 0 : -1;
    }

    @Implementation
    protected long getSampleTime() {
        return index < video.count ? (long) index * video.intervalUs : -1;
    }

    @Implementation
    protected int getSampleFlags() {
        return index < video.count ? MediaExtractor.SAMPLE_FLAG_SYNC : -1;
    }
}
