/*
 * Drives a paused main screen, built by ActionMenuTest.pausedMainScreen, through the tools menu's
 * replay entries on a 1280x720 landscape screen. chooseQuality opens the quality dialog and clicks
 * one row. The free row must show a progress dialog, write an MP4 into the app folder's Replay
 * directory and start VideoViewActivity; the buy row must only start a store intent. The test
 * decodes the export with JCodec and checks its frame count, its length and the colour at its
 * centre. It then builds the replay screen from the started intent and checks selection, playback
 * and sharing.
 */
package com.welmerix.Bowler;

import static com.welmerix.Bowler.ActionMenuTest.appDir;
import static com.welmerix.Bowler.ActionMenuTest.assertColour;
import static com.welmerix.Bowler.ActionMenuTest.awaitStarted;
import static com.welmerix.Bowler.ActionMenuTest.clickMenu;
import static com.welmerix.Bowler.ActionMenuTest.colour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.VideoView;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** The tools menu's slow-motion action video and the replay screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ReplayTest {
    PlayMovieSurfaceActivity activity;

    @Before
    public void setUp() {
        activity = ActionMenuTest.pausedMainScreen();
        // Read as microseconds, this puts the pause at 1 s, which the expected frames below
        // assume: 1 s minus 0.7 s is 0.3 s, which is frame 6 at 20 fps.
        activity.currentPosition = 1000000;
    }

    /** Opens "Create Slo-Mo Action Video" and clicks the quality entry. */
    void chooseQuality(int entry) {
        clickMenu(activity, 2);
        Dialog quality = ShadowDialog.getLatestDialog();
        assertEquals("Action Replay Video Quality", shadowOf(quality).getTitle());
        // Clicks by row position, so entry numbers follow the list's order: 0 is the free export
        // and 3 the store link in the tests below.
        shadowOf((ListView) quality.findViewById(R.id.list)).performItemClick(entry);
    }

    @Test
    public void freeEntryExportsASlowReplayThatTheReplayScreenPlaysAndShares() throws Exception {
        chooseQuality(0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Intent started = awaitStarted(activity);
        assertEquals(VideoViewActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(progress.isShowing());

        // From 0.7 s before to 2 s after the pause, a frame every 0.1 s: the video's frames 6, 8,
        // ... (20 fps), at 320x180, shown longer than the 2.7 s they took; the codec is lossy.
        File replay = new File(appDir(), "Replay").listFiles()[0];
        // The export is expected to be the only file in Replay; listFiles promises no order, so
        // with a second file [0] could pick either.
        assertTrue(replay.getName().endsWith(".mp4"));
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(replay));
        // From 0.3 s to 3.0 s in 0.1 s steps is 27 steps plus the first frame, so 28 frames, taken
        // from source frames 6, 8, ..., 60.
        assertEquals(28, grab.getVideoTrack().getMeta().getTotalFrames());
        assertTrue(grab.getVideoTrack().getMeta().getTotalDuration() > 2.7);
        for (int k = 0; k < 4; k++) {
            Picture yuv = grab.getNativeFrame();
            Picture rgb = Picture.create(320, 180, ColorSpace.RGB);
            ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
            byte[] px = rgb.getPlaneData(0);
            // The centre pixel (160, 90) of a 320x180 plane at three bytes a pixel starts at (90 *
            // 320 + 160) * 3 = 86880.
            int i = (90 * 320 + 160) * 3;
            // JCodec keeps 8-bit samples as signed bytes shifted down by 128, so adding 128
            // restores 0..255; the tolerance of 32 absorbs the lossy codec.
            assertColour(colour(6 + 2 * k), Color.rgb(px[i] + 128, px[i + 1] + 128, px[i + 2] + 128), 32);
        }

        VideoViewActivity screen = Robolectric.buildActivity(VideoViewActivity.class, started).setup().get();
        Spinner spinner = (Spinner) screen.findViewById(R.id.playMovieFile_spinner_replay);
        assertEquals(replay.getName(), spinner.getSelectedItem());
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.video_view));
        assertEquals(replay.getAbsolutePath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        ((ViewGroup) spinner.getParent()).getChildAt(1).performClick();
        // Clicking the view beside the spinner, child 1 of its parent, must start a chooser that
        // wraps a share of the replay file.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        MainScreenTest.assertSharesFile(replay, share);

        // The menu's "View Saved Slo-Mo Videos" opens the same screen.
        clickMenu(activity, 4);
        assertEquals(VideoViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyEntryOnlyOpensTheStorePage() throws Exception {
        chooseQuality(3);
        // Gives any background work time to run before the main looper is drained, so the checks
        // below would fail if the buy row still started an export.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.welmerix.Ballspeedpro", store.getDataString());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(new File(appDir(), "Replay").exists());
    }

    @Test
    public void replayScreenWithoutReplaysSaysSo() {
        Robolectric.buildActivity(VideoViewActivity.class).setup();
        assertEquals("No videos to show", ShadowToast.getTextOfLatestToast());
    }
}
