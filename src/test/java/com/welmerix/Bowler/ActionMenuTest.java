package com.welmerix.Bowler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInVideo;

/** The tools menu's overlay and collage on a recorded video, each shown by ShowCollageActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ActionMenuTest {
    static File appDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "com.welmerix.Bowler");
    }
    PlayMovieSurfaceActivity activity;

    /** Frame i of the recorded video is one solid colour of its own, 80 apart from the others'. */
    static int colour(int i) {
        return Color.rgb(i % 4 * 80, i / 4 % 4 * 80, i / 16 * 80);
    }

    /** The main screen on a 40-frame video at 20 fps, paused at 0.5 s. */
    static PlayMovieSurfaceActivity pausedMainScreen() {
        Bitmap[] frames = new Bitmap[40];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            frames[i].eraseColor(colour(i));
        }
        StandInVideo.write(new File(appDir(), "Vids/SPDBALL_test.mp4"), 50000, frames);
        PlayMovieSurfaceActivity.instructionsShownThisSession = true;
        PlayMovieSurfaceActivity.selectedVideoIndex = 0;
        PlayMovieSurfaceActivity activity = Robolectric.buildActivity(PlayMovieSurfaceActivity.class).setup().get();
        // The position the main screen keeps when paused (playing and pausing are its own job).
        activity.currentPosition = 500000;
        // onCreate's permission request is not a screen of the app.
        shadowOf(activity).getNextStartedActivity();
        return activity;
    }

    /** Opens the tools menu and clicks its entry. */
    static void clickMenu(PlayMovieSurfaceActivity activity, int entry) {
        activity.findViewById(R.id.btn_action).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        shadowOf(list).performItemClick(entry);
    }

    /** Runs the main looper until the background job has started the next screen. */
    static Intent awaitStarted(PlayMovieSurfaceActivity activity) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(20);
        }
        throw new AssertionError("no screen started");
    }

    static void assertColour(int expected, int actual, int tolerance) {
        assertTrue(Integer.toHexString(actual) + " != " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < tolerance
                        && Math.abs(Color.green(expected) - Color.green(actual)) < tolerance
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < tolerance);
    }

    /** Starts ShowCollageActivity with the intent and checks it shows a saved collage file. */
    static Bitmap shownCollage(Intent started) {
        assertEquals(ShowCollageActivity.class.getName(), started.getComponent().getClassName());
        ShowCollageActivity screen = Robolectric.buildActivity(ShowCollageActivity.class, started).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.collage_image)).getDrawable()).getBitmap();
        boolean saved = false;
        for (File file : new File(appDir(), "Collage").listFiles()) {
            saved |= BitmapFactory.decodeFile(file.toString()).sameAs(shown);
        }
        assertTrue(saved);
        return shown;
    }

    @Before
    public void setUp() {
        BallTracker.firstBallXCoord = 0;
        BallTracker.secondBallXCoord = 0;
        activity = pausedMainScreen();
    }

    @Test
    public void overlayBlendsFiveFramesAndIsShown() throws Exception {
        clickMenu(activity, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Bitmap overlay = shownCollage(awaitStarted(activity));
        // 768 x 3/5 of the 1280-wide frame's height; frames 0.3 s apart from 0.35 s: 7, 13, 19, 25,
        // 31, each later one blended at alpha 100 over the first.
        assertEquals(768, overlay.getWidth());
        double a = 100 / 255.0;
        double[] c = {Color.red(colour(7)), Color.green(colour(7)), Color.blue(colour(7))};
        for (int f = 13; f <= 31; f += 6) {
            c[0] = Color.red(colour(f)) * a + c[0] * (1 - a);
            c[1] = Color.green(colour(f)) * a + c[1] * (1 - a);
            c[2] = Color.blue(colour(f)) * a + c[2] * (1 - a);
        }
        assertColour(Color.rgb((int) Math.round(c[0]), (int) Math.round(c[1]), (int) Math.round(c[2])),
                overlay.getPixel(384, overlay.getHeight() / 2), 8);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void collageLaysTenConsecutiveFramesAroundTheBallAndIsShownAfterAnOverlay() throws Exception {
        // An overlay of the same minute has the longer name, so it is listed before the collage.
        clickMenu(activity, 0);
        awaitStarted(activity);
        // The speed run's result, as BallTracker leaves it: the ball moved right from x 640 of
        // the 1280-wide tracked frame.
        BallTracker.firstBallXCoord = 640;
        BallTracker.secondBallXCoord = 700;
        BallTracker.w = 1280;
        clickMenu(activity, 1);
        Bitmap collage = shownCollage(awaitStarted(activity));
        // Frames from 0.5 s - 166600 us: the video's frames 7..16, left to right, 168 px each.
        for (int i = 0; i < 10; i++) {
            assertColour(colour(7 + i), BitmapFactory.decodeFile(
                    new File(appDir(), String.format("Images/frame-%02d.JPEG", i + 1)).toString()).getPixel(320, 100), 8);
            assertColour(colour(7 + i), collage.getPixel(168 * i + 84, 100), 8);
        }
    }

    @Test
    public void collageBeforeAnySpeedOnlyShowsTheToast() throws Exception {
        clickMenu(activity, 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The Collage depends on the location"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!new File(appDir(), "Images/frame-01.JPEG").exists());
    }
}
