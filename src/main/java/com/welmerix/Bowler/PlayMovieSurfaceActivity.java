/*
 * Plays a recorded bowling video on a SurfaceView in a landscape activity. The user can pan and
 * pinch-zoom the picture, step frame by frame, seek, change speed and calibrate a distance, and
 * can start background jobs on the selected file: ball speed tracking, collages, overlays and
 * action replays. Playback runs through a DecoderThread around a MovieDecoder, whose static
 * position, pause position and frame flags are shared by the seek bars, step buttons and job
 * setup. Jobs get this activity as listener or callback, and refresh() chooses the follow-up from
 * collageMode, overlayMode and speedMode, which each launcher here sets or clears before starting.
 * All media lives under the public Pictures folder in a directory named after the package, with
 * Vids, Thumbnails, Collage, Replay, Speed and Images subfolders. onCreate builds the controls
 * once; onResume rebinds them and starts a 300 ms position-update task, which onPause cancels.
 */
package com.welmerix.Bowler;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Interface components to play a movie file.
 */
public class PlayMovieSurfaceActivity extends Activity
        implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        SurfaceHolder.Callback,
        View.OnClickListener,
        View.OnTouchListener,
        AdapterView.OnItemSelectedListener,
        NumberPicker.OnValueChangeListener,
        SeekBar.OnSeekBarChangeListener,
        PlaybackListener,
        Refreshable {

    /**
     * The permission request code.
     */
    static int permissionRequestCode = 1;

    /**
     * The previous button.
     */
    Button prevButton;

    /**
     * The next button.
     */
    Button nextButton;

    /**
     * The surface view.
     */
    private SurfaceView mSurfaceView;

    /**
     * The video thumbnail adapter.
     */
    VideoThumbnailAdapter videoListAdapter;

    /**
     * The start 'touch mode' border.
     */
    ViewGroup.MarginLayoutParams touchStartMargin;

    /**
     * The current border.
     */
    ViewGroup.MarginLayoutParams currentMargin;

    /**
     * The video files.
     */
    String[] videoFiles;

    /**
     * The max length of movie in seconds.
     */
    double movieLengthSec;

    /**
     * The playing flag.
     */
    private boolean mPlaying;

    /**
     * The playbackcontroller thread based on DecoderThread class.
     */
    private DecoderThread mPlaybackController;

    /**
     * The video directory.
     */
    File videoDir;

    /**
     * The thumbnail directory.
     */
    File thumbnailDir;

    /**
     * The main video timeline/progress bar.
     */
    SeekBar seekBar;

    /**
     * The video speed control bar.
     */
    private SeekBar speedSeekBar;

    /**
     * The ball's x, y coordinates.
     */
    double ballX = 0, ballY = 0;

    /**
     * The calibration start and end points on screen.
     */
    private double calibStartX = 0.0;
    double calibStartY = 0.0;
    private double calibEndX = 0.0;
    double calibEndY = 0.0;

    /**
     * The calibration deltas and their length in pixels.
     */
    private double deltaX = 0.0;
    private double deltaY = 0.0;
    /**
     * Set by calibrate() to the Euclidean length of the calibration line; calibrationScale is this
     * value divided by calibMeters.
     */
    private double in_pixels = 0.0;

    /**
     * The calibration distance in meters.
     */
    private double calibMeters = 0.0;

    /**
     * The lateral, vertical and total ball speed in mph.
     */
    double lateralSpeed_mph = 0.0;
    /**
     * Within this class these are only read: the speed dialog truncates them to whole mph, and
     * saveSpeedImage prints ballSpeed_mph with one decimal.
     */
    double verticalSpeed_mph = 0.0;
    double ballSpeed_mph = 0.0;

    /**
     * The seek bar starting progress value.
     */
    private int mSeekStartProgress;

    /**
     * The screen dimensions.
     */
    int screenWidth;

    /**
     * The screen height.
     */
    int screenHeight;

    /**
     * The file uri for the recorded video
     */
    private Uri fileUri;

    /**
     * The progress dialog shown while a long running job is processing.
     */
    ProgressDialog pDialog;

    /**
     * The feet picker.
     */
    private NumberPicker mFeetPicker;

    /**
     * The inches picker.
     */
    private NumberPicker mInchesPicker;

    /**
     * The popup holding the control layout.
     */
    PopupWindow mControlPopup;

    /**
     * The speed label button.
     */
    Button speedLabelButton;

    /**
     * The record button.
     */
    Button recordButton;

    /**
     * The loop button.
     */
    Button loopButton;

    /**
     * The video list button.
     */
    Button btnList;

    /**
     * The share button.
     */
    Button btnShare_off;

    /**
     * The action menu button.
     */
    Button btnAction;

    /**
     * The start point.
     */
    PointF start = new PointF();

    /**
     * Set true in surfaceCreated and false in surfaceDestroyed. Playback starts, and the play,
     * previous and next buttons are enabled, only while it is true.
     */
    static boolean surfaceReady = false;
    /**
     * Current ball color, loaded by loadBallColors with a fallback of (214, 242, 131) when all
     * three are zero; it tints the color button.
     */
    static int ballRed = 0;
    static int ballGreen = 0;
    static int ballBlue = 0;

    /**
     * The recently picked ball colors.
     */
    static int[] savedReds = new int[10];
    /**
     * Index 0 holds the most recent pick. saveBallColors writes ten entries and shifts the older
     * ones up by one.
     */
    static int[] savedGreens = new int[10];
    static int[] savedBlues = new int[10];

    /**
     * Last position read from MovieDecoder, in the unit that onStopTrackingTouch fills with
     * microseconds. createActionVideo treats 0 as nothing chosen yet, and the action menu and
     * replay export take their windows around it.
     */
    int currentPosition;
    /**
     * Static copy of the position taken in stepBy or on pause. The find-speed job starts the ball
     * tracker 33000 past it.
     */
    private static int playbackPosition = 66667;

    /**
     * The scale factor from screen pixels to meters.
     */
    static double calibrationScale = 1.0;

    /**
     * Set in onCreate; used as the context for toasts and for the permission rationale check.
     */
    public static Activity currentActivity;
    public static VideoCaptureActivity captureActivity;

    /**
     * Calibration distance in feet and inches. onValueChange reads both pickers into these and
     * converts them to calibMeters.
     */
    private static int feetDistance = 5;
    private static int inchesDistance = 8;


    /**
     * The ball color button.
     */
    Button colorButton;

    Button findSpeedButton;
    LinearLayout controlLayout;
    Button playStopButton;
    TextView infoLabel;
    /**
     * buildControls looks up the views and builds the label layout only while this is false;
     * onResume and resetAfterCapture set it back to false.
     */
    private boolean buttonsBuilt = false;
    Button crosshairButton;
    /**
     * Time in ms of the last stepBy. nextFrame and prevFrame ignore presses within 500 ms of it.
     */
    private long lastSeekTime = 0;

    /**
     * Static loop setting. It is given to each new DecoderThread and pushed to MovieDecoder
     * whenever the loop button toggles it.
     */
    private static boolean loopEnabled = false;
    /**
     * Alpha for the playback buttons, applied by updateButtonAlpha. It starts faint at 0.2 and
     * becomes 1 after any click or a capture result.
     */
    private static float controlAlpha = .2f;
    /**
     * Preset ball names, matched by index with colorRed, colorGreen and colorBlue below.
     */
    String[] mNameList = new String[]{"Tennis Ball", "Old Tennis Ball", "Cricket Ball"
    };
    /**
     * Rows of the replay quality dialog opened by showReplayQualityDialog.
     */
    String[] replayQualityNames = new String[]{"320x180 Free", "480x270 Buy", "640x360 Buy", "960x540 Buy", "1280x720 Buy"
    };
    /**
     * Rows of the per-file dialog built by showFileActions.
     */
    String[] actionMenuNames = new String[]{"Open This", "Share This", "Delete This", "Delete All"
    };
    /**
     * Rows of the dialog opened by showActionMenu; clicks go to an OverlayMenuListener.
     */
    String[] mainMenuNames = new String[]{"Create Action Overlay", "Create Action Collage", "Create Slo-Mo Action Video", "View Saved Overlay", "View Saved Slo-Mo Videos"
    };
    /**
     * Preset RGB components. Entry i of each array together with mNameList[i] forms one preset;
     * for example, index 0 is (214, 242, 131), which is also the fallback ball color in
     * loadBallColors.
     */
    final int[] colorRed = new int[]{214, 137, 100
    };
    final int[] colorGreen = new int[]{242, 162, 20
    };
    final int[] colorBlue = new int[]{131, 29, 20
    };
    /**
     * A single thread runs the position updater, and onDestroy shuts it down. Until then, each
     * awaitTermination call here returns only after its full timeout, so those calls act as fixed
     * pauses on the calling thread.
     */
    private final ScheduledExecutorService scheduler
            = Executors.newScheduledThreadPool(1);
    /**
     * Repeating ProgressUpdater task from startPositionUpdates; onPause cancels it.
     */
    ScheduledFuture scheduledTask;

    /**
     * The frame sampler.
     */
    FrameSampler frameSampler = null;

    /**
     * The frame sampler for bigger interval between frames decoding.
     */
    LongFrameSampler longFrameSampler = null;

    /**
     * The ball speed detector.
     */
    BallTracker ballTracker = null;


    /**
     * Whether the play instructions should be shown.
     */

    public boolean showInstructions = true;
    /**
     * Static, so it lasts across activity instances. showStartupHints shows the instructions only
     * while it is false and showInstructions is true.
     */
    static boolean instructionsShownThisSession = false;
    /**
     * Mode flags read by refresh() and showProgressDialog. The find-speed launcher sets speedMode
     * and clears the others; createActionVideo clears all three.
     */
    static boolean collageMode = false;
    static boolean overlayMode = false;
    static boolean speedMode = false;

    /**
     * The current playback rate.
     */
    private long mRate = 10;


    /**
     * Stops the video from playing.  Used by various pieces when they need the video to
     * stop.
     */
    private void stopPlayer() {
        // Asks the controller thread to stop and blocks until it finishes, so the caller can build
        // a new decoder on the same surface afterwards. The reference is set to null only in
        // onPlaybackFinished, not here.
        if (mPlaybackController != null) {
            mPlaybackController.stopPlayback();
            mPlaybackController.awaitFinished();
        }
    }

    /**
     * Updates the controls for playback.
     */
    final void updateControls() {
        // Looks the buttons up again on each call. The play button shows the pause image while
        // mPlaying is true, and all three buttons are enabled only while the surface exists.
        Button btnPlay = (Button) findViewById(R.id.play_stop_button);
        prevButton = (Button) findViewById(R.id.btn_prev);
        nextButton = (Button) findViewById(R.id.btn_next);
        if (mPlaying) {
            btnPlay.setBackgroundResource(R.drawable.btn_pause);
        } else {
            btnPlay.setBackgroundResource(R.drawable.btn_play);
        }
        btnPlay.setEnabled(surfaceReady);
        prevButton.setEnabled(surfaceReady);
        nextButton.setEnabled(surfaceReady);
    }

    /**
     * Get the distance between two points.
     *
     * @param x1 the x1
     * @param y1 the y1
     * @param x2 the x2
     * @param y2 the y2
     * @return the distance
     */
    private float getDistance(float x1, float y1, float x2, float y2) {
        // Euclidean distance between two points; for example, (0,0) and (3,4) give 5.
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Do touch mode handling.
     *
     * @param v     a View object
     * @param event MotionEvent that triggered this call
     */
    private void saveStartTouch(View v, MotionEvent event) {
        // Raw screen coordinates keep the pan offset in onTouch correct while the view itself
        // moves under the finger.
        start.set(event.getRawX(), event.getRawY()); // start touch mode
        // The copy constructor snapshots the margins, so later edits to the live params do not
        // change the saved start.
        touchStartMargin = new ViewGroup.MarginLayoutParams((MarginLayoutParams) mSurfaceView.getLayoutParams());
        // Width and height come from the laid-out view, because the params may hold MATCH_PARENT
        // or WRAP_CONTENT codes instead of pixels.
        touchStartMargin.width = mSurfaceView.getWidth();
        touchStartMargin.height = mSurfaceView.getHeight();
    }

    /**
     * Gets the midpoint and saves start touch then touchmode
     */
    private void saveZoomTouch(View v, MotionEvent event) {
        // Midpoint of the two pointers in view-relative coordinates (getX). applyZoom keeps this
        // point fixed on screen while scaling.
        pt_midpoint.set((event.getX(0) + event.getX(1)) / 2,
                (event.getY(0) + event.getY(1)) / 2);
        touchStartMargin = new ViewGroup.MarginLayoutParams((MarginLayoutParams) mSurfaceView.getLayoutParams());
        touchStartMargin.width = mSurfaceView.getWidth();
        touchStartMargin.height = mSurfaceView.getHeight();
    }

    /**
     * PointF pt_midpoint is the middle point of two finger
     */
    PointF pt_midpoint = new PointF();

    /**
     * float oldDist: keep the old value of distance between two finger
     */
    float oldDist = 1f;

    /**
     * Create an output file uri.
     *
     * @param type output file type
     * @return the uri
     */
    private Uri getOutputUri(int type) {
        // Wraps the file from getOutputMediaFile as a file URI. recordVideo passes type 2, the
        // only type that yields a file.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Creates a timestamped video file name in the Vids directory and returns
     * the corresponding file. Returns null unless type is 2 or if the directory
     * can't be created.
     *
     * @param type output file type
     * @return the output media file
     */
    private File getOutputMediaFile(int type) {
        File mediaFile = null;

        // Rebuilds videoDir as Pictures/<package name>/Vids, replacing whatever it held; the path
        // matches onCreate and refreshVideoList.
        videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getClass().getPackage().getName());
        videoDir = new File(videoDir, "Vids");

        // Create the storage directory if it does not exist
        if (!videoDir.exists()) {
            if (!videoDir.mkdirs()) {
                Log.d("VIDEO", "Failed to create directory SpeedGunVideos.");
                return null;
            }
        }

        // Create a media file name
        Date d = new Date();
        // The stamp has minute resolution, so two recordings started in the same minute get the
        // same file name.
        String timeStamp = new SimpleDateFormat("yyMMdd_HHmm").format(d
                .getTime());
        if (type == 2) {
            mediaFile = new File(videoDir.getPath() + File.separator
                    + "SPDBALL_" + timeStamp + ".mp4");
            // Also resets and restyles both seek bars as a side effect of naming the file.
            initSeekBars();
        }

        return mediaFile;
    }

    /**
     * Shows the action popup menu dialog.
     */
    public void showActionMenu() {
        // Titled with the selected file's name. Both samplers are constructed before the dialog
        // opens, and the menu listener receives the dialog.
        final Dialog actionDialog = new Dialog(this);
        String titlestring = videoFiles[selectedVideoIndex];
        actionDialog.setTitle(titlestring);
        actionDialog.setContentView(R.layout.popup_file_delete);

        // set values for custom dialog components - text, image and button
        ListView lv = (ListView) actionDialog.findViewById(R.id.list);
        lv.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, mainMenuNames));
        // Height of a 1280-wide frame at the screen's aspect ratio; for example, 1920x1080 gives
        // 1280 / 1.777 = 720.
        int scaledheight = (int) (1280 / ((double) screenWidth / screenHeight));
        // Starts 166600 before the current position, with 10 as the next argument and a frame of
        // 640 by half the scaled height (640x360 when the scaled height is 720).
        frameSampler = new FrameSampler(getBaseContext(), new File(videoDir,
                videoFiles[selectedVideoIndex]),
                (currentPosition - 166600), 10, 640, scaledheight / 2);
        frameSampler.listener = this;

        // Starts 150000 before the current position and spans 8 * 37500 = 300000, with 5 as the
        // next argument. The frame is 768 by three fifths of the scaled height (768x432 when that
        // height is 720).
        longFrameSampler = new LongFrameSampler(getBaseContext(), new File(
                videoDir, videoFiles[selectedVideoIndex]),
                (currentPosition - 150000), 8 * 37500, 5, 768,
                (scaledheight * 3) / 5);
        longFrameSampler.listener = this;
        lv.setOnItemClickListener(new OverlayMenuListener(this, actionDialog));
        actionDialog.show();
    }

    /**
     * Show the saved collages.
     */
    public void openCollages() {
        // Leaves videoDir pointing at the package folder rather than Vids, until a method that
        // appends Vids runs again.
        videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getClass().getPackage().getName());
        File collageDir = new File(videoDir, "Collage");
        if (collageDir.isDirectory()) {
            // A Collage folder that exists but is empty gets the same toast as a missing one.
            if (collageDir.listFiles().length > 0)
                startActivity(new Intent(getApplicationContext(), GridViewActivity.class));
            else
                Toast.makeText(PlayMovieSurfaceActivity.currentActivity, "No Collage Images to show", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(PlayMovieSurfaceActivity.currentActivity, "No Collage Images to show", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows saved replays.
     */
    public void openReplays() {
        // Like openCollages: resets videoDir to the package folder and shows the toast for a
        // missing or empty Replay folder.
        videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getClass().getPackage().getName());
        File replayDir = new File(videoDir, "Replay");
        if (replayDir.isDirectory()) {
            if (replayDir.listFiles().length > 0)
                startActivity(new Intent(getApplicationContext(), VideoViewActivity.class));
            else
                Toast.makeText(PlayMovieSurfaceActivity.currentActivity, "No action videos to show", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(PlayMovieSurfaceActivity.currentActivity, "No action videos to show", Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates an action video.
     */
    public void createActionVideo() {
        // Nothing happens until the movie has been played or stepped away from position 0, and
        // only when videos exist; with none, a toast says so.
        if ((currentPosition == 0) || (videoFiles.length <= 0)) {
            if (videoFiles.length <= 0)
                Toast.makeText(PlayMovieSurfaceActivity.currentActivity, "No videos to create action video", Toast.LENGTH_SHORT).show();
        } else {
            // Clearing all three modes makes refresh() take the replay branch: dismiss the
            // progress dialog and open VideoViewActivity.
            collageMode = false;
            overlayMode = false;
            speedMode = false;
            showReplayQualityDialog();
        }
    }

    /**
     * Called when a background job has finished.
     */
    @Override
    public void refresh() {

        // CollageCompletionTask is handed to runOnUiThread on every call. The branch below then
        // runs on the calling thread: nothing more in collage mode, onCollageReady in overlay
        // mode, nothing in speed mode, and the replay viewer when no mode is set.
        runOnUiThread(new CollageCompletionTask(this));
        if (!collageMode) {
            if (overlayMode)
                onCollageReady();
            else if (!speedMode) {
                pDialog.dismiss();
                startActivity(new Intent(getApplicationContext(), VideoViewActivity.class));
            }
        }
    }

    /**
     * Apply zoom.
     *
     * @param newDist the new dist
     */
    public void applyZoom(float newDist) {
        ResizeHandle edge = ResizeHandle.NONE;
        currentMargin = (MarginLayoutParams) mSurfaceView.getLayoutParams();
        // Scale is measured against the finger spread at ACTION_POINTER_DOWN and applied to the
        // width saved then, so each move recomputes from the start instead of compounding.
        float scale = newDist / oldDist;
        int w = screenWidth;
        int h = screenHeight;
        float newW = scale * touchStartMargin.width;
        // Height follows the screen's aspect ratio, not the video's.
        float newH = h * newW / w;
        if (newW < w || newW > w * 10) {
            // the video can't be narrower than the screen or wider than 10x the screen
            return;
        }
        currentMargin.width = (int) newW;
        currentMargin.height = (int) newH;
        // ml and mt are the midpoint's screen position (its offset in the view plus the start
        // margin); mr and mb are the screen space to its right and below it.
        float ml = pt_midpoint.x + touchStartMargin.leftMargin;
        float mr = w - ml;
        float mt = pt_midpoint.y + touchStartMargin.topMargin;
        float mb = h - mt;
        // pin the video to the edges it would otherwise pull away from
        if (pt_midpoint.x * scale <= ml)
            edge = ResizeHandle.LEFT;
        else if (
                ((touchStartMargin.width - pt_midpoint.x) * scale <= mr)) {
            // Left wins when the computed left margin ml - x*scale would be zero or more. Right
            // wins when the scaled part to the right of the midpoint would end at or before the
            // screen's right edge.
            edge = ResizeHandle.RIGHT;
        }
        // The same tests run vertically, and a horizontal and a vertical hit combine into a
        // corner; for example, LEFT plus TOP gives LEFT_TOP, which sets both margins to 0.
        if (pt_midpoint.y * scale <= mt)
            if (edge == ResizeHandle.LEFT)
                edge = ResizeHandle.LEFT_TOP;
            else if (edge == ResizeHandle.RIGHT)
                edge = ResizeHandle.TOP_RIGHT;
            else
                edge = ResizeHandle.TOP;
        else if ((touchStartMargin.height - pt_midpoint.y) * scale <= mb) {
            if (edge == ResizeHandle.LEFT)
                edge = ResizeHandle.LEFT_BOTTOM;
            else if (edge == ResizeHandle.RIGHT)
                edge = ResizeHandle.RIGHT_BOTTOM;
            else
                edge = ResizeHandle.BOTTOM;
        }

        // NONE keeps the midpoint fixed on screen. For example, midpoint x 300 in the view with
        // left margin -100 gives ml 200; at scale 2 the new left margin is 200 - 600 = -400, and
        // the midpoint lands at -400 + 600 = 200 again.
        switch (edge) {
            case NONE:
                currentMargin.leftMargin = (int) (ml - pt_midpoint.x * scale);
                currentMargin.topMargin = (int) (mt - pt_midpoint.y * scale);
                break;
            case LEFT:
                currentMargin.leftMargin = 0;
                currentMargin.topMargin = (int) (mt - pt_midpoint.y * scale);
                break;
            case LEFT_TOP:
                currentMargin.leftMargin = 0;
                currentMargin.topMargin = 0;

                break;
            case LEFT_BOTTOM:
                currentMargin.leftMargin = 0;
                currentMargin.topMargin = (int) (h - newH);
                break;
            case RIGHT_BOTTOM:
                currentMargin.leftMargin = (int) (w - newW);
                currentMargin.topMargin = (int) (h - newH);
                break;
            case RIGHT:
                currentMargin.leftMargin = (int) (w - newW);
                currentMargin.topMargin = (int) (mt - pt_midpoint.y * scale);
                break;
            case TOP:
                currentMargin.leftMargin = (int) (ml - pt_midpoint.x * scale);
                currentMargin.topMargin = 0;
                break;
            case TOP_RIGHT:
                currentMargin.topMargin = 0;
                currentMargin.leftMargin = (int) (w - newW);
                break;
            case BOTTOM:
                currentMargin.leftMargin = (int) (ml - pt_midpoint.x * scale);
                currentMargin.topMargin = (int) (h - newH);
                break;
            default:
                break;
        }
        // The mutated live params are set back on the view so the new size and margins take
        // effect.
        mSurfaceView.setLayoutParams(currentMargin);
    }

    /**
     * Pan by delta x delta y
     *
     * @param dx distance to pan in pixels
     * @param dy distance to pan in pixels
     */
    public void panBy(float dx, float dy) {
        // Offsets are the total drag since ACTION_DOWN and are added to the margins saved then.
        Log.d("VIDEO", "doing pan");

        ResizeHandle edge = ResizeHandle.NONE;
        ViewGroup.MarginLayoutParams newMargin = (MarginLayoutParams) mSurfaceView
                .getLayoutParams();

        if (touchStartMargin.width > screenWidth) // allow pan only if zoomed
        {
            // Example: a start left margin of -300 and dx of 350 give 50 >= 0, so LEFT applies and
            // only the vertical part of the drag moves the view.
            if ((touchStartMargin.leftMargin + dx) >= 0)
                edge = ResizeHandle.LEFT;
            else if ((touchStartMargin.leftMargin + dx + touchStartMargin.width) <= screenWidth)
                edge = ResizeHandle.RIGHT;
            if ((touchStartMargin.topMargin + dy) >= 0)
                if (edge == ResizeHandle.LEFT)
                    edge = ResizeHandle.LEFT_TOP;
                else if (edge == ResizeHandle.RIGHT)
                    edge = ResizeHandle.TOP_RIGHT;
                else
                    edge = ResizeHandle.TOP;
            else if ((touchStartMargin.topMargin + dy + touchStartMargin.height) <= screenHeight) {
                if (edge == ResizeHandle.LEFT)
                    edge = ResizeHandle.LEFT_BOTTOM;
                else if (edge == ResizeHandle.RIGHT)
                    edge = ResizeHandle.RIGHT_BOTTOM;
                else
                    edge = ResizeHandle.BOTTOM;
            }
            // LEFT and RIGHT update only the top margin, TOP and BOTTOM only the left margin. The
            // corner cases fall to default and change neither, so the pinned axes keep their last
            // applied values.
            switch (edge) {
                case NONE:
                    newMargin.topMargin = (int) (touchStartMargin.topMargin + dy);
                    newMargin.leftMargin = (int) (touchStartMargin.leftMargin + dx);
                    break;
                case LEFT:
                case RIGHT:
                    newMargin.topMargin = (int) (touchStartMargin.topMargin + dy);
                    break;
                case TOP:
                case BOTTOM:
                    newMargin.leftMargin = (int) (touchStartMargin.leftMargin + dx);
                    break;
                default:
                    break;
            }
            // The switch rebuilds the top and left margins from the margins saved at touch start
            // plus the total drag offset, except along an edge that the drag would pull past the
            // screen's. Movement is therefore absolute from the first touch, not cumulative per
            // event. Bottom and right margins shift opposite to top and left, so the view size
            // stays the same.
            newMargin.bottomMargin = touchStartMargin.bottomMargin + touchStartMargin.topMargin - newMargin.topMargin;
            newMargin.rightMargin = touchStartMargin.rightMargin + touchStartMargin.leftMargin - newMargin.leftMargin;

            mSurfaceView.setLayoutParams(newMargin);
        }
    }

    /**
     * Move back and forth frame by frame.
     *
     * @param microsec the amount of distance(micro sec) to move
     */
    public void stepBy(int microsec) {
        // Records the press time for the 500 ms guard in nextFrame and prevFrame.
        lastSeekTime = System.currentTimeMillis();
        stopPlayer();
        // While the controller reference is still set (it becomes null only in
        // onPlaybackFinished), this call just waits and clears the frame flag without moving.
        if (mPlaybackController != null) {
            mPlaybackController.awaitFinished();
            MovieDecoder.setFrameUpdated(false);
        } else {
            Log.d("VIDEO", "Moved by " + (microsec * 1e-6) + " sec");
            // advancePosition gets the step minus 33300: nextFrame's 33000 becomes -300, and
            // prevFrame's -66600 becomes -99900.
            MovieDecoder.advancePosition(microsec - 33300);
            playbackPosition = MovieDecoder.getCurrentPosition();
            currentPosition = playbackPosition;
            // The pause position is set to the stepped position before the new decoder starts;
            // togglePlayback uses 1000000000 instead.
            MovieDecoder.setPausePosition(playbackPosition);
            Log.d("VIDEO", "starting movie");
            PlaybackSettings pb = new PlaybackSettings();
            pb.setRate(mRate);
            Surface surface = mSurfaceView.getHolder().getSurface();
            MovieDecoder md;
            // A new decoder is built on the surface with the current mRate. If that fails, the
            // surface is released and nothing plays.
            try {
                md = new MovieDecoder(this, new File(videoDir,
                        videoFiles[selectedVideoIndex]), surface, pb);
            } catch (IOException ioe) {
                Log.e("VIDEO", "Unable to play movie", ioe);
                surface.release();
                return;
            }

            // Without a ready surface, no thread starts. mPlaying is not changed here either way,
            // unlike in togglePlayback.
            if (surfaceReady) {
                mPlaybackController = new DecoderThread(md, this);
                mPlaybackController.setLooping(loopEnabled);
                updateControls();
                mPlaybackController.startPlayback();
            }
        }
    }

    /**
     * Style the timeline/progress bar.
     */
    public void styleTimeline(int bColor1, int bColor2, int pColor1,
                              int pColor2, int pProgress, int bsColor1, int bsColor2, int bsProgress) {
        // Progress item 0: the background
        GradientDrawable bgShape = new GradientDrawable(
                Orientation.TOP_BOTTOM, new int[]{bColor1, bColor2
        });
        bgShape.setShape(GradientDrawable.RECTANGLE);
        bgShape.setCornerRadius(5f);

        ClipDrawable bgClip = new ClipDrawable(bgShape, Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        // 10000 is the ClipDrawable maximum level, so the background is never clipped; the seek
        // bar sets the levels of the two progress clips.
        bgClip.setLevel(10000);

        // Progress item 1: the secondary progress
        GradientDrawable secondaryShape = new GradientDrawable(
                Orientation.TOP_BOTTOM, new int[]{bsColor1, bsColor2
        });
        secondaryShape.setShape(GradientDrawable.RECTANGLE);
        secondaryShape.setCornerRadius(5f);

        ClipDrawable secondaryClip = new ClipDrawable(secondaryShape,
                Gravity.LEFT, ClipDrawable.HORIZONTAL);

        // Progress item 2: the primary progress
        GradientDrawable primaryShape = new GradientDrawable(
                Orientation.TOP_BOTTOM, new int[]{pColor1, pColor2
        });
        primaryShape.setShape(GradientDrawable.RECTANGLE);
        primaryShape.setCornerRadius(5f);

        ClipDrawable primaryClip = new ClipDrawable(primaryShape,
                Gravity.LEFT, ClipDrawable.HORIZONTAL);

        Drawable[] drawArray = new Drawable[]{bgClip, secondaryClip,
                primaryClip
        };
        LayerDrawable progressFinal = new LayerDrawable(drawArray);
        // These ids let the SeekBar find its background, secondary and primary layers inside the
        // LayerDrawable.
        progressFinal.setId(0, android.R.id.background);
        progressFinal.setId(1, android.R.id.secondaryProgress);
        progressFinal.setId(2, android.R.id.progress);

        // Copies the old drawable's bounds so the replacement is drawn at the same size without
        // waiting for a new layout.
        Rect oBounds = seekBar.getProgressDrawable().getBounds();
        seekBar.setProgressDrawable(progressFinal);
        seekBar.getProgressDrawable().setBounds(oBounds);

        // Progress is first set to a different value so the final call is a real change and the
        // new drawable gets its level. For pProgress 0 it goes 1 then 0; otherwise it goes 0 then
        // pProgress.
        if (pProgress == 0)
            seekBar.setProgress(1);
        else
            seekBar.setProgress(0);
        seekBar.setProgress(pProgress);
        // Same two-step trick for the secondary progress; initSeekBars passes 100.
        if (bsProgress == 0)
            seekBar.setSecondaryProgress(1);
        else
            seekBar.setSecondaryProgress(0);
        seekBar.setSecondaryProgress(bsProgress);
        seekBar.invalidate();
    }

    /**
     * Keep updating current position(hence progress bar) on display
     */
    public void startPositionUpdates(long millisec) {
        // Runs ProgressUpdater on the scheduler thread at once, then every millisec ms (onResume
        // passes 300). The returned future replaces scheduledTask.
        ProgressUpdater updateProgress = new ProgressUpdater(this);
        scheduledTask = scheduler.scheduleAtFixedRate(updateProgress, 0,
                millisec, TimeUnit.MILLISECONDS);
    }

    /**
     * Play or pause video player
     */
    public void togglePlayback() {
        // Runs before either branch; stepBy sets the pause position to the stepped position
        // instead.
        MovieDecoder.setPausePosition(1000000000);
        // Pausing stops and waits for the thread, then reads the position into both
        // currentPosition and the static playbackPosition, where later steps and speed tracking
        // start from.
        if (mPlaying) {
            Log.d("VIDEO", "stopping movie");
            stopPlayer();
            mPlaybackController.awaitFinished();
            mPlaying = false;
            MovieDecoder.setFrameUpdated(false);
            currentPosition = MovieDecoder.getCurrentPosition();
            playbackPosition = MovieDecoder.getCurrentPosition();
        } else {
            if (videoFiles.length <= 0)
                return;
            // A controller that has not yet reported finished blocks a second start; only a
            // warning is logged.
            if (mPlaybackController != null)
                Log.w("VIDEO", "movie already playing");
            else {
                Log.d("VIDEO", "starting movie");
                PlaybackSettings pb = new PlaybackSettings();
                pb.setRate(mRate);
                Surface surface = mSurfaceView.getHolder().getSurface();
                Log.d("VIDEO", "playback rate is set");
                MovieDecoder md;
                try {
                    md = new MovieDecoder(this, new File(videoDir,
                            videoFiles[selectedVideoIndex]), surface, pb);
                } catch (IOException ioe) {
                    Log.e("VIDEO", "Unable to play movie", ioe);
                    surface.release();
                    return;
                }
                // mPlaying turns true only when a thread actually starts, and updateControls then
                // shows the pause image.
                if (surfaceReady) {
                    mPlaybackController = new DecoderThread(md, this);
                    mPlaybackController.setLooping(loopEnabled);
                    mPlaying = true;
                    updateControls();
                    mPlaybackController.startPlayback();

                }
            }
        }
    }

    /**
     * The selected video index.
     */
    static int selectedVideoIndex = 0;

    /**
     * Show the file actions dialog.
     *
     * @param position the video index in the array
     */
    public void showFileActions(final int position) {
        // The listener gets the tapped index, so it acts on that file rather than on
        // selectedVideoIndex.
        final Dialog deleteDialog = new Dialog(this);
        String titlestring = videoFiles[position];
        deleteDialog.setTitle(titlestring);
        deleteDialog.setContentView(R.layout.popup_file_delete);
        ListView lv = (ListView) deleteDialog.findViewById(R.id.list);
        lv.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, actionMenuNames));
        lv.setOnItemClickListener(new FileActionClickListener(this, position,
                deleteDialog));
        deleteDialog.show();
    }

    /**
     * Build GUI components for video editing.
     */
    public void buildControls() {
        {

            // When the flag is false, the views are looked up and a new label layout is made;
            // otherwise only the speed text is refreshed.
            if (!buttonsBuilt) {

                // Prepare Buttons
                playStopButton = (Button) findViewById(R.id.play_stop_button);
                prevButton = (Button) findViewById(R.id.btn_prev);
                nextButton = (Button) findViewById(R.id.btn_next);
                findSpeedButton = (Button) findViewById(R.id.findspeed);

                colorButton = (Button) findViewById(R.id.colorpicker);

                btnList = (Button) findViewById(R.id.file_list);
                btnShare_off = (Button) findViewById(R.id.btn_share);
                btnAction = (Button) findViewById(R.id.btn_action);

                // MULTIPLY tints the button background with the current ball color.
                colorButton.getBackground().setColorFilter(
                        Color.rgb(ballRed, ballGreen, ballBlue),
                        PorterDuff.Mode.MULTIPLY);
                Log.d("VIDEO", "RGB=" + ballRed + " " + ballGreen + " "
                        + ballBlue);
                // Speed, share and action buttons start invisible and disabled. The play/pause
                // handler in onClick enables them once playback is paused.
                findSpeedButton.setAlpha(0);
                btnShare_off.setAlpha(0);
                btnAction.setAlpha(0);
                findSpeedButton.setEnabled(false);
                btnShare_off.setEnabled(false);
                btnAction.setEnabled(false);
                recordButton = (Button) findViewById(R.id.btn_record);

                crosshairButton = (Button) findViewById(R.id.btn_crosshair);
                crosshairButton.setAlpha(0);
                crosshairButton.setEnabled(false);


                loopButton = (Button) findViewById(R.id.btn_loop);
                // The label and speed button are created in code and stacked vertically in
                // controlLayout, which bindControlListeners places in mControlPopup.
                infoLabel = new TextView(this);
                speedLabelButton = new Button(this);
                controlLayout = new LinearLayout(this);
                // The format string gets the speed truncated to whole mph; for example, 87.9 gives
                // 87.
                String labelFmt = getString(R.string.speedLable,
                        (int) ballSpeed_mph);
                speedLabelButton.setText(labelFmt);
                infoLabel.setText("Ball Speed");
                infoLabel.setPadding(400, 200, 100, 20);
                controlLayout.setOrientation(LinearLayout.VERTICAL);
                controlLayout.addView(infoLabel);
                controlLayout.addView(speedLabelButton);

            } else {
                String labelFmt = getString(R.string.speedLable,
                        (int) ballSpeed_mph);
                speedLabelButton.setText(labelFmt);
            }
        }
    }

    /**
     * Perform calibration calculation.
     */
    public void calibrate() {
        // Works from the calibration start and end points and calibMeters, all set before this
        // call.
        deltaX = calibEndX - calibStartX;
        deltaY = calibEndY - calibStartY;
        // distance in pixels that spans calibMeters meters
        in_pixels = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        // The result is in pixels per meter; a 300-pixel line for 1.7272 m gives about 173.7. When
        // calibMeters is still 0, double division yields Infinity or NaN.
        calibrationScale = in_pixels / calibMeters;
        Log.d("VIDEO",
                "dpix " + in_pixels + " calib scale is "
                        + calibrationScale);
        Log.d("VIDEO", "Dist meters" + calibMeters);
    }

    // Implement the PlaybackListener callback.
    @Override
    public void onPlaybackFinished() {
        // Clearing the controller lets the next togglePlayback or stepBy build a fresh one.
        Log.d("VIDEO", "playback stopped");
        mPlaying = false;
        mPlaybackController = null;
        updateControls();
    }

    /**
     * Attach listeners to the control buttons.
     */
    public void bindControlListeners() {

        // Needs buildControls to have run first, because every button field used here must already
        // be set.
        speedLabelButton.setOnClickListener(this);
        playStopButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        loopButton.setOnClickListener(this);
        findSpeedButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        btnList.setOnClickListener(this);
        btnShare_off.setOnClickListener(this);
        btnAction.setOnClickListener(this);
        // The crosshair button is dragged rather than clicked, so it gets a touch listener.
        crosshairButton.setOnTouchListener(new DragTouchListener(this));

        // Creating the PopupWindow
        mControlPopup = new PopupWindow(controlLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mControlPopup.setContentView(controlLayout);
    }

    /**
     * Show the speed dialog.
     */
    public void showSpeedDialog() {
        String ballspeed, u, v, ballspeed0, u0, v0, ballspeed1, u1, v1;
        final Dialog speedDialog = new Dialog(this);
        speedDialog.setTitle("Ball Speed");
        speedDialog.setContentView(R.layout.popup_ballspeed);
        ImageView speedImageview = (ImageView) speedDialog
                .findViewById(R.id.imageView);
        Button okButton = (Button) speedDialog.findViewById(R.id.button1);
        Button speedImageButton = (Button) speedDialog.findViewById(R.id.button2);
        Button btnPro = (Button) speedDialog.findViewById(R.id.btn_pro);
        ballspeed = getString(R.string.speedLable,
                (int) ballSpeed_mph);
        u = getString(R.string.speedLable_u,
                (int) lateralSpeed_mph);
        v = getString(R.string.speedLable_v,
                (int) verticalSpeed_mph);
        ballspeed0 = getString(R.string.speedLable_0);
        u0 = getString(R.string.speedLable_u0);
        v0 = getString(R.string.speedLable_v0);
        ballspeed1 = getString(R.string.speedLable_1,
                (int) SpeedLimits.freeSpeedLimit);
        u1 = getString(R.string.speedLable_u1);
        v1 = getString(R.string.speedLable_v1);

        TextView mttv = (TextView) speedDialog
                .findViewById(R.id.TextView_ballSpeed);
        TextView utv = (TextView) speedDialog.findViewById(R.id.tv_u);
        TextView vtv = (TextView) speedDialog.findViewById(R.id.tv_v);

        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getClass().getPackage().getName());
        File speedDir = new File(appDir, "Speed");
        // Lists JPEGs in the Speed folder that saveSpeedImage writes to; the first name listed
        // supplies the preview.
        String[] files = MediaFileLister.listFilesFor(speedDir, "*.JPEG", this);

        Resources r = getResources();
        // picw is the display density truncated to an int: 2.75 becomes 2, giving an 800-pixel
        // crop, while 1.5 becomes 1, giving 400.
        float dp = r.getDisplayMetrics().density;
        int picw = (int) dp;

        if (files.length > 0 && ballSpeed_mph > 0.0) {
            File file = new File(speedDir, files[0]);
            Bitmap speedbitmap = BitmapFactory.decodeFile(file.toString());
            // The crop starts 200*picw left of the smaller tracked ball x and spans 400*picw. With
            // picw 2, ball x values 500 and 900 on a 1280-wide image give XLow 100 and width 800.
            int XLow = BallTracker.getFirstBallXValue();
            if (XLow >= BallTracker.getSecondBallX())
                XLow = BallTracker.getSecondBallX();
            XLow -= picw * 200;
            if (XLow < 0)
                XLow = 0;
            // A window that would pass the right edge slides left. If the bitmap is narrower than
            // the window, XLow ends at 0 and the width shrinks to the bitmap width.
            if (picw * 400 + XLow > speedbitmap.getWidth())
                XLow = speedbitmap.getWidth() - picw * 400;
            if (XLow < 0)
                XLow = 0;
            int w = picw * 400;
            if (XLow + w > speedbitmap.getWidth())
                w = speedbitmap.getWidth() - XLow;
            speedImageview.setImageBitmap(Bitmap.createBitmap(speedbitmap,
                    XLow, 0, w, speedbitmap.getHeight()));

        }
        // Exactly 0.0 selects the no-result texts. A speed above SpeedLimits.freeSpeedLimit shows
        // the limit texts instead of numbers.
        if (ballSpeed_mph == 0.0) {
            // ballspeed0 u=0 mph v=0 mph
            mttv.setText(ballspeed0);
            utv.setText(u0);
            vtv.setText(v0);
        } else if (ballSpeed_mph > SpeedLimits.freeSpeedLimit) {
            // ballspeed1 u=? v=?
            mttv.setText(ballspeed1);
            utv.setText(u1);
            vtv.setText(v1);
        } else {
            mttv.setText(ballspeed);
            utv.setText(u);
            vtv.setText(v);
        }
        okButton.setOnClickListener(new DismissAndRefreshListener(this, speedDialog));
        speedImageButton.setOnClickListener(new OpenSpeedImageListener(this, speedDialog));
        btnPro.setOnClickListener(new SpeedDialogProListener(this, speedDialog));
        speedDialog.show();
        // Opening the dialog also makes the find-speed button visible and usable again.
        findSpeedButton.setAlpha(1f);
        findSpeedButton.setEnabled(true);

    }

    /**
     * Shows the two-step instructions with an OK button and a checkbox, each wired to a listener
     * that receives this activity.
     */
    public void showInstructions() {
        final Dialog insDialog = new Dialog(this);
        insDialog.setTitle("2 STEPS INSTRUCTION");
        insDialog.setContentView(R.layout.instructions_popup);
        Button okBtn = (Button) insDialog.findViewById(R.id.button1);
        final CheckBox chk = (CheckBox) insDialog.findViewById(R.id.checkBox1);

        okBtn.setOnClickListener(new EnableFlagListener(this, insDialog));
        chk.setOnClickListener(new ToggleOffListener(this));
        insDialog.show();
    }

    /**
     * Rescans Vids for .mp4 files each time and replaces videoFiles, so selectedVideoIndex then
     * indexes the new listing.
     */
    public void showVideoList() {
        final Dialog vidDialog = new Dialog(this);
        vidDialog.setTitle("Select a video file");
        vidDialog.setContentView(R.layout.popup_vidlist);
        ListView lv = (ListView) vidDialog.findViewById(R.id.list);
        videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getClass().getPackage().getName());
        videoDir = new File(videoDir, "Vids");

        videoFiles = MediaFileLister.listFilesFor(videoDir, "*.mp4", this);

        // When the listing is null, the list has no adapter and shows no rows.
        if (videoFiles != null) {

            videoListAdapter = new VideoThumbnailAdapter(this, R.layout.vid_listview, videoFiles);
            lv.setAdapter(videoListAdapter);
        }
        try {
            // The executor is not shut down, so this returns only after the full 100 ms, on the UI
            // thread.
            scheduler.awaitTermination(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        lv.setOnItemClickListener(new VideoSelectListener(this, vidDialog));
        lv.setOnItemLongClickListener(new VideoLongClickListener(this, vidDialog));
        vidDialog.show();
    }

    /**
     * Expects ten frames, frame-01.JPEG to frame-10.JPEG, already in the Images folder, and uses
     * the tracker's static ball data to place the crop.
     */
    public void createCollageImage() {
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getClass().getPackage().getName());
        File imageDir = new File(appDir, "Images");

        Bitmap b1 = BitmapFactory.decodeFile(new File(imageDir, "frame-01.JPEG").toString());
        Bitmap b2 = BitmapFactory.decodeFile(new File(imageDir, "frame-02.JPEG").toString());
        Bitmap b3 = BitmapFactory.decodeFile(new File(imageDir, "frame-03.JPEG").toString());
        Bitmap b4 = BitmapFactory.decodeFile(new File(imageDir, "frame-04.JPEG").toString());
        Bitmap b5 = BitmapFactory.decodeFile(new File(imageDir, "frame-05.JPEG").toString());
        Bitmap b6 = BitmapFactory.decodeFile(new File(imageDir, "frame-06.JPEG").toString());
        Bitmap b7 = BitmapFactory.decodeFile(new File(imageDir, "frame-07.JPEG").toString());
        Bitmap b8 = BitmapFactory.decodeFile(new File(imageDir, "frame-08.JPEG").toString());
        Bitmap b9 = BitmapFactory.decodeFile(new File(imageDir, "frame-09.JPEG").toString());
        Bitmap b10 = BitmapFactory.decodeFile(new File(imageDir, "frame-10.JPEG").toString());

        pDialog.dismiss();
        // The collage is 1680x360, ten 168-pixel strips, cut from bg_collage and narrowed if that
        // image is smaller.
        int width = 1680;
        int height = 120 * 3;
        Bitmap collage = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_collage);
        if (width > collage.getWidth()) {
            width = collage.getWidth();
        }
        collage = Bitmap.createBitmap(collage, 0, 0, width, height);
        // The watermark is stretched to the collage size and later drawn with alpha 100 of 255.
        Bitmap watermark = BitmapFactory
                .decodeResource(getResources(), R.drawable.watermark);
        watermark = Bitmap.createScaledBitmap(watermark, width, height,
                false);
        Paint watermarkPaint = new Paint();
        watermarkPaint.setAlpha(100);

        int p_width = 168;
        int x = BallTracker.getFirstBallX();
        int XLow = BallTracker.getFirstBallXValue();
        int XHigh = BallTracker.getSecondBallX();
        int radius = BallTracker.getBallRadius();
        int frameWidth = b1.getWidth();
        // Rescales the tracker's x from its width BallTracker.w to the frame width; for example, x
        // 640 with w 1280 on a 640-wide frame gives 320.
        int ball_x = frameWidth * x / BallTracker.w;
        int side;
        int cropLeft;
        // crop each frame around the ball, offset by the direction it travels
        if (XLow < XHigh) {
            // Rightward travel puts the ball 108 px into its 168-px strip, and leftward travel
            // puts it 60 px in; with ball_x 320 the crop starts at 212 or 260.
            side = 1;
            cropLeft = ball_x - 168 + 60;
        } else {
            side = 2;
            cropLeft = ball_x - 60;
        }
        int pt_x = x;
        if (pt_x == 0)
            pt_x = 1000;
        Log.d("VIDEO", "x1=side" + side + " " + "ball_x=" + ball_x + " "
                + "start=" + cropLeft + " scrw=" + screenWidth);
        if (cropLeft < 0)
            cropLeft = 0;
        // Near the right edge the strip narrows to width + 60 - ball_x; for a 640-wide frame and
        // ball_x 600 that is 100.
        if (b1.getWidth() - ball_x <= 60)
            p_width = b1.getWidth() + 60 - ball_x;
        Log.d("VIDEO", "start=" + cropLeft + ": " + "ball_x=" + ball_x + ": "
                + "pt_x=" + pt_x + ": " + "width=" + p_width);
        // Strip height is capped at the frame height.
        if (height > b1.getHeight())
            height = b1.getHeight();
        b1 = Bitmap.createBitmap(b1, cropLeft, 0, p_width, height);
        b2 = Bitmap.createBitmap(b2, cropLeft, 0, p_width, height);
        b3 = Bitmap.createBitmap(b3, cropLeft, 0, p_width, height);
        b4 = Bitmap.createBitmap(b4, cropLeft, 0, p_width, height);
        b5 = Bitmap.createBitmap(b5, cropLeft, 0, p_width, height);
        b6 = Bitmap.createBitmap(b6, cropLeft, 0, p_width, height);
        b7 = Bitmap.createBitmap(b7, cropLeft, 0, p_width, height);
        b8 = Bitmap.createBitmap(b8, cropLeft, 0, p_width, height);
        b9 = Bitmap.createBitmap(b9, cropLeft, 0, p_width, height);
        b10 = Bitmap.createBitmap(b10, cropLeft, 0, p_width, height);
        Log.d("VIDEO", "start-" + cropLeft + ": " + "ball_x-" + ball_x + ": "
                + "pt_x-" + pt_x + ": " + "width-" + p_width);
        // A mutable ARGB_8888 copy is needed because a Canvas can draw only on a mutable bitmap.
        collage = Bitmap.createBitmap(collage).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(collage);
        // Side 1 places frame 1 at the left end; side 2 reverses the order and places frame 1 at
        // the right end.
        if (side == 1) {
            canvas.drawBitmap(b1, p_width * 0, 0, null);
            canvas.drawBitmap(b2, p_width * 1, 0, null);
            canvas.drawBitmap(b3, p_width * 2, 0, null);
            canvas.drawBitmap(b4, p_width * 3, 0, null);
            canvas.drawBitmap(b5, p_width * 4, 0, null);
            canvas.drawBitmap(b6, p_width * 5, 0, null);
            canvas.drawBitmap(b7, p_width * 6, 0, null);
            canvas.drawBitmap(b8, p_width * 7, 0, null);
            canvas.drawBitmap(b9, p_width * 8, 0, null);
            canvas.drawBitmap(b10, p_width * 9, 0, null);
        } else if (side == 2) {
            canvas.drawBitmap(b1, p_width * 9, 0, null);
            canvas.drawBitmap(b2, p_width * 8, 0, null);
            canvas.drawBitmap(b3, p_width * 7, 0, null);
            canvas.drawBitmap(b4, p_width * 6, 0, null);
            canvas.drawBitmap(b5, p_width * 5, 0, null);
            canvas.drawBitmap(b6, p_width * 4, 0, null);
            canvas.drawBitmap(b7, p_width * 3, 0, null);
            canvas.drawBitmap(b8, p_width * 2, 0, null);
            canvas.drawBitmap(b9, p_width * 1, 0, null);
            canvas.drawBitmap(b10, p_width * 0, 0, null);
        }
        canvas.drawBitmap(watermark, 0, 0, watermarkPaint);
        Log.d("VIDEO", "start-" + cropLeft + ": " + "ball_x-" + ball_x + ": "
                + "pt_x-" + pt_x + ": " + "width-" + p_width);
        FileOutputStream out = null;
        File collageDir = new File(appDir, "Collage");
        if (!collageDir.exists())
            collageDir.mkdirs();
        Date d = new Date();
        String timeStamp = new SimpleDateFormat("yyMMdd_HHmm").format(d
                .getTime());

        try {

            // Saved as a quality-100 JPEG named Overlay_ plus the minute timestamp in the Collage
            // folder created above.
            out = new FileOutputStream(new File(appDir + "/Collage",
                    "Overlay_" + timeStamp + ".JPEG"));

            collage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The second close in finally covers the exception path; closing an already closed
                // FileOutputStream has no effect.
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.d("VIDEO", "start-" + cropLeft + ": " + "ball_x-" + ball_x + ": "
                + "pt_x-" + pt_x + ": " + "width-" + p_width);
        startActivity(new Intent(getApplicationContext(), ShowCollageActivity.class));
    }

    public void onCollageReady() {
        // Reached from refresh in overlay mode: dismisses the progress dialog and opens
        // ShowCollageActivity.
        pDialog.dismiss();

        startActivity(new Intent(getApplicationContext(), ShowCollageActivity.class));
    }

    /**
     * Record video using the system default camera app.
     */
    public void recordVideo() {
        // Hands capture to the system camera app, with the output file in Vids. The result returns
        // to onActivityResult with request code 200.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        fileUri = getOutputUri(2);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // In MediaStore, 1 requests high quality and 0 requests low.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, 200);
    }

    /**
     * Resets the playback state after a capture.
     */
    public void resetAfterCapture() {
        MovieDecoder.setPausePosition(900000000);
        buttonsBuilt = false;
        updateControls();
    }

    /**
     * Initialize seek bars.
     */
    public void initSeekBars() {
        // The speed bar's progress 9 matches the default mRate of 10 under the progress + 1
        // mapping. Setting progress from code does not change mRate, because onProgressChanged
        // acts only on user input.
        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        speedSeekBar = (SeekBar) findViewById(R.id.seekBar2);
        seekBar.setOnSeekBarChangeListener(this);
        speedSeekBar.setOnSeekBarChangeListener(this);
        speedSeekBar.setProgress(9);
        seekBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        // Transparent background, green-to-yellow progress starting at 0, and gray-to-white
        // secondary progress at 100.
        styleTimeline(0x00000000, 0x00000000, 0xff00ff00, 0xffffff00, 0,
                0xff303030, 0xffffffff, 100);
    }

    /**
     * Show progress dialog.
     */
    public void showProgressDialog() {
        // The title follows the mode flags, checked in the order collage, overlay, speed; with
        // none set it reads Computing. The dialog cannot be cancelled, so it stays until refresh,
        // onCollageReady or createCollageImage dismisses it.
        pDialog = new ProgressDialog(this);

        if (collageMode) {
            pDialog.setTitle("Creating Collage");
        } else if (overlayMode) {
            pDialog.setTitle("Creating Overlay");
        } else if (speedMode) {
            pDialog.setTitle("Calculating Speed");
        } else if ((!collageMode) && (!overlayMode) && (!speedMode))
            pDialog.setTitle("Computing");

        pDialog.setMessage("Processing Video...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    public void nextFrame() {
        // Both step buttons are disabled first and come back only through updateControls.
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        long delta = System.currentTimeMillis() - lastSeekTime;
        // Steps only when a video exists, the surface is ready, the decoder thread reports
        // finished and more than 500 ms have passed since the last step. Otherwise the press is
        // dropped and the buttons stay disabled.
        if (videoFiles.length > 0 && surfaceReady
                && DecoderThread.isFinished() && delta > 500) {
            stepBy(33 * 1000);
        }
    }

    public void saveInstructionPref() {
        // Shares the preference file and key with loadInstructionPref; apply() writes
        // asynchronously.
        SharedPreferences prefSettings = getSharedPreferences("myBowlerPrefFile",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = prefSettings.edit();
        editor.putBoolean("showPlayInstruction", showInstructions);
        Log.d("VIDEO", "setting showPlayInstruction " + showInstructions);
        editor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result code, including a cancelled capture: it resets the controls,
        // rewinds the decoder to 0 and posts UiRefreshTask.
        resetAfterCapture();
        controlAlpha = 1f;
        Toast.makeText(PlayMovieSurfaceActivity.currentActivity, "Play the Video. Pause it at the release point", Toast.LENGTH_SHORT).show();
        MovieDecoder.setCurrentPosition(0);
        runOnUiThread(new UiRefreshTask(this));
    }

    @Override
    public void onClick(View v) {

        int frameHeight, frameWidth;
        // Any click makes the playback controls fully opaque; updateButtonAlpha at the end applies
        // it.
        controlAlpha = 1f;

        // Toggles first; the extra buttons then follow the new state: hidden and disabled while
        // playing, shown with the ball-color tint once paused.
        if (v.getId() == R.id.play_stop_button) {
            if (videoFiles.length > 0)
                togglePlayback();
            if (mPlaying) {
                findSpeedButton.setAlpha(0);
                btnAction.setAlpha(0);
                findSpeedButton.setEnabled(false);

                colorButton.setEnabled(false);
                btnShare_off.setEnabled(false);
                btnAction.setEnabled(false);

            } else {
                findSpeedButton.setAlpha(1f);
                btnAction.setAlpha(1f);
                colorButton.getBackground().setColorFilter(
                        Color.rgb(ballRed, ballGreen, ballBlue),
                        PorterDuff.Mode.MULTIPLY);
                findSpeedButton.setEnabled(true);

                colorButton.setEnabled(true);
                btnShare_off.setEnabled(true);
                btnAction.setEnabled(true);

            }

        }

        if (v.getId() == R.id.file_list) {

            showVideoList();
        }

        if (v.getId() == R.id.btn_prev) {
            if (videoFiles.length > 0)
                prevFrame();
        }
        if (v.getId() == R.id.btn_next) {
            if (videoFiles.length > 0)
                nextFrame();
        }

        // Calls onPause directly to stop playback and cancel updates before the camera app opens;
        // the lifecycle calls onResume when it returns.
        if (v.getId() == R.id.btn_record) {
            controlAlpha = 1f;
            try {
                scheduler.awaitTermination(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            onPause();
            recordVideo();

        } else if (v.getId() == R.id.findspeed) {

            // Frame width is min(1280, screenWidth), and the height keeps the screen's aspect; for
            // example, 2400x1080 gives 1280x576. The tracker starts 33000 after playbackPosition,
            // reports to this activity, and anything thrown from enter() is only printed.
            if (videoFiles.length > 0) {
                speedMode = true;
                collageMode = false;
                overlayMode = false;

                showProgressDialog();
                frameWidth = 1280;
                if (screenWidth < frameWidth)
                    frameWidth = screenWidth;
                frameHeight = (int) (frameWidth / ((double) screenWidth / screenHeight));
                currentPosition = MovieDecoder.getCurrentPosition();

                Toast.makeText(PlayMovieSurfaceActivity.currentActivity, " Calculating Speed It may take up to 5 seconds", Toast.LENGTH_LONG).show();
                BallTracker.resetState();
                ballTracker = new BallTracker(getBaseContext(), new File(videoDir,
                        videoFiles[selectedVideoIndex]),
                        (playbackPosition + 33000), 100, 2, frameWidth, frameHeight, calibrationScale);
                ballTracker.callback = this;
                updateControls();
                try {
                    ballTracker.enter();
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            }

        } else if (v.getId() == R.id.btn_loop) {
            // Flips the static flag, swaps the button image and pushes the new value to
            // MovieDecoder.
            if (loopEnabled) {
                loopEnabled = false;
                loopButton.setBackgroundResource(R.drawable.btn_loop_off);
                MovieDecoder.setLoopPlayback(loopEnabled);
            } else {
                loopEnabled = true;
                loopButton.setBackgroundResource(R.drawable.btn_loop_on);
                MovieDecoder.setLoopPlayback(loopEnabled);
            }
        } else if (v.getId() == R.id.colorpicker) {
            // Same pause-then-open pattern as recording, here for the color dialog.
            try {
                scheduler.awaitTermination(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            onPause();
            showColorPicker();

        } else if (v.getId() == R.id.btn_share) {
            if (videoFiles.length > 0)
                shareVideo(selectedVideoIndex);
        } else if (v.getId() == R.id.btn_action) {
            if (videoFiles.length > 0)
                showActionMenu();
        }

        updateButtonAlpha();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_movie_surface1);
        // The activity runs only in landscape, which the screen size read below reflects.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        PlayMovieSurfaceActivity.currentActivity = this;

        // Keep the screen on
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Set up the playback surface.
        mSurfaceView = (SurfaceView) findViewById(R.id.playMovie_surface);
        // surfaceCreated and surfaceDestroyed set surfaceReady through this callback.
        mSurfaceView.getHolder().addCallback(this);
        mSurfaceView.setOnTouchListener(this);
        currentMargin = (MarginLayoutParams) mSurfaceView.getLayoutParams();

        showStartupHints();
        initSeekBars();
        // screenWidth is still 0 at this point; onResume, which follows onCreate, computes the
        // scale again after the size is read below.
        computeScale();
        // The scan runs before permission is granted and again from onRequestPermissionsResult on
        // success.
        refreshVideoList();
        updateControls();
        // Colors must be loaded before buildControls, which tints the color button with them.
        loadBallColors();
        buildControls();
        bindControlListeners();

        updateButtonAlpha();
        // The result reaches onRequestPermissionsResult, which rescans the videos when the first
        // permission, read storage, is granted.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, permissionRequestCode);

        if (mPlaybackController != null) {
            stopPlayer();
            mPlaybackController.awaitFinished();
        }
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Package folder paths: thumbnails sit beside Vids, and videoDir ends up pointing at Vids.
        videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getClass().getPackage().getName());
        thumbnailDir = new File(videoDir, "Thumbnails");
        videoDir = new File(videoDir, "Vids");
    }

    /**
     * Spinner callback: styles the shown item, reads the selected file's duration into the
     * max-length label, then restarts playback from 0.
     */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position,
                               long id) {
        ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
        ((TextView) parent.getChildAt(0)).setTextSize(12);
        selectedVideoIndex = ((Spinner) parent).getSelectedItemPosition();
        Log.d("VIDEO", "onItemSelected: " + selectedVideoIndex + " '"
                + videoFiles[selectedVideoIndex] + "'");
        File file = new File(videoDir, videoFiles[selectedVideoIndex]);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getAbsolutePath());
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The duration metadata is in milliseconds, and integer division keeps whole seconds.
        // Example: 65432 ms gives 65 s, shown as 1 min 5 s. Missing metadata counts as 0 s.
        movieLengthSec = duration == null ? 0 : Long.parseLong(duration) / 1000;
        Log.d("VIDEO", "Movie length is " + movieLengthSec + " sec");
        int minutes = (int) (movieLengthSec / 60);
        int sec = (int) movieLengthSec - 60 * minutes;
        String text = getString(R.string.maxLable, minutes, sec);
        ((TextView) findViewById(R.id.textViewMax)).setText(text);

        // If playing, the first toggle stops and the second restarts at 0; if stopped, the first
        // starts a new controller and the second pauses it.
        togglePlayback();
        MovieDecoder.setCurrentPosition(0);
        togglePlayback();
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        // Do nothing.
    }

    @Override
    protected void onPause() {
        // Stops and waits for the decoder thread, pauses up to 500 ms on the scheduler, then
        // cancels the update task without interrupting it. onClick also calls this directly.
        Log.d("VIDEO", "PlayMovieSurfaceActivity onPause");
        super.onPause();
        if (mPlaybackController != null) {
            stopPlayer();
            mPlaybackController.awaitFinished();
        }

        try {
            scheduler.awaitTermination(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // onResume schedules the position updates again.
        if (scheduledTask != null)
            scheduledTask.cancel(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After shutdown the scheduler thread ends, and no further position updates can be
        // scheduled.
        scheduler.shutdown();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only user drags on the speed bar change mRate, and only for decoders created afterwards:
        // progress 0 gives rate 1, and 9 gives 10. The main bar is handled when the drag ends.
        if (fromUser) {
            if (seekBar == speedSeekBar) {
                mRate = progress + 1;
                Log.d("VIDEO", "Current speedbar position is " + progress);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the first result is checked; in onCreate's request that is READ_EXTERNAL_STORAGE.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                refreshVideoList();
            } else {
                // The toast appears only when the platform says a rationale should be shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        PlayMovieSurfaceActivity.currentActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE))
                    Toast.makeText(PlayMovieSurfaceActivity.currentActivity, "Please enable storage permission", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        Log.d("VIDEO", "PlayMovieSurfaceActivity onResume");
        super.onResume();
        buttonsBuilt = false;

        // Colors are reloaded so a change saved in preferences appears on the color button.
        loadBallColors();

        colorButton.getBackground().setColorFilter(
                Color.rgb(ballRed, ballGreen, ballBlue),
                PorterDuff.Mode.MULTIPLY);

        bindControlListeners();
        initSeekBars();
        updateControls();
        computeScale();
        // Restores the speed bar from mRate (rate 10 gives progress 9), after initSeekBars has
        // just set it to 9.
        speedSeekBar.setProgress((int) (mRate - 1));

        // Updates run every 300 ms until onPause cancels them.
        startPositionUpdates(300);

        // Puts the decoder back at the position remembered from before the pause.
        MovieDecoder.setCurrentPosition(currentPosition);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {


        // Playback is stopped, and the frame flag cleared, only when frames have already been
        // decoded.
        mSeekStartProgress = seekBar.getProgress();
        if (MovieDecoder.getFramesDecoded() > 0) {
            MovieDecoder.setFrameUpdated(false);
            stopPlayer();
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // The seek applies only when a frame has been shown and at least one frame was decoded;
        // both counters are reset before it.
        if (MovieDecoder.isFrameUpdated() && MovieDecoder.getFramesDecoded() > 0) {
            MovieDecoder.setFrameUpdated(false);
            MovieDecoder.resetFramesDecoded();
            if (seekBar == speedSeekBar) {
                mRate = seekBar.getProgress() + 1;
            } else // it's the main seek bar
            {
                // Treats progress as a percentage of the length in microseconds: 25 on a 120 s
                // movie gives 25*120*1e6/100 = 30000000. The long cast avoids overflow in the
                // product, but the final int cast holds positions only up to about 2147 seconds.
                long pos = (long) seekBar.getProgress() * (int) movieLengthSec * 1000 * 1000 / 100;
                MovieDecoder.setCurrentPosition((int) pos);
            }
        }
    }

    /**
     * The touch mode. 0 = click, 1=panning 2=pinch-to-zoom 3=none
     */
    int touchMode = 3;


    /**
     * touchMode works as a state machine: a down starts a click (0), moving 5 px or more turns it
     * into a pan (1), a second finger at least 10 px away starts a zoom (2), and any pointer up
     * ends the gesture (3). Always returning true keeps the view receiving the gesture.
     */
    @Override
    /**
     * Process the screen touch events for drag, zoom, and select
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN: // single - to start
                saveStartTouch(v, event);
                Log.d("VIDEO", "======ACTION_DOWN - CLICK ======" + event.getActionIndex());
                touchMode = 0; // assume single click until we learn otherwise
                break;

            case MotionEvent.ACTION_MOVE: // single - for panning/dragging
                if (touchMode == 0) // check if the finger moved far enough to pan
                {
                    // Raw distance from the down point; under 5 px the touch remains a click.
                    float movement = getDistance(start.x, start.y, event.getRawX(), event.getRawY());
                    if (movement >= 5) // significant movement detected to indicate a drag
                    {
                        touchMode = 1;
                    } else {
                        Log.d("VIDEO", "======ACTION_MOVE - CLICK======");
                        break;  // out of action_move switch
                    }
                }
                if (touchMode == 1) // panning
                {
                    Log.d("VIDEO", "======ACTION_MOVE - DRAG======");
                    // Passes the total drag from the down point, which panBy adds to the margins
                    // saved then.
                    panBy(event.getRawX() - start.x, event.getRawY() - start.y);
                    break;
                } else if (touchMode == 2) // zoom in our out
                {
                    Log.d("VIDEO", "======ACTION_MOVE - ZOOM======");
                    // Current finger spread; spreads under 10 px are ignored.
                    float newDist = getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    if (newDist >= 10) // zoom and ignore if < 10 pixels
                    {
                        applyZoom(newDist);
                    }
                }
                break;

            case MotionEvent.ACTION_UP: // single - this sometimes preceded by a pointer up
                Log.d("VIDEO", "ACTION_UP");
                if (touchMode == 0) {
                    // screen has detected a click
                    Log.d("VIDEO", "mode= onTouchDitect");
                }
                touchMode = 3;
                break;

            case MotionEvent.ACTION_POINTER_UP: // multi - a secondary pointer has gone up
                // After one finger lifts, the other finger does not pan until a new down, because
                // mode 3 ignores moves.
                touchMode = 3; // stop last pinch-to-zoom, if any
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // multi - 1st pointer down to perform a pinch-to-zoom
                Log.d("VIDEO", "======ACTION_POINTER_1_DOWN======");
                // The spread at the second touch is the baseline that applyZoom divides by.
                oldDist = getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                Log.d("VIDEO", "========oldDist:" + oldDist + "=========");
                if (oldDist < 10f) { // detected pinch-to-zoom but distance < 10 pixels
                    touchMode = 3;
                    break;
                }
                touchMode = 2;
                saveZoomTouch(v, event);
                break;
        }

        return true; // indicate event was handled
    }

    @Override
    /**
     * A new value has been selected on the distance calibrator object wheels
     */
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Reads both pickers, not just the one that changed.
        feetDistance = mFeetPicker.getValue();
        inchesDistance = mInchesPicker.getValue();

        // Inches times 0.0254 gives meters; for example, 5 ft 8 in is 68 in, or 1.7272 m.
        calibMeters = (feetDistance * 12 + inchesDistance) * 0.0254;
        Log.d("VIDEO", "Distance =" + feetDistance + " ft "
                + inchesDistance + " in =" + calibMeters + " m");
        calibrate();
    }

    public void showStartupHints() {
        // Loaded first so a saved opt-out suppresses the dialog; otherwise a recording hint is
        // shown instead.
        loadInstructionPref();

        if (!instructionsShownThisSession && showInstructions) {
            showInstructions();
            Toast.makeText(PlayMovieSurfaceActivity.currentActivity, "Please read the instructions carefully", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(PlayMovieSurfaceActivity.currentActivity, "Record a video of the bowler in action",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void prevFrame() {
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        long delta = System.currentTimeMillis() - lastSeekTime;
        // Same guards and button handling as nextFrame, with a backward step.
        if (videoFiles.length > 0 && surfaceReady
                && DecoderThread.isFinished() && delta > 500) {
            stepBy(-66600);
        }
    }

    public void showReplayQualityDialog() {
        // The export window runs from 700000 before to 2000000 after the current position, 2700000
        // in all in currentPosition's unit. The exporter gets only the file name, not a path.
        final ActionReplayExporter replayCreator = new ActionReplayExporter(videoFiles[selectedVideoIndex], currentPosition - 700000, currentPosition + 2000000, 100000);
        replayCreator.listener = this;
        final Dialog qualityDialog = new Dialog(this);
        qualityDialog.setTitle("Action Replay Video Quality");
        qualityDialog.setContentView(R.layout.popup_replay_quality);
        ListView lv = (ListView) qualityDialog.findViewById(R.id.list);
        lv.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, replayQualityNames));
        lv.setOnItemClickListener(new ReplayQualityClickListener(this, replayCreator, qualityDialog));
        qualityDialog.show();
    }

    public void loadInstructionPref() {
        SharedPreferences pref = getSharedPreferences("myBowlerPrefFile", MODE_PRIVATE);
        // Defaults to true, so the instructions appear until the user opts out.
        showInstructions = pref.getBoolean("showPlayInstruction", true);
        Log.d("VIDEO", "got showPlayInstruction " + showInstructions);
    }

    public void loadBallColors() {
        final String RED = "RED";
        final String GREEN = "GREEN";
        final String BLUE = "BLUE";
        final String COUNT = "COUNT";
        String red;
        String green;
        String blue;
        int count;
        int i;

        SharedPreferences pref = getSharedPreferences("myBowlerPrefFile", MODE_PRIVATE);

        // Colors are stored as three comma-joined strings plus a count. saveBallColors always
        // writes ten tokens per channel and COUNT 10, matching the array size.
        red = pref.getString(RED, "");
        green = pref.getString(GREEN, "");
        blue = pref.getString(BLUE, "");
        count = pref.getInt(COUNT, 0);
        StringTokenizer rst = new StringTokenizer(red, ",");
        StringTokenizer gst = new StringTokenizer(green, ",");
        StringTokenizer bst = new StringTokenizer(blue, ",");
        for (i = 0; i < count; i++) {
            savedReds[i] = Integer.parseInt(rst.nextToken());
            savedGreens[i] = Integer.parseInt(gst.nextToken());
            savedBlues[i] = Integer.parseInt(bst.nextToken());
            Log.d("VIDEO", "R=" + savedReds[i] + " G=" + savedGreens[i] + " Blue=" + savedBlues[i]);
        }
        // Entry 0 is the latest pick. An all-zero first entry, as when nothing has been saved,
        // falls back to the first preset (214, 242, 131).
        ballRed = savedReds[0];
        ballGreen = savedGreens[0];
        ballBlue = savedBlues[0];
        if (ballRed == 0 && ballGreen == 0 && ballBlue == 0) {
            ballRed = 214;
            ballGreen = 242;
            ballBlue = 131;
        }
    }

    public void shareVideo(int selected) {

        // Shares a file URI of the chosen video through the system chooser.
        Intent share = new Intent(Intent.ACTION_SEND);

        share.setType("video/mp4");

        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoDir, videoFiles[selected])));

        startActivity(Intent.createChooser(share, "Share video"));

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.d("VIDEO", "surfaceChanged fmt=" + format + " size=" + width + "x"
                + height);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("VIDEO", "surfaceCreated");
        // Sets the flag under the activity's monitor and wakes any thread waiting on it.
        synchronized (this) {
            surfaceReady = true;
            this.notifyAll();
        }
        // When the remembered position is past 66666, nextFrame is called to step on the new
        // surface; its own guards still apply.
        if (currentPosition > 66666)
            nextFrame();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("VIDEO", "Surface destroyed");
        // Clears the flag and notifies waiters; the inner synchronized block re-enters the monitor
        // it already holds.
        synchronized (this) {
            surfaceReady = false;
            synchronized (this) {
                this.notifyAll();
            }
        }
    }

    public void saveBallColors() {
        final String RED = "RED";
        final String GREEN = "GREEN";
        final String BLUE = "BLUE";
        final String COUNT = "COUNT";
        String red;
        String green;
        String blue;
        int count;
        int[] reds, greens, blues;
        int i;

        // Reads the stored list into slots 1 to count and puts the current color at slot 0, then
        // writes back the first ten. A stored list A to J with new color N becomes N, A to I, so
        // the oldest entry drops off.
        SharedPreferences pref = getSharedPreferences("myBowlerPrefFile", MODE_PRIVATE);

        red = pref.getString(RED, "");
        green = pref.getString(GREEN, "");
        blue = pref.getString(BLUE, "");
        count = pref.getInt(COUNT, 0);
        StringTokenizer rst = new StringTokenizer(red, ",");
        StringTokenizer gst = new StringTokenizer(green, ",");
        StringTokenizer bst = new StringTokenizer(blue, ",");
        reds = new int[11];
        greens = new int[11];
        blues = new int[11];
        // start saving from 1
        for (i = 1; i <= count; i++) {
            reds[i] = Integer.parseInt(rst.nextToken());
            greens[i] = Integer.parseInt(gst.nextToken());
            blues[i] = Integer.parseInt(bst.nextToken());
            Log.d("VIDEO", "i=" + i + "red=" + reds[i] + " green=" + greens[i]
                    + " Blue=" + blues[i]);

        }
        reds[0] = ballRed;
        greens[0] = ballGreen;
        blues[0] = ballBlue;

        SharedPreferences.Editor editor = pref.edit();
        StringBuilder redlist = new StringBuilder();
        StringBuilder greenlist = new StringBuilder();
        StringBuilder bluelist = new StringBuilder();
        // Each string ends with a trailing comma, which StringTokenizer skips when reading.
        for (i = 0; i < 10; i++) {
            redlist.append(reds[i] + ",");
            greenlist.append(greens[i] + ",");
            bluelist.append(blues[i] + ",");
        }
        editor.putString(RED, redlist.toString());
        editor.putString(GREEN, greenlist.toString());
        editor.putString(BLUE, bluelist.toString());
        editor.putInt(COUNT, 10);
        editor.apply();
    }

    public void updateButtonAlpha() {
        // Applies controlAlpha to the playback buttons and to the share button, looked up by the
        // same id as btnShare_off.
        playStopButton.setAlpha(controlAlpha);
        loopButton.setAlpha(controlAlpha);
        Button btnShare = (Button) findViewById(R.id.btn_share);

        nextButton.setAlpha(controlAlpha);
        prevButton.setAlpha(controlAlpha);

        btnShare.setAlpha(controlAlpha);

    }

    /**
     * Compute scale.
     */
    public void computeScale() {
        // The last calibration (the default until one is made) is rescaled from a 1280-px-wide
        // reference to the actual screen width. Example: a 1920-px screen multiplies it by
        // 1280 / 1920 = 2/3.
        calibrationScale = SpeedLimits.scale;
        calibrationScale = calibrationScale * 1280
                / screenWidth;
    }


    public void showColorPicker() {
        buildColorDialog();
    }

    public void buildColorDialog() {
        // Shows two lists: the ten saved colors labeled with their RGB values, and the presets by
        // name, each drawn by ColorArrayAdapter from parallel RGB arrays.
        final Dialog colorDialog = new Dialog(this);
        colorDialog.setTitle("Pick the color of the ball");
        colorDialog.setContentView(R.layout.popup_colorlist);
        ListView lv = (ListView) colorDialog.findViewById(R.id.list1);
        ListView lv2 = (ListView) colorDialog.findViewById(R.id.list2);
        ArrayList<String> colorValuelist = new ArrayList<String>();
        ArrayList<String> colorNameList = new ArrayList<String>();

        for (int i = 0; i < savedReds.length; i++) {
            String colorLable1 = getString(R.string.colorLable1, savedReds[i],
                    savedGreens[i], savedBlues[i]);
            colorValuelist.add(colorLable1);
        }
        for (int i = 0; i < mNameList.length; i++) {
            colorNameList.add(mNameList[i]);
        }

        ColorArrayAdapter adapter = new ColorArrayAdapter(this,
                R.layout.simplest_list_item, colorValuelist, savedReds,
                savedGreens, savedBlues);
        ColorArrayAdapter adapter2 = new ColorArrayAdapter(this,
                R.layout.simplest_list_item, colorNameList, colorRed, colorGreen, colorBlue);
        lv.setAdapter(adapter);
        lv2.setAdapter(adapter2);
        colorDialog.show();

        Button selectBtn = (Button) colorDialog.findViewById(R.id.button1);
        Button cancelBtn = (Button) colorDialog.findViewById(R.id.button2);

        // Both buttons and both lists get listeners that receive this activity and the dialog.
        selectBtn.setOnClickListener(new ColorPickerOpener(this, colorDialog));
        cancelBtn.setOnClickListener(new DialogDismisser(this, colorDialog));
        lv.setOnItemClickListener(new ColorSelectListener(this, colorDialog));
        lv2.setOnItemClickListener(new PresetColorClickListener(this, colorDialog));
    }

    public void refreshVideoList() {
        // Ensures Vids and Thumbnails exist, lists the .mp4 files into videoFiles, and writes a
        // JPEG micro thumbnail for the first file only.
        videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getClass().getPackage().getName());
        thumbnailDir = new File(videoDir, "Thumbnails");
        videoDir = new File(videoDir, "Vids");

        // Create the storage directory if it does not exist
        if (!videoDir.exists()) {
            if (!videoDir.mkdirs()) {
                Log.d("VIDEO", "Failed to create Media directory.");
            }
        }
        if (!thumbnailDir.exists()) {
            if (!thumbnailDir.mkdirs()) {
                Log.d("VIDEO", "Failed to create thumbnail directory.");
            }
        }

        videoFiles = MediaFileLister.listFilesFor(videoDir, "*.mp4", this);

        if (videoFiles != null && videoFiles.length > 0) {
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(new File(
                    videoDir, videoFiles[0]).toString(), MediaStore.Video.Thumbnails.MICRO_KIND);
            // A video the platform can't make a thumbnail of gets none.
            if (thumb == null)
                return;
            // The thumbnail is named after the part of the file name before its first dot; for
            // example, clip.mp4 gives clip.JPEG.
            String jpegNameWithoutExt = (videoFiles[0].split("\\."))[0];
            File jpegFile = new File(thumbnailDir, jpegNameWithoutExt
                    + ".JPEG");
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(jpegFile);
                thumb = thumb.copy(Bitmap.Config.ARGB_8888, true);
                thumb.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
            try {
                // Flush and close run outside the first try, so they also run after a failed
                // compress; a null stream is skipped.
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveSpeedImage() {
        Bitmap speedImage;

        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getClass().getPackage().getName());
        File speedDir = new File(appDir, "Speed");
        File imageDir = new File(appDir, "Images");

        // Draws frame-21 at alpha 100 over frame-22, so both ball positions show in one image.
        Bitmap b1 = BitmapFactory.decodeFile(new File(imageDir, "frame-21.png").toString());
        Bitmap b2 = BitmapFactory.decodeFile(new File(imageDir, "frame-22.png").toString());
        speedImage = Bitmap.createBitmap(b2);
        speedImage = speedImage.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(speedImage);
        Paint frame21 = new Paint();
        frame21.setAlpha(100);
        canvas.drawBitmap(b1, 0, 0, frame21);

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        Paint outlinePaint = new Paint();
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(1);
        int x1, y1, x2, y2;
        // Ball positions come from the tracker's static getters, in the frame image's pixels.
        x1 = BallTracker.getFirstBallXValue();
        y1 = BallTracker.getFirstBallY();
        x2 = BallTracker.getSecondBallX();
        y2 = BallTracker.getSecondBallY();
        canvas.drawCircle(x1, y1, 8, outlinePaint);
        canvas.drawCircle(x2, y2, 8, outlinePaint);
        // Pixel distance divided by calibrationScale (pixels per meter) gives meters; for example,
        // 346 px at 173 px/m is 2 m.
        float distance = (float) ((float) Math.sqrt((x1 - x2) * (x1 - x2)
                + (y1 - y2) * (y1 - y2)) / calibrationScale);

        // shorten the arrow by 5 pixels at each end and draw its head at (x2, y2)
        float p1x, p1y, p2x, p2y, arrowInset;
        arrowInset = 5f;
        if (x2 < x1) {
            x1 -= arrowInset;
            x2 += arrowInset;
        } else {
            x1 += arrowInset;
            x2 -= arrowInset;
        }
        // The head lines are 10 px long at plus or minus 3.14/6 about the shaft's angle; the
        // factor (x2-x1)/|x2-x1| points them back toward x1. For a vertical line both head points
        // collapse to (x2, y2).
        double theta = 3.14 / 2, arrowLen = 10.0;
        double slope = 0.0;
        float dx = (float) x2, dy = (float) y2;
        if (x2 - x1 != 0) {
            slope = Math.atan((double) (y2 - y1) / (x2 - x1));
            theta = slope - 3.14 / 6.0;
            dx = (float) (x2 - (Math.cos(theta) * arrowLen * (x2 - x1) / (Math.abs(x2
                    - x1))));
            dy = (float) (y2 + (arrowLen * Math.sin(theta)));
            p1x = dx;
            p1y = dy;
            theta = slope + 3.14 / 6.0;
            p2x = (float) (x2 - (Math.cos(theta) * arrowLen * (x2 - x1) / (Math.abs(x2
                    - x1))));
            p2y = (float) (y2 + (arrowLen * Math.sin(theta)));
        } else {
            p1x = x2;
            p1y = y2;
            p2x = dx;
            p2y = dy;
        }

        canvas.drawLine(x1, y1, x2, y2, paint);
        canvas.drawLine(p1x, p1y, x2, y2, paint);
        canvas.drawLine(p2x, p2y, x2, y2, paint);
        String textLabel;
        Resources r = getResources();
        float dp = 1.0f;
        float px;
        String dist;
        dp = r.getDisplayMetrics().density;
        // Text size is 14 dp converted to pixels and truncated.
        px = (int) (14 * dp);

        // mph is converted to km/h by 8/5 = 1.6, so 60 mph prints 96.0 kmph. Speeds above the free
        // limit print the limit message instead.
        if (ballSpeed_mph <= SpeedLimits.freeSpeedLimit)

            textLabel = String.format("Speed=%.01f MPH (%.01f kmph)",
                    ballSpeed_mph,
                    (ballSpeed_mph * 8 / 5));
        else
            textLabel = String.format(
                    "Max speed %.1f MPH allowed with free version. Buy Pro version", SpeedLimits.freeSpeedLimit);
        Paint speedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        speedTextPaint.setColor(Color.BLACK);
        speedTextPaint.setTextSize(px);
        speedTextPaint.setShadowLayer(2, 0, 1, 0xFFFFFFFF);
        Rect bounds = new Rect();
        speedTextPaint.getTextBounds(textLabel, 0, textLabel.length(), bounds);
        // The label is centered over the arrow's midpoint and raised by its height plus 20 dp. If
        // that would go above the image it moves below the arrow, and it is clamped horizontally
        // to the frame width.
        int xc = (x1 + x2) / 2 - bounds.width() / 2;
        int yc = (int) ((y1 + y2) / 2 - (float) bounds.height() - 20.0f * dp);
        if (yc < 0)
            yc = (int) ((y1 + y2) / 2 + bounds.height() + 8.0f * dp);

        if (xc < 0)
            xc = 0;
        if (xc + bounds.width() > b1.getWidth())
            xc = (int) (b1.getWidth() - bounds.width() - 5.0f * dp);
        canvas.drawText(textLabel, xc, yc, speedTextPaint);
        // The tracker's frame interval is divided by 1e6 to give seconds; for example, 33333
        // prints 0.033 sec.
        if (ballSpeed_mph <= SpeedLimits.freeSpeedLimit)
            dist = String.format("Distance=%.02fm in %.03fsec", distance,
                    (float) BallTracker.getFrameInterval() / 1000000.0f);
        else
            dist = String.format("Ball Speed > %1$d detected", (int) SpeedLimits.freeSpeedLimit);
        Paint distanceTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        distanceTextPaint.setColor(Color.BLACK);
        px = (int) (12 * dp);
        distanceTextPaint.setTextSize(px);
        distanceTextPaint.setShadowLayer(2, 0, 1, 0xFFFFFFFF);
        canvas.drawText(dist, xc, (int) ((float) yc + 16.0f * dp), distanceTextPaint);
        FileOutputStream out = null;
        if (!speedDir.exists())
            speedDir.mkdirs();
        Date d = new Date();
        String saveDate = new SimpleDateFormat("yyMMdd_HHmm").format(d
                .getTime());
        try {

            // Saved as Speed_ plus the minute timestamp, a quality-100 JPEG in the Speed folder
            // that showSpeedDialog lists.
            out = new FileOutputStream(new File(appDir + "/Speed",
                    "Speed_" + saveDate + ".JPEG"));
            speedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
