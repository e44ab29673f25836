/*
 * Checks ball speed end to end and in parts. findSpeed writes a short video, drives the main
 * screen through picking a colour, setting the slowest rate, playing, pausing and finding the
 * speed, then returns the speed dialog, whose labels, buttons and saved images the first tests
 * check. The calibration test sets the scale on CalibrateActivity before calling findSpeed. The
 * other tests call FrameGrabber and BallTracker directly on small frames and read the tracker's
 * static patch tables and speeds. setUp clears that static state, the scale and the decoder's
 * frame count, because they carry over from one test to the next.
 */
package com.welmerix.Bowler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.Arrays;

import standin.StandInDecoder;
import standin.StandInVideo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class BallSpeedTest {
    /**
     * BALL is the colour that saveBallColor stores; CRICKET_BALL is the colour of the cricket ball
     * preset.
     */
    static final int BALL = Color.rgb(214, 242, 131), CRICKET_BALL = Color.rgb(100, 20, 20);
    final File appDir = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), "com.welmerix.Bowler");

    @Before
    public void setUp() {
        BallTracker.resetState();
        SpeedLimits.scale = SpeedLimits.defaultCalibration;
        MovieDecoder.resetFramesDecoded();
        // trackXY holds, for each image, one {x, y, size} entry per patch; every entry is zeroed
        // so no patch from an earlier test is read.
        for (int[][] image : BallTracker.trackXY) for (int[] p : image) Arrays.fill(p, 0);
    }

    /** A w x h frame on a grass background with colour-filled squares: {x, y, size, colour}... */
    static Bitmap frame(int w, int h, int[]... squares) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The grass colour is far from both ball colours, so only the drawn squares can become
        // patches.
        c.drawColor(Color.rgb(40, 90, 40));
        Paint p = new Paint();
        for (int[] s : squares) {
            p.setColor(s[3]);
            // Each square is s[2] pixels on a side, drawn from its top-left corner (s[0], s[1]).
            c.drawRect(s[0], s[1], s[0] + s[2], s[1] + s[2], p);
        }
        return b;
    }

    static void saveBallColor(Context ctx) {
        // One saved colour, 214, 242, 131, which is BALL, stored as comma-ended lists with COUNT
        // 1, the format the main screen's recent list reads.
        ctx.getSharedPreferences("myBowlerPrefFile", 0).edit().putString("RED", "214,")
                .putString("GREEN", "242,").putString("BLUE", "131,").putInt("COUNT", 1).commit();
    }

    /**
     * Records a 64x36 video, intervalUs a frame, with a 2x2 ball of colour moving dx pixels a frame
     * from the left edge at the first frame that tracking can start from; then on the main screen
     * picks the cricket ball colour, plays, pauses, finds the speed and returns the speed dialog.
     * The tracker's frames are 640x360, ten times the video's.
     */
    Dialog findSpeed(int intervalUs, int dx, int colour) throws Exception {
        // Integer division sets the ball's first frame: 1000 us gives 2 + 33 = 35, and 4000 us
        // gives 2 + 8 = 10. Earlier frames put the ball at a negative x, off the left edge.
        int first = 2 + 33000 / intervalUs;
        // Enough frames for the ball to cross the 64-px width plus four more; for dx 1 at 1000 us
        // that is 35 + 64 + 4 = 103.
        Bitmap[] frames = new Bitmap[first + 64 / dx + 4];
        for (int i = 0; i < frames.length; i++) frames[i] = frame(64, 36, new int[]{dx * (i - first), 17, 2, colour});
        StandInVideo.write(new File(appDir, "Vids/bowl.mp4"), intervalUs, frames);
        PlayMovieSurfaceActivity activity = Robolectric.buildActivity(PlayMovieSurfaceActivity.class).setup().get();
        SurfaceView surfaceView = activity.findViewById(R.id.playMovie_surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        // Calling each registered surfaceCreated gives the main screen the surface it draws the
        // video on.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        activity.findViewById(R.id.colorpicker).performClick();
        // Row 2 of the preset list is the cricket ball.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list2)).performItemClick(2);
        View rate = activity.findViewById(R.id.seekBar2);   // slowest rate: a tenth of real time
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Touching at x 0 puts the rate bar at its left end.
            rate.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, rate.getHeight() / 2f, 0));
        }
        activity.findViewById(R.id.play_stop_button).performClick();
        // Waits up to about 3 s for at least one decoded frame, so pausing leaves a real position
        // for the speed run to start from.
        for (int i = 0; i < 3000 && MovieDecoder.getFramesDecoded() == 0; i++) Thread.sleep(1);
        activity.findViewById(R.id.play_stop_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.findspeed).performClick();
        // Idling lets the speed result post its dialog before the test reads the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static String label(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void findSpeedShowsTheSpeedOfTheBallAndSavesTheSpeedImage() throws Exception {
        Dialog dialog = findSpeed(1000, 1, CRICKET_BALL);
        // 10 px in 1000 us at 289.5 px/m for 1280 px, so 579 px/m for 640 px; m/s to mph
        double mph = 10 / 0.001 / (SpeedLimits.defaultCalibration * 1280 / 640) * 3600 / 1609.344;
        Context ctx = RuntimeEnvironment.getApplication();
        // Worked example: 10 px per 0.001 s is 10000 px/s; divided by 579 px/m that is 17.27 m/s,
        // or 38.6 mph, so the label shows 38.
        assertEquals(ctx.getString(R.string.speedLable, (int) mph), label(dialog, R.id.TextView_ballSpeed));
        assertEquals(ctx.getString(R.string.speedLable_u, (int) mph), label(dialog, R.id.tv_u));
        // The ball's y stays at 17 in every frame, so the vertical speed is 0.
        assertEquals(ctx.getString(R.string.speedLable_v, 0), label(dialog, R.id.tv_v));
        for (int id : new int[]{R.id.TextView_ballSpeed, R.id.tv_u, R.id.tv_v, R.id.button1, R.id.button2, R.id.btn_pro}) {
            assertTrue("shown beside the speed image", dialog.findViewById(id).getHeight() > 0);
        }
        // The speed run leaves frame-22.png in Images and exactly one file in Speed.
        assertTrue(new File(appDir, "Images/frame-22.png").exists());
        assertEquals(1, new File(appDir, "Speed").list().length);

        // The dialog's buttons start their screens from the main screen, so their intents are
        // looked for there.
        Activity main = PlayMovieSurfaceActivity.currentActivity;
        dialog.findViewById(R.id.btn_pro).performClick();
        // The pro button opens the store page; button2 then opens ShowSpeedImageActivity, which
        // must show an image.
        assertEquals("market://details?id=com.welmerix.Ballspeedpro",
                shadowOf(main).getNextStartedActivity().getData().toString());
        dialog.findViewById(R.id.button2).performClick();
        Intent image = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowSpeedImageActivity.class.getName(), image.getComponent().getClassName());
        ShowSpeedImageActivity screen = Robolectric.buildActivity(ShowSpeedImageActivity.class, image).setup().get();
        assertTrue(((ImageView) screen.findViewById(R.id.imageView)).getDrawable() != null);
    }

    @Test
    public void aCalibrationFromAVideoSetsTheScaleOfTheSpeed() throws Exception {
        CalibrateActivity calibrate = Robolectric.buildActivity(CalibrateActivity.class).setup().get();
        for (int line : new int[]{R.id.line1, R.id.line2}) {
            calibrate.findViewById(line).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, line == R.id.line1 ? 0 : 600, 0));
        }
        // The calibrate button opens a height dialog, and its button1 confirms the default height.
        calibrate.findViewById(R.id.btn2_calib).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // Lines 600 px apart for the dialog's 5 ft 9 in, for 1280 px, so twice that for 640 px
        double mph = 10 / 0.001 / (600 / 1.7526 * 1280 / 640) * 3600 / 1609.344;
        // Worked example: 600 / 1.7526 is 342.3 px/m, doubled to 684.7 for 640 px; 10000 px/s is
        // then 14.6 m/s, or 32.7 mph, so the label shows 32.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.speedLable, (int) mph),
                label(findSpeed(1000, 1, CRICKET_BALL), R.id.TextView_ballSpeed));
    }

    @Test
    public void aBallAboveTheFreeLimitShowsTheFreeVersionLabels() throws Exception {
        Dialog dialog = findSpeed(4000, 6, CRICKET_BALL);   // 60 px in 4 ms: about 58 mph
        Context ctx = RuntimeEnvironment.getApplication();
        // Above freeSpeedLimit the label shows the limit rather than the measured speed, and the u
        // label carries no number.
        assertEquals(ctx.getString(R.string.speedLable_1, (int) SpeedLimits.freeSpeedLimit),
                label(dialog, R.id.TextView_ballSpeed));
        assertEquals(ctx.getString(R.string.speedLable_u1), label(dialog, R.id.tv_u));
    }

    @Test
    public void aVideoWithoutBallColouredPixelsShowsTheZeroLabels() throws Exception {
        // No pixel is close to the cricket ball colour, so no speed is found and the zero label is
        // shown.
        Dialog dialog = findSpeed(4000, 6, Color.BLUE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.speedLable_0),
                label(dialog, R.id.TextView_ballSpeed));
    }

    /** Runs BallTracker from time 0 over frames 1000 us apart, search radius 1.5 x 20 px. */
    void track(Bitmap... frames) {
        // Two sampled frames by default, enough to pair the ball once.
        track(2, frames);
    }

    /** The same, sampling nTracks frames. */
    void track(int nTracks, Bitmap... frames) {
        Context ctx = RuntimeEnvironment.getApplication();
        // The ball colour is saved before the tracker is built, so that tracking looks for BALL.
        saveBallColor(ctx);
        File video = StandInVideo.write(new File(appDir, "Vids/t.mp4"), 1000, frames);
        BallTracker tracker = new BallTracker(ctx, video, 0, 100, nTracks, 64, 32, 20);
        // An empty callback, since no screen is waiting for the result.
        tracker.callback = () -> { };
        // The assertions follow right after this call, so the tracking must already be done when
        // enter returns.
        tracker.enter();
    }

    @Test
    public void saveFrameGroupsBallColouredPixelsIntoPatchesInScanOrder() {
        // The colour is set directly because this test builds no BallTracker.
        BallTracker.ballRGBcolor = new int[]{214, 242, 131};
        FrameGrabber grabber = new FrameGrabber(40, 20);
        // Four squares: one near the ball colour in the top row, two in BALL, and one red square
        // that must not become a patch.
        StandInDecoder.deliverYuv(grabber.getSurface(), frame(40, 20,
                new int[]{30, 0, 2, Color.rgb(230, 225, 150)},   // near the ball colour
                new int[]{2, 2, 4, BALL}, new int[]{20, 10, 4, BALL},
                new int[]{10, 14, 4, Color.RED}));
        grabber.awaitFrame();
        grabber.applyTexture(true);
        // Image number 2 sends the patches into trackXY[2] and numPatchImageTwo.
        BallTracker.imageNum = 2;
        File png = new File(appDir, "Images/g.png");
        png.getParentFile().mkdirs();
        grabber.saveFrame(png.toString());
        grabber.release();
        // Patch entries start at index 1, in scan order from the top row down, so the near-colour
        // square found at y 0 comes first.
        assertEquals(3, BallTracker.numPatchImageTwo);
        assertArrayEquals(new int[]{122, 2, 4}, BallTracker.trackXY[2][1]);
        assertArrayEquals(new int[]{56, 56, 16}, BallTracker.trackXY[2][2]);
        assertArrayEquals(new int[]{344, 184, 16}, BallTracker.trackXY[2][3]);
        Bitmap saved = BitmapFactory.decodeFile(png.toString());
        // (11, 15) lies inside the red square (x 10 to 13, y 14 to 17). A vertically flipped save
        // would put grass there.
        int upright = saved.getPixel(11, 15);   // the red square, not flipped
        assertTrue(Color.red(upright) > 200 && Color.green(upright) < 40);
    }

    @Test
    public void trackerPairsTheMovingBallNotAStillBallColouredObjectScannedBeforeIt() {
        // The still square sits at the top of both frames, so it is scanned before the ball.
        // Pairing must still choose the ball, which moves 12 px.
        int[] sign = {50, 0, 4, BALL};
        track(frame(64, 32, new int[]{10, 24, 4, BALL}, sign), frame(64, 32, new int[]{22, 24, 4, BALL}, sign),
                frame(64, 32), frame(64, 32));
        assertEquals(2, BallTracker.totalPatches);
        assertEquals(11, BallTracker.getFirstBallX());
        assertEquals(23, BallTracker.getSecondBallX());
        // 12 px (11 to 23) in one 1000-us frame interval gives 12000.
        assertEquals(12000, BallTracker.getSpeedX());
        assertEquals(0, BallTracker.getSpeedY());
    }

    @Test
    public void trackerPairsTheBallWhenTheSecondFrameHasMorePatches() {
        // The second frame has an extra patch below the ball, so it has more patches than the
        // first, and the ball is still paired.
        track(frame(64, 32, new int[]{10, 4, 4, BALL}),
                frame(64, 32, new int[]{22, 4, 4, BALL}, new int[]{50, 24, 4, BALL}), frame(64, 32), frame(64, 32));
        assertEquals(2, BallTracker.numPatchImageTwo);
        assertEquals(12000, BallTracker.getSpeedX());
    }

    @Test
    public void trackerSamplesThreeFramesOrOne() {
        Bitmap[] frames = {frame(64, 32, new int[]{10, 4, 4, BALL}), frame(64, 32, new int[]{22, 4, 4, BALL}),
                frame(64, 32), frame(64, 32), frame(64, 32), frame(64, 32)};
        // With three sampled frames the third is empty, and the speed still comes from the first
        // pair.
        track(3, frames);   // the ball has left the third frame
        assertEquals(12000, BallTracker.getSpeedX());
        track(1, frames);
        // With one sampled frame only the first image's patch is counted.
        assertEquals(1, BallTracker.totalPatches);
    }

    @Test
    public void trackerLeavesABallBeyondTheSearchRadiusUnpaired() {
        // A 38-px jump is past the 1.5 x 20 = 30 px search radius, so the ball is not paired and
        // the speed stays 0.
        track(frame(64, 32, new int[]{2, 4, 4, BALL}), frame(64, 32, new int[]{40, 4, 4, BALL}),
                frame(64, 32), frame(64, 32));
        assertEquals(1, BallTracker.numPatchImageTwo);
        assertEquals(0, BallTracker.getSpeedX());
    }
}
