/*
 * Drives the main video screen end to end, using real video files written into the public Pictures
 * folder under com.welmerix.Bowler/Vids. Each test resets the screen's statics and MovieDecoder's
 * position, opens the activity and fires its surface callbacks by hand. It then clicks buttons and
 * list rows, idling the main looper after each. Playback runs on a thread named "Movie Player":
 * tests either sleep while it plays, or join it and then idle so its results reach the screen.
 * Nested shadows take away the decoder or the duration metadata, and the last test checks
 * PlaybackSettings pacing without an activity.
 */
package com.welmerix.Bowler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ScheduledFuture;

import standin.ShadowStandInRetriever;
import standin.StandInVideo;

/**
 * The main screen: first-run instructions, the video list, playback and its controls, sharing,
 * deleting and recording.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Microseconds between frames written by video(); 33333 us is about 30 frames per second.
     */
    private static final int INTERVAL_US = 33333;
    private File vids;
    private ActivityController<PlayMovieSurfaceActivity> controller;
    private PlayMovieSurfaceActivity activity;

    /** A device with no decoder for the video's format. */
    @Implements(MediaCodec.class)
    public static class ShadowNoDecoder extends ShadowMediaCodec {
        @Implementation
        protected static MediaCodec createDecoderByType(String type) {
            throw new IllegalArgumentException("no decoder for " + type);
        }
    }

    /** A video file whose metadata holds no duration. */
    @Implements(MediaMetadataRetriever.class)
    public static class ShadowNoDuration extends ShadowStandInRetriever {
        @Implementation
        @Override
        protected String extractMetadata(int key) {
            // Only the duration key returns null; every other key goes to ShadowStandInRetriever.
            return key == MediaMetadataRetriever.METADATA_KEY_DURATION ? null : super.extractMetadata(key);
        }
    }

    @Before
    public void setUp() {
        // These statics outlive an activity, so the session flag, surface readiness, the chosen
        // row and the decoder position are put back before every test.
        PlayMovieSurfaceActivity.instructionsShownThisSession = false;
        PlayMovieSurfaceActivity.surfaceReady = false;
        PlayMovieSurfaceActivity.selectedVideoIndex = 0;
        MovieDecoder.setCurrentPosition(0);
        // Videos go under Pictures/com.welmerix.Bowler/Vids; the tests look for thumbnails in the
        // sibling Thumbnails folder.
        vids = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "com.welmerix.Bowler/Vids");
    }

    /**
     * Builds a video of the given number of 64 by 36 frames, each with its own red level and
     * spaced INTERVAL_US apart, and returns the file StandInVideo.write gives back.
     */
    static File video(File file, int frames) {
        Bitmap[] bitmaps = new Bitmap[frames];
        for (int i = 0; i < frames; i++) {
            bitmaps[i] = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            bitmaps[i].eraseColor(Color.rgb(20 * i, 100, 200));
        }
        return StandInVideo.write(file, INTERVAL_US, bitmaps);
    }

    /** Checks that the shared stream opens as the receiving app opens it and holds the file's bytes. */
    static void assertSharesFile(File file, Intent share) throws IOException {
        // The Uri from EXTRA_STREAM is opened through the app's content resolver, the same way a
        // receiving app opens it, and its bytes must match the file exactly.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    private void open() {
        controller = Robolectric.buildActivity(PlayMovieSurfaceActivity.class).setup();
        activity = controller.get();
        SurfaceView surface = activity.findViewById(R.id.playMovie_surface);
        // The activity has registered its callbacks on the fake holder; calling surfaceCreated on
        // each does what a real surface would.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle();
        // Activities started while opening are dropped, so later checks see only what the test's
        // own clicks start.
        shadowOf(activity).clearNextStartedActivities();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the decoder thread to end, then lets the main looper take its report. */
    private static void awaitPlaybackEnd() throws InterruptedException {
        // Each live thread named "Movie Player" is joined for up to 20 s; if none is alive,
        // nothing waits. The idle then runs what the thread posted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Movie Player")) {
                thread.join(20000);
            }
        }
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private ListView videoList() {
        click(R.id.file_list);
        // The video list appears in a dialog, so the ListView is taken from the latest dialog.
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
    }

    @Test
    public void firstRunShowsInstructionsUntilSwitchedOff() {
        open();
        Dialog instructions = ShadowDialog.getLatestDialog();
        assertTrue(instructions.isShowing());
        instructions.findViewById(R.id.checkBox1).performClick();
        instructions.findViewById(R.id.button1).performClick();
        assertFalse(instructions.isShowing());
        assertTrue(PlayMovieSurfaceActivity.instructionsShownThisSession);
        // By now both the storage read and the camera permissions have been requested.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)));

        // With the session flag cleared, the new activity shows no dialog, so the checkbox's saved
        // choice is what suppresses it.
        PlayMovieSurfaceActivity.instructionsShownThisSession = false;
        ShadowDialog.reset();
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void listsVideosPlaysStepsSeeksAndShares() throws Exception {
        video(new File(vids, "SPDBALL_1.mp4"), 8);
        File shared = video(new File(vids, "SPDBALL_2.mp4"), 75);
        open();

        ListView list = videoList();
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 holds SPDBALL_1; building its view also writes SPDBALL_1.JPEG into Thumbnails.
        ImageView thumbnail = list.getAdapter().getView(1, null, list).findViewById(R.id.Thumbnail);
        assertNotNull(thumbnail.getDrawable());
        assertTrue(new File(vids.getParentFile(), "Thumbnails/SPDBALL_1.JPEG").exists());

        // Names are listed newest first: row 0 is SPDBALL_2, 75 frames at 30 fps.
        shadowOf(list).performItemClick(0);
        // 75 frames x 33333 us is about 2.5 s, shown as 0:02, so the label keeps whole seconds
        // only.
        assertEquals("0:02", ((TextView) activity.findViewById(R.id.textViewMax)).getText().toString());
        Thread.sleep(500);
        int playing = MovieDecoder.getCurrentPosition();
        // After 0.5 s the position must be past three frames, about 0.1 s, so the decoder thread
        // moved on while the test slept.
        assertTrue("position advances while playing: " + playing, playing > 3 * INTERVAL_US);
        assertTrue("the timeline follows", ((SeekBar) activity.findViewById(R.id.seekBar1)).getProgress() > 0);
        click(R.id.play_stop_button);
        awaitPlaybackEnd();
        int paused = activity.currentPosition;
        // The position reached at pause is at least what was seen while playing and short of the
        // 75-frame end.
        assertTrue(paused >= playing && paused < 75 * INTERVAL_US);

        Thread.sleep(600);
        click(R.id.btn_next);
        awaitPlaybackEnd();
        int next = MovieDecoder.getCurrentPosition();
        // Each step is waited out, then compared: forward must be later than the paused position,
        // and back earlier than the step forward.
        assertTrue("a step forward moves on: " + paused + " -> " + next, next > paused);
        Thread.sleep(600);
        click(R.id.btn_prev);
        awaitPlaybackEnd();
        assertTrue("a step back moves back", MovieDecoder.getCurrentPosition() < next);

        // The timeline seeks when it is let go after a frame was shown, as while playing.
        click(R.id.play_stop_button);
        Thread.sleep(200);
        SeekBar timeline = activity.findViewById(R.id.seekBar1);
        // Play is pressed again and the timeline grabbed; once the decoder thread ends, letting go
        // at progress 50 seeks to 1,000,000 us.
        activity.onStartTrackingTouch(timeline);
        awaitPlaybackEnd();
        timeline.setProgress(50);
        activity.onStopTrackingTouch(timeline);
        assertEquals(1000000, MovieDecoder.getCurrentPosition());

        click(R.id.btn_share);
        // Sharing starts a chooser that wraps the share intent in EXTRA_INTENT; it carries
        // SPDBALL_2, the selected video, as video/mp4.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", share.getType());
        assertSharesFile(shared, share);
    }

    @Test
    public void pausingASecondPlaybackWaitsForItsDecoderToStop() throws Exception {
        video(new File(vids, "SPDBALL_1.mp4"), 30);
        open();
        shadowOf(videoList()).performItemClick(0);
        awaitPlaybackEnd();
        // The first playback is waited out, then play and pause come 0.3 s apart. The position
        // read right after pausing must still hold once the thread ends, so decoding does not run
        // on after the pause returns.
        click(R.id.play_stop_button);
        Thread.sleep(300);
        click(R.id.play_stop_button);
        int paused = activity.currentPosition;
        awaitPlaybackEnd();
        assertEquals(paused, MovieDecoder.getCurrentPosition());
    }

    @Test
    @Config(shadows = ShadowNoDecoder.class)
    public void aVideoTheDeviceCannotDecodeSaysSo() throws Exception {
        video(new File(vids, "SPDBALL_1.mp4"), 4);
        open();
        shadowOf(videoList()).performItemClick(0);
        awaitPlaybackEnd();
        // With createDecoderByType throwing, playback ends and this toast is the last one shown.
        assertEquals("This device does not support the necessary codec", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = ShadowNoDuration.class)
    public void anUnreadableVideoIsListedWithoutThumbnailAndOneWithoutDurationPlays() throws Exception {
        video(new File(vids, "SPDBALL_2.mp4"), 8);
        // Three bytes are no valid video, so SPDBALL_1's row gets a drawable whose bitmap is null
        // instead of a thumbnail.
        Files.write(new File(vids, "SPDBALL_1.mp4").toPath(), new byte[]{1, 2, 3});
        open();
        ListView list = videoList();
        ImageView thumbnail = list.getAdapter().getView(1, null, list).findViewById(R.id.Thumbnail);
        assertNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        shadowOf(list).performItemClick(0);
        // With no duration in the metadata the length reads 0:00, yet SPDBALL_2 still plays more
        // than one frame.
        assertEquals("0:00", ((TextView) activity.findViewById(R.id.textViewMax)).getText().toString());
        awaitPlaybackEnd();
        assertTrue(MovieDecoder.getFramesDecoded() > 1);
    }

    @Test
    public void resumingReplacesThePositionUpdates() {
        open();
        ScheduledFuture updates = activity.scheduledTask;
        controller.pause().resume();
        // Pause and resume must cancel the old position-update task and schedule a new, live one.
        assertTrue(updates.isCancelled());
        assertFalse(activity.scheduledTask.isCancelled());
    }

    @Test
    public void loopPlaysTheVideoAgain() throws Exception {
        video(new File(vids, "SPDBALL_1.mp4"), 4);
        open();
        click(R.id.btn_loop);
        shadowOf(videoList()).performItemClick(0);
        // A 4-frame video that decodes more than 6 frames can only have looped; the wait gives up
        // after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (MovieDecoder.getFramesDecoded() <= 6) {
            assertTrue("looped playback goes past the last frame", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Looping is turned off and playback stopped and waited out before the test returns.
        click(R.id.btn_loop);
        click(R.id.play_stop_button);
        awaitPlaybackEnd();
    }

    @Test
    public void deletesOneVideoWithItsThumbnail() {
        File first = video(new File(vids, "SPDBALL_1.mp4"), 2);
        video(new File(vids, "SPDBALL_2.mp4"), 2);
        open();
        ListView list = videoList();
        // Building row 1's view creates the thumbnail that must go with the video.
        list.getAdapter().getView(1, null, list);
        File thumbnail = new File(vids.getParentFile(), "Thumbnails/SPDBALL_1.JPEG");
        assertTrue(thumbnail.exists());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Long-clicking row 1 opens an action list in a new dialog. Its entry at index 2 deletes
        // SPDBALL_1 and its JPEG, and the list rebuilds with one video.
        shadowOf(actions).performItemClick(2);
        assertFalse(first.exists());
        assertFalse(thumbnail.exists());
        assertEquals(Arrays.asList("SPDBALL_2.mp4"), Arrays.asList(activity.videoFiles));
        assertEquals(1, videoList().getAdapter().getCount());
    }

    @Test
    public void recordsWithTheCameraAppAndListsTheNewVideo() {
        open();
        assertEquals(0, activity.videoFiles.length);
        click(R.id.btn_record);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        // Record hands off to the camera app with a file location in EXTRA_OUTPUT; the test writes
        // a 3-frame video there before reporting RESULT_OK.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        video(new File(output.getPath()), 3);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        // After the result, the new file is the only entry in videoFiles.
        assertEquals(Arrays.asList(new File(output.getPath()).getName()), Arrays.asList(activity.videoFiles));
    }

    @Test
    public void captureScreenRecordsThenOpensTheMainScreen() {
        VideoCaptureActivity capture = Robolectric.buildActivity(VideoCaptureActivity.class).setup().get();
        // The capture screen starts the camera app as soon as it is set up, without any click.
        Intent camera = shadowOf(capture).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        File recorded = video(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 3);
        // The output lands directly in Vids, and RESULT_OK makes the capture screen open the main
        // screen.
        assertEquals(vids, recorded.getParentFile());
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(PlayMovieSurfaceActivity.class.getName(),
                shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the capture screen and returns where it asks the camera app to write. */
    private static Uri captureOutput() {
        VideoCaptureActivity capture = Robolectric.buildActivity(VideoCaptureActivity.class).setup().get();
        Intent camera = shadowOf(capture).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        return camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    @Test
    public void captureScreenGivesEachRecordingItsOwnFileAndRecordsWithoutItsFolder() throws Exception {
        File appDir = vids.getParentFile();
        appDir.getParentFile().mkdirs();
        // A file sits where the app folder should be, so the capture screen gets no output Uri;
        // deleting it lets the folder be made again.
        assertTrue(appDir.createNewFile());   // the folder can't be made
        assertNull(captureOutput());
        appDir.delete();
        Uri first = captureOutput();
        // Two captures a second apart must get different output locations.
        Thread.sleep(1000);
        assertNotEquals(first, captureOutput());
    }

    @Test
    public void withNoVideosTheButtonsDoNothing() {
        open();
        for (int id : new int[]{R.id.play_stop_button, R.id.btn_next, R.id.btn_prev, R.id.btn_share,
                R.id.btn_action, R.id.findspeed}) {
            click(id);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, MovieDecoder.getCurrentPosition());
    }

    @Test
    public void pinchZoomsAndDragPans() {
        open();
        SurfaceView surface = activity.findViewById(R.id.playMovie_surface);
        int width = surface.getWidth();
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        activity.onTouch(surface, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The two pointers start 100 apart (x 100 and 200); moving to 50 and 250 puts them 200
        // apart, a factor of 2, so the width doubles.
        activity.onTouch(surface, touch(MotionEvent.ACTION_POINTER_1_DOWN, pointers, 100, 200));
        activity.onTouch(surface, touch(MotionEvent.ACTION_MOVE, pointers, 50, 250));
        int zoomed = surface.getLayoutParams().width;
        assertEquals(2 * width, zoomed);
        activity.onTouch(surface, touch(MotionEvent.ACTION_POINTER_1_UP, pointers, 50, 250));
        activity.onTouch(surface, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 250, 0));

        idle();   // laid out at the size the pinch set, whatever room the margins leave
        assertEquals(zoomed, surface.getWidth());
        assertEquals(surface.getLayoutParams().height, surface.getHeight());
        // After layout, a one-finger drag from x 100 to 60 must lower leftMargin by 40.
        int left = ((ViewGroup.MarginLayoutParams) surface.getLayoutParams()).leftMargin;
        activity.onTouch(surface, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.onTouch(surface, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 100, 0));
        assertEquals(left - 40, ((ViewGroup.MarginLayoutParams) surface.getLayoutParams()).leftMargin);
    }

    private static MotionEvent touch(int action, MotionEvent.PointerProperties[] pointers, float x0, float x1) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = 100;
        coords[1].x = x1;
        coords[1].y = 100;
        // Both pointers sit at y 100, so the distance between them is just x1 - x0.
        return MotionEvent.obtain(0, 0, action, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void lowerRateHoldsEachFrameLongerAndLoopRestartsTheClock() {
        PlaybackSettings pacing = new PlaybackSettings();
        // Frames at 0, 0.1 s and 0.2 s leave two 0.1 s gaps; at rate 5 the test expects them to
        // take about 0.4 s, between 380 ms and 1 s.
        pacing.setRate(5);
        long start = System.nanoTime() / 1000000;
        for (long pts = 0; pts <= 200000; pts += 100000) {
            pacing.onFramePresented(pts);
        }
        long slow = System.nanoTime() / 1000000 - start;
        assertTrue("two 0.1 s frames at rate 5 take 0.4 s: " + slow, slow >= 380 && slow < 1000);

        // After onLoop, a frame at time 0 must come within 50 ms, so the clock restarts rather
        // than waiting on a timestamp earlier than the last one.
        pacing.onLoop();
        start = System.nanoTime() / 1000000;
        pacing.onFramePresented(0);
        assertTrue(System.nanoTime() / 1000000 - start < 50);
    }
}
