/*
 * Checks the three ways the main screen's colour dialog sets the ball colour: a preset row, a row
 * of recently used colours, or a touch on the paused frame in PickColorActivity. Each test runs
 * the same steps: startMainScreen builds the screen, openColorDialog clicks its colour button, and
 * trackedColour builds a BallTracker to read the colour a speed run would use. recentColours
 * pauses and resumes the screen before reading the list, so what it shows has gone through the
 * screen's own lifecycle. setUp resets the activity's static fields first, because they outlive
 * each activity.
 */
package com.welmerix.Bowler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.StandInVideo;

@RunWith(RobolectricTestRunner.class)
public class BallColorTest {
    private ActivityController<PlayMovieSurfaceActivity> controller;
    private PlayMovieSurfaceActivity main;

    @Before
    public void setUp() {
        // The instructions are marked as already shown, the first video is selected, and each
        // colour array gets ten zeroed slots, so an unused slot lists as R0 G0 B0.
        PlayMovieSurfaceActivity.instructionsShownThisSession = true;
        PlayMovieSurfaceActivity.selectedVideoIndex = 0;
        PlayMovieSurfaceActivity.savedReds = new int[10];
        PlayMovieSurfaceActivity.savedGreens = new int[10];
        PlayMovieSurfaceActivity.savedBlues = new int[10];
    }

    private void startMainScreen() {
        controller = Robolectric.buildActivity(PlayMovieSurfaceActivity.class).setup();
        main = controller.get();
        // Clearing the queue now means the next getNextStartedActivity returns the picker's
        // intent, not this earlier start.
        shadowOf(main).clearNextStartedActivities(); // the permission request
    }

    /** "Pick the color of the ball", opened by the main screen's colour button. */
    private Dialog openColorDialog() {
        main.findViewById(R.id.colorpicker).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The click goes to the ListView itself, and idling the main looper then runs anything the
     * click posted before the test asserts.
     */
    private static void tapRow(Dialog dialog, int list, int row) {
        ((ListView) dialog.findViewById(list)).performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The recent colours as the dialog lists them once the main screen is back in front. */
    private ListAdapter recentColours() {
        // The list is read from a newly opened dialog, after the screen has gone through a pause
        // and a resume.
        controller.pause().resume();
        return ((ListView) openColorDialog().findViewById(R.id.list1)).getAdapter();
    }

    /** The colour the speed job looks for. */
    private int[] trackedColour() {
        // ballRGBcolor is static, so no tracking run is needed: the array is read right after
        // construction and cloned, so later picks cannot change the returned copy.
        new BallTracker(main.getApplicationContext(), new File("none.mp4"), 0, 33000, 3, 1280, 720, 70);
        return BallTracker.ballRGBcolor.clone();
    }

    @Test
    public void presetBallBecomesTheTrackedColourAndTopsTheRecentList() {
        startMainScreen();
        Dialog dialog = openColorDialog();
        // Row 2 of the preset list is the cricket ball, and its colour 100, 20, 20 is the
        // CRICKET_BALL colour used by BallSpeedTest.
        assertEquals("Cricket Ball", ((ListView) dialog.findViewById(R.id.list2)).getAdapter().getItem(2));
        tapRow(dialog, R.id.list2, 2);
        assertFalse(dialog.isShowing());
        assertArrayEquals(new int[]{100, 20, 20}, trackedColour());
        // Recent entries read "R<red> G<green> B<blue>"; index 0 is the newest.
        assertEquals("R100 G20 B20", recentColours().getItem(0));
    }

    @Test
    public void savedColourBecomesTheTrackedColourAndMovesToTheFront() {
        // Two colours picked before, the newest first.
        RuntimeEnvironment.getApplication().getSharedPreferences("myBowlerPrefFile", 0).edit().putString("RED", "10,20,").putString("GREEN", "11,21,").putString("BLUE", "12,22,").putInt("COUNT", 2).commit();
        // The saved lists end each value with a comma and hold the newest colour first, so row 0
        // is 10, 11, 12 and row 1 is 20, 21, 22, with COUNT giving the number of entries.
        startMainScreen();
        Dialog dialog = openColorDialog();
        // Picking the older row sets 20, 21, 22 as the tracked colour, moves it to the front of
        // the list and pushes 10, 11, 12 down to row 1.
        tapRow(dialog, R.id.list1, 1);
        assertArrayEquals(new int[]{20, 21, 22}, trackedColour());
        ListAdapter recent = recentColours();
        assertEquals("R20 G21 B22", recent.getItem(0));
        assertEquals("R10 G11 B12", recent.getItem(1));
    }

    @Test
    public void colourTouchedOnThePausedFrameBecomesTheTrackedColour() {
        // The first frame is grey; the second is green with an orange left half, x 0 to 31 of 64.
        Bitmap first = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        first.eraseColor(Color.GRAY);
        Bitmap second = first.copy(Bitmap.Config.ARGB_8888, true);
        second.eraseColor(Color.GREEN);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 36; y++) second.setPixel(x, y, Color.rgb(255, 128, 0));
        // Frames are 33333 us apart, so position 33333 shows the second frame, with its orange and
        // green halves.
        StandInVideo.write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "com.welmerix.Bowler/Vids/clip.mp4"), 33333, first, second);
        startMainScreen();
        MovieDecoder.setCurrentPosition(33333); // paused on the second frame

        openColorDialog().findViewById(R.id.button1).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        PickColorActivity picker = Robolectric.buildActivity(PickColorActivity.class, started).setup().get();
        View frame = picker.findViewById(R.id.pick_frame);
        // A quarter of the way across and halfway down falls in the orange left half of the second
        // frame.
        float x = frame.getWidth() / 4f, y = frame.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point must record one colour, which the second recent row,
        // still R0 G0 B0, confirms.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(picker.isFinishing());
        assertArrayEquals(new int[]{255, 128, 0}, trackedColour());
        ListAdapter recent = recentColours();
        assertEquals("R255 G128 B0", recent.getItem(0));
        assertEquals("R0 G0 B0", recent.getItem(1)); // taken once, not once per touch event

        // A lift off the picture takes the frame's nearest pixel: past its top right, green.
        MovieDecoder.setCurrentPosition(33333);
        // The position is set back and the picker is rebuilt from the same intent, so it again
        // shows the second frame.
        picker = Robolectric.buildActivity(PickColorActivity.class, started).setup().get();
        frame = picker.findViewById(R.id.pick_frame);
        // The point is past the right edge and 20 px above the top, so the nearest pixel is the
        // top-right one, in the green half.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, frame.getWidth() + 50, -20, 0));
        assertArrayEquals(new int[]{0, 255, 0}, trackedColour());
    }
}
