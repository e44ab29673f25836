/*
 * Tests the calibration screen that works from a recorded video. A helper opens the activity,
 * fires its surface callback, presses record, writes a 12-frame file at the path the capture
 * intent asked for and feeds back RESULT_OK. Playback runs on a thread named "Movie Player", so
 * every step that plays or seeks is followed by settle, which waits for that thread and drains the
 * main looper. Results are read from the file spinner, the static MovieDecoder counters and the
 * static scale. Those statics and the instructions flag are reset before each test.
 */
package com.welmerix.Bowler;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

import standin.StandInVideo;

@RunWith(RobolectricTestRunner.class)
public class CalibrateVideoTest {
    /**
     * Microseconds between frames, about 1/30 s; one step forward must move the position by
     * exactly this much.
     */
    private static final int FRAME_US = 33333;

    @Before
    public void reset() {
        CalibrateActivity.instructionsShownOnce = false;
        // The scale is static, so each test starts it at 1 rather than at whatever an earlier test
        // computed.
        CalibrateActivity.setScale(1);
    }

    /** Opens the screen, gives it its surface and records a 12-frame video with the camera app. */
    private static CalibrateActivity openAndRecord() throws InterruptedException {
        CalibrateActivity activity = Robolectric.buildActivity(CalibrateActivity.class).setup().get();
        SurfaceView view = activity.findViewById(R.id.playMovie_surface_calib);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // No camera app runs: the test writes the file at EXTRA_OUTPUT itself, then reports
        // success as the camera app would.
        Intent capture = record(activity);
        Bitmap[] frames = new Bitmap[12];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
            // Each frame gets its own red level (0, 20, ... 220), so no two frames are alike.
            frames[i].eraseColor(Color.rgb(20 * i, 0, 0));
        }
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        StandInVideo.write(new File(output.getPath()), FRAME_US, frames);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        settle();
        return activity;
    }

    /** Presses record and returns the intent sent to the camera app. */
    private static Intent record(CalibrateActivity activity) {
        activity.findViewById(R.id.btn_record_calib).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        // The record button may start other activities first; those are skipped until the capture
        // intent turns up.
        while (!MediaStore.ACTION_VIDEO_CAPTURE.equals(capture.getAction())) {
            capture = shadowOf(activity).getNextStartedActivity();
        }
        return capture;
    }

    /** Lets the decoder thread finish and its end reach the screen. */
    private static void settle() throws InterruptedException {
        // The first idle runs whatever is already queued, the join waits up to 5 s for the decoder
        // thread to end, and the second idle delivers what that thread posted back.
        shadowOf(getMainLooper()).idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Movie Player")) thread.join(5000);
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void instructionsShowOnFirstRunUntilTheCheckboxStopsThem() {
        CalibrateActivity activity = Robolectric.buildActivity(CalibrateActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Ticking the box before OK stores showCalibInstruction as false. With the session flag
        // then cleared, a new activity shows no dialog, so the saved preference alone suppresses
        // it.
        dialog.findViewById(R.id.checkBox1_calib).performClick();
        dialog.findViewById(R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.getSharedPreferences("myBowlerPrefFile", Context.MODE_PRIVATE)
                .getBoolean("showCalibInstruction", true));

        CalibrateActivity.instructionsShownOnce = false;
        ShadowDialog.reset();
        Robolectric.buildActivity(CalibrateActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void recordingWhereNoFolderCanBeMadeStillStartsTheCameraApp() throws Exception {
        // A plain file takes the app folder's place, so the folder cannot be made. The camera app
        // is still started, only without an output location.
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "com.welmerix.Bowler");
        appDir.getParentFile().mkdirs();
        assertTrue(appDir.createNewFile());
        CalibrateActivity activity = Robolectric.buildActivity(CalibrateActivity.class).setup().get();
        assertNull(record(activity).getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void recordedVideoIsListedPlaysAndSteps() throws InterruptedException {
        CalibrateActivity activity = openAndRecord();
        Spinner spinner = activity.findViewById(R.id.playMovieFile_spinner_calib);
        assertEquals(1, spinner.getCount());
        // The one recording is listed under a name ending in .mp4.
        assertTrue(((String) spinner.getItemAtPosition(0)).endsWith(".mp4"));

        activity.findViewById(R.id.play_stop_button_calib).performClick();
        settle();
        // Played to the end: the extractor has no sample left.
        assertEquals(-1, MovieDecoder.getCurrentPosition());
        assertTrue(MovieDecoder.getFramesDecoded() > 1);

        // After playing to the end, a step forward decodes exactly one frame. A second step moves
        // FRAME_US further, and a step back returns to the same frame, again decoding one frame.
        activity.findViewById(R.id.btn_next_calib).performClick();
        settle();
        int position = MovieDecoder.getCurrentPosition();
        assertEquals(1, MovieDecoder.getFramesDecoded());
        activity.findViewById(R.id.btn_next_calib).performClick();
        settle();
        assertEquals(position + FRAME_US, MovieDecoder.getCurrentPosition());
        activity.findViewById(R.id.btn_prev_calib).performClick();
        settle();
        assertEquals(position, MovieDecoder.getCurrentPosition());
        assertEquals(1, MovieDecoder.getFramesDecoded());
    }

    @Test
    public void linesDraggedOntoTheHeightGiveTheScaleAndCancelKeepsIt() throws InterruptedException {
        CalibrateActivity activity = openAndRecord();
        // Lines at 100 and 460 are 360 pixels apart.
        activity.findViewById(R.id.line1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 100, 0));
        activity.findViewById(R.id.line2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 460, 0));
        assertEquals(460, activity.findViewById(R.id.line2).getPaddingTop());

        activity.findViewById(R.id.btn2_calib).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.NumberPicker_inch)).setValue(8);
        // The height opens at 5 ft, so inch 8 gives 68 in = 1.7272 m, and the scale becomes 360 /
        // 1.7272, about 208.4 pixels per meter.
        dialog.findViewById(R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(360 / 1.7272, CalibrateActivity.getScale(), 1e-9);

        activity.findViewById(R.id.btn2_calib).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.NumberPicker_foot)).setValue(6);
        // Cancel closes the dialog after the foot picker moved to 6, yet the scale keeps the
        // earlier value.
        dialog.findViewById(R.id.button2).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(360 / 1.7272, CalibrateActivity.getScale(), 1e-9);
    }
}
