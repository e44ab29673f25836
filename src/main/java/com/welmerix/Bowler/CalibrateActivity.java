/*
 * Lets the user record or choose an mp4 in Pictures/<package name>/Vids, play and step through it
 * on a SurfaceView, and set two lines against a person of picked height to get a pixels-per-meter
 * scale. Playback runs as a MovieDecoder inside a DecoderThread; mPlayTask and mIsPlaying hold its
 * state, and onPlaybackFinished clears both. Clicks, spinner choices and the capture result change
 * the recorded flag and start or stop playback, and updateControls then redraws buttons from
 * mIsPlaying, recorded and surfaceReady. The picked height feeds updateScale, which stores the
 * scale statically and in SpeedLimits.scale.
 */
package com.welmerix.Bowler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows a movie in a SurfaceView and derives the video scale from the known height
 * of a person marked with two lines.
 */
public class CalibrateActivity extends Activity implements SurfaceHolder.Callback, Button.OnClickListener,
        AdapterView.OnItemSelectedListener, NumberPicker.OnValueChangeListener, PlaybackListener {


    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; updateControls enables the play
     * button only while it is true. Static, so every instance shares it.
     */
    static boolean surfaceReady = false;
    /**
     * Height picked in the dialog, read back from both pickers on each change; static, so the last
     * choice persists while the process lives.
     */
    static int feet = 5;
    static int inches = 8;
    /**
     * Pixels per meter, written by updateScale and readable through getScale from other classes.
     */
    private static double scale = 1;
    /**
     * Static, so the instructions dialog appears at most once per process even when the activity
     * is recreated; onCreate sets it true in both branches.
     */
    static boolean instructionsShownOnce = false;
    public static VideoCaptureActivity va = null;
    public static CalibrateActivity ca = null;
    Button play_stop_button_calib, prevFrameButton, nextFrameButton;
    NumberPicker footPicker, inchPicker;
    Button btn_record_calib;
    Button btn2_calib;
    private Uri mMediaUri;

    // Folder holding the recorded movies.
    File dirName;
    private SurfaceView mSurfaceView;
    private String[] mFileNames;
    private int mSelectedIndex;
    private boolean recorded = false;
    /**
     * Alpha of the play and frame-step buttons: faint at 0.1 until the first click or a finished
     * recording sets it to 1.
     */
    private float controlAlpha = 0.1f;
    // How long the file is, in seconds.
    private double movieLengthSecs = 0;
    private double startPointXCalib = 0.0;
    private double startPointYCalib = 0.0;

    /**
     * dY1 and dY2 feed scaleY2 in updateScale; the scale itself comes from dfixedY1 and dfixedY2.
     */
    private double dY1 = 0.0;
    // pixel positions of the two calibration lines
    double dfixedY1 = 200;
    private double dY2 = 0.0;
    double dfixedY2 = 400;
    private double scaleY2 = 0;
    private double sliderLineDistance = 0;
    private double absSliderLineDistance = 0;
    /**
     * Height of the person in meters, recomputed by onValueChange; until then it is .001, the
     * divisor in updateScale.
     */
    double distanceMeters = .001;
    private boolean isCalibrateButtonClick = false;
    private boolean isMeasureButtonClick = false;
    public boolean showPopup = true;

    Button line1, line2;
    /**
     * Passed to PlaybackSettings.setRate each time a decoder is built.
     */
    private long mLoopStart = 10;
    /**
     * Non-null from the start of playback until onPlaybackFinished, the only place that clears it;
     * pausePlayer stops the thread but keeps the reference.
     */
    private DecoderThread mPlayTask;
    private boolean mIsPlaying;

    public static void setScale(double v) {
        scale = v;
    }

    public static double getScale() {
        return scale;
    }

    /**
     * Returns the Uri of the file created by createOutputMediaFile, or null when it gives none
     */
    private Uri createOutputMediaFileUri(int type) {
        File mediaFile = createOutputMediaFile(type);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * creates a file for a recorded video
     * under Pictures/&lt;package name&gt;/Vids/
     */
    private File createOutputMediaFile(int type) {
        // Stays null for any type other than 2, so only type 2 produces a file; callers then get a
        // null Uri.
        File file = null;
        //get the media storage directory
        String packageName = getClass().getPackage().getName();
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                packageName);
        mediaStorageDir = new File(mediaStorageDir, "Vids");

        //create the storage directory if does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            // If the folder is missing and cannot be made, no file is returned and startRecording
            // puts a null EXTRA_OUTPUT on the capture intent.
            return null;
        }

        // create the media file name
        Date now = new Date();
        // Names resolve to the second, so each recording gets a path of its own.
        String timeStamp = new SimpleDateFormat("yyMMdd_HHmmss").format(now.getTime());
        if (type == 2) {
            // The .mp4 ending is what loadMovieFiles asks MediaFileLister for, so new recordings
            // show up in the spinner.
            file = new File(mediaStorageDir.getPath() + File.separator + "SPDBALL_" + timeStamp + ".mp4");
        }
        return file;

    }

    /**
     * Asks the decoder thread to stop and blocks until it has finished; does nothing when no task
     * exists.
     */
    private void pausePlayer() {
        if (mPlayTask != null) {
            mPlayTask.stopPlayback();
            mPlayTask.awaitFinished();
        }
    }

    /**
     * Rebuilds button and text state from mIsPlaying, recorded and surfaceReady, looking views up
     * by id on each call; it calls updateButtonAlpha, so bindViews must have run first.
     */
    private void updateControls() {
        Button playStopButton = (Button) findViewById(R.id.play_stop_button_calib);
        Button calibrateButton = (Button) findViewById(R.id.btn2_calib);
        TextView instructionText = (TextView) findViewById(R.id.TextView);
        if (mIsPlaying) {
            playStopButton.setBackgroundResource(R.drawable.btn_pause);
        } else {
            playStopButton.setBackgroundResource(R.drawable.btn_play);
        }
        float calibrateButtonAlpha;

        // Before a recording or play, the calibrate button is fully transparent as well as
        // disabled.
        if (recorded)
            calibrateButtonAlpha = 1;
        else
            calibrateButtonAlpha = 0;
        int color;
        if (recorded) {
            color = Color.BLACK;
            instructionText.setText(R.string.text_btn2_calib_2);
            instructionText.setTextColor(color);
        } else {
            color = Color.GREEN;
            instructionText.setText(R.string.text_btn2_calib_1);
            instructionText.setTextColor(color);
        }


        /* Now set buttons */
        // Play needs a live surface. The calibrate button stays hidden and disabled until a video
        // is recorded or played.
        playStopButton.setEnabled(surfaceReady);
        calibrateButton.setAlpha(calibrateButtonAlpha);
        calibrateButton.setEnabled(recorded);
        updateButtonAlpha();

    }

    /**
     * Restarts playback shifted by dt microseconds.
     */
    public void seekBy(View view, int dt) {
        MovieDecoder.isFrameUpdated();

        // A running decoder is stopped and awaited before a new one is built at the shifted
        // position.
        if (mIsPlaying) {
            Log.d("VIDEO", "stopping movie");
            pausePlayer();
            mPlayTask.awaitFinished();
            mIsPlaying = false;
            MovieDecoder.setFrameUpdated(false);
        }
        MovieDecoder.setFrameUpdated(false);
        Log.d("VIDEO", "Moved by " + dt * 1.e-6 + " sec");

        // The offset applied is dt minus 33300 µs: nextFrame's 33000 moves back 300 µs,
        // prevFrame's -66600 moves back 99900 µs.
        MovieDecoder.advancePosition(dt - 33300);
        // The shifted position is also stored as the decoder's pause position.
        MovieDecoder.setPausePosition(MovieDecoder.getCurrentPosition());
        Log.d("VIDEO", "starting movie");
        PlaybackSettings pb = new PlaybackSettings();
        pb.setRate(mLoopStart);
        Surface surface = mSurfaceView.getHolder().getSurface();
        MovieDecoder decoder;
        try {
            // Reopens the file chosen in the spinner; this needs mFileNames non-null, which
            // loadMovieFiles only ensures when the Vids folder has files.
            decoder = new MovieDecoder(this, new File(dirName, mFileNames[mSelectedIndex]), surface, pb);
        } catch (IOException ioe) {
            Log.e("VIDEO", "Unable to play movie", ioe);
            // On failure the surface is released and the method returns with mIsPlaying false.
            surface.release();
            return;
        }

        mPlayTask = new DecoderThread(decoder, this);

        mIsPlaying = true;
        updateControls();
        mPlayTask.startPlayback();


    }

    /**
     * Returns at once; frame stepping goes through nextFrame and prevFrame instead.
     */
    public void advanceNextTimeFrame(View v) {
        return;

    }

    /**
     * Binds views to the click-listener
     */
    public void bindViews() {

        // Every control routes clicks to this activity's onClick, which tells them apart by view
        // id.
        play_stop_button_calib = (Button) findViewById(R.id.play_stop_button_calib);


        btn_record_calib = (Button) findViewById(R.id.btn_record_calib);
        btn2_calib = (Button) findViewById(R.id.btn2_calib);
        prevFrameButton = (Button) findViewById(R.id.btn_prev_calib);
        nextFrameButton = (Button) findViewById(R.id.btn_next_calib);

        play_stop_button_calib.setOnClickListener(this);
        btn_record_calib.setOnClickListener(this);


        prevFrameButton.setOnClickListener(this);
        nextFrameButton.setOnClickListener(this);
        btn2_calib.setOnClickListener(this);
        // Starts faint; updateControls later sets it to 0 or 1 from the recorded flag.
        btn2_calib.setAlpha(0.1f);
    }

    /**
     * Plays or pauses the movie.
     */
    public void togglePlayback() {

        // Reset on each toggle, in both the pause and start branches.
        MovieDecoder.setPausePosition(1000000000);
        if (mIsPlaying) {
            Log.d("VIDEO", "stopping movie");
            pausePlayer();
            mPlayTask.awaitFinished();
            mIsPlaying = false;
            MovieDecoder.setFrameUpdated(false);
        } else {
            // With no listed files nothing starts and mIsPlaying stays false.
            if (mFileNames != null && mFileNames.length > 0) {
                // A leftover task blocks a new start until onPlaybackFinished clears it; this
                // return also skips DrawView.setPlaying.
                if (mPlayTask != null) {
                    Log.w("VIDEO", "movie already playing");
                    return;
                }

                Log.d("VIDEO", "starting movie");
                PlaybackSettings pb = new PlaybackSettings();
                pb.setRate(mLoopStart);
                Surface surface = mSurfaceView.getHolder().getSurface();
                Log.d("VIDEO", "playback rate is set");
                MovieDecoder decoder;
                try {
                    decoder = new MovieDecoder(this, new File(dirName, mFileNames[mSelectedIndex]), surface, pb);
                } catch (IOException ioe) {
                    Log.e("VIDEO", "Unable to play movie", ioe);
                    surface.release();
                    return;
                }

                mPlayTask = new DecoderThread(decoder, this);

                // mIsPlaying is set before startPlayback so updateControls already shows the pause
                // image.
                mIsPlaying = true;
                updateControls();
                mPlayTask.startPlayback();

            }
        }

        DrawView.setPlaying(mIsPlaying);

    }

    /**
     * Called through PlaybackListener when a decoder stops; clearing mPlayTask is what lets
     * togglePlayback start a new task.
     */
    @Override
    public void onPlaybackFinished() {
        Log.d("VIDEO", "playback stopped");
        mIsPlaying = false;
        mPlayTask = null;
        updateControls();
    }

    /**
     * The scale is the absolute gap between dfixedY1 and dfixedY2 divided by distanceMeters; lines
     * at 200 and 400 with 5 ft 8 in (1.7272 m) give 200 / 1.7272, about 115.8 pixels per meter.
     */
    public void updateScale() {

        scaleY2 = dY2 - dY1;
        sliderLineDistance = dfixedY2 - dfixedY1;
        // The square root of the square is the absolute value, so the order of the two lines does
        // not matter.
        absSliderLineDistance = Math.sqrt(sliderLineDistance * sliderLineDistance);

        scale = absSliderLineDistance / distanceMeters;
        // Copied into SpeedLimits.scale so that class sees the new value.
        SpeedLimits.scale = scale;
        Log.d("VIDEO", "scale=" + scale);

    }


    /**
     * Stops any playback first; the OK button and checkbox hand off to CalibrateDoneListener and
     * CalibrateResetListener with this activity.
     */
    public void showInstructionsDialog() {
        pausePlayer();

        // custom dialog
        final Dialog dialog = new Dialog(this);
        dialog.setTitle("3 STEPS INSTRUCTION");
        dialog.setContentView(R.layout.instructions_popup_calib1);

        // set the custom dialog components - button and checkbox
        Button dialogButton = (Button) dialog.findViewById(R.id.button1);
        CheckBox checkbox1 = (CheckBox) dialog.findViewById(R.id.checkBox1_calib);
        dialogButton.setOnClickListener(new CalibrateDoneListener(this, dialog));
        checkbox1.setOnClickListener(new CalibrateResetListener(this));

        dialog.show();

    }

    /**
     * Runs this activity's onPause steps directly, stops any decoder again, then launches the
     * system video capture with request code 200, writing to a new timestamped file.
     */
    public void startRecording() {
        onPause();

        if (mPlayTask != null) {
            pausePlayer();
            mPlayTask.awaitFinished();
        }

        // For Video Recording, create Intent and launch the Video Recording and Preview App of Android
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        //create a file to save the video in Pictures/<package name>/Vids/
        mMediaUri = createOutputMediaFileUri(2);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);
        // A quality of 1 asks the capture app for high quality.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, 200);

    }

    /**
     * Rebuilds dirName as the same Vids folder createOutputMediaFile writes to and fills the
     * spinner with its mp4 names; when the folder is empty or missing, mFileNames keeps its
     * earlier value and the adapter is left as it was.
     */
    public void loadMovieFiles() {
        Spinner spinner = (Spinner) findViewById(R.id.playMovieFile_spinner_calib);


        String packageName = getClass().getPackage().getName();
        dirName = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                packageName);
        // Folder name for File
        dirName = new File(dirName, "Vids");

        // isDirectory is checked first, so listFiles is only called on an existing folder.
        if (dirName.isDirectory() && dirName.listFiles().length > 0) {
            //loading existing videos from folder "dirName"
            mFileNames = MediaFileLister.listFilesFor(dirName, "*.mp4", this);
            //show a list of videos in the Spinner
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, mFileNames);
            adapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(adapter);

        }
        spinner.setOnItemSelectedListener(this);
    }


    public void setTouchListeners() {
        // Touch listeners for line1 and line2
        line1.setOnTouchListener(new Y1TouchListener(this));
        line2.setOnTouchListener(new Y2TouchListener(this));
    }

    /**
     * Stores showPopup in the private file myBowlerPrefFile; apply writes it in the background.
     */
    public void savePreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences
                ("myBowlerPrefFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("showCalibInstruction", showPopup);
        Log.d("VIDEO", "setting showCalibInstruction " + showPopup);
        editor.apply();
    }

    public void loadPreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences
                ("myBowlerPrefFile", Context.MODE_PRIVATE);
        // A missing key reads as true, so a first launch shows the instructions.
        showPopup = sharedPreferences.getBoolean("showCalibInstruction", true);
        Log.d("VIDEO", "got showCalibInstruction " + showPopup);
    }

    /**
     * Applies controlAlpha to the step and play buttons; nextFrameButton and prevFrameButton come
     * from bindViews.
     */
    public void updateButtonAlpha() {

        Button play_stop_button_calib = (Button) findViewById(R.id.play_stop_button_calib);
        nextFrameButton.setAlpha(controlAlpha);
        prevFrameButton.setAlpha(controlAlpha);
        play_stop_button_calib.setAlpha(controlAlpha);
    }

    public void nextFrame(View view) {
        if (surfaceReady) {
        }
        seekBy(view, 33000);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture recorded nothing, so calibration waits for a video to be played.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A successful capture, whatever its request code, reloads the list so the new file
        // appears, enables the controls and shows the lines.
        loadMovieFiles();
        recorded = true;
        controlAlpha = 1;
        // Calls onResume directly to rewind the decoder positions and refresh the controls.
        onResume();
        line1.setAlpha(1);
        line2.setAlpha(1);
        Toast t = Toast.makeText(getBaseContext(), "Play and Pause the Video", Toast.LENGTH_LONG);
        t.show();
        TextView instructionText = (TextView) findViewById(R.id.TextView);
        int color = getResources().getColor(R.color.GreenYellow);
        instructionText.setText(R.string.text_btn2_calib_3);
        instructionText.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        // Any click makes the play and step buttons fully opaque first.
        controlAlpha = 1;
        updateButtonAlpha();
        if (v.getId() == R.id.play_stop_button_calib) {
            togglePlayback();
            // recorded is set after togglePlayback, so the updateControls at the end of onClick is
            // the one that enables the calibrate button.
            recorded = true;
            line1.setAlpha(1);
            line2.setAlpha(1);
        } else if (v.getId() == R.id.btn_record_calib) {
            startRecording();
            // recorded is cleared after startRecording returns; onActivityResult sets it again
            // once a capture succeeds.
            recorded = false;
            line1.setAlpha(0);
            line2.setAlpha(0);
        } else if (v.getId() == R.id.btn2_calib) {
            show(v);
        } else if (v.getId() == R.id.btn_prev_calib) {
            prevFrame(v);
        } else if (v.getId() == R.id.btn_next_calib) {
            nextFrame(v);

        }

        updateControls();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibrate);

        mSurfaceView = (SurfaceView) findViewById(R.id.playMovie_surface_calib);
        mSurfaceView.getHolder();
        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        // Locked to landscape, with the screen kept on while this window shows.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // bindViews must precede updateControls, which reads the step buttons through
        // updateButtonAlpha.
        bindViews();


        loadMovieFiles();

        recorded = false;
        updateControls();

        MovieDecoder.setCurrentPosition(0);

        if (mPlayTask != null) {
            pausePlayer();
            mPlayTask.awaitFinished();
        }

        loadPreferences();

        // The dialog needs both a first showing in this process and the saved showPopup flag;
        // otherwise a toast prompts for a recording.
        if (!(instructionsShownOnce) && showPopup) {
            showInstructionsDialog();
            Toast t = Toast.makeText(getBaseContext(), "Please read the instructions carefully", Toast.LENGTH_LONG);
            t.show();
            instructionsShownOnce = true;
        } else {
            Toast t = Toast.makeText(getBaseContext(), "Record a video of a person stading at the bowling crease", Toast.LENGTH_LONG);
            t.show();
            instructionsShownOnce = true;

        }
        // The two calibration lines, hidden until a video is shown
        line1 = (Button) findViewById(R.id.line1);
        line2 = (Button) findViewById(R.id.line2);
        line1.setAlpha(0);
        line2.setAlpha(0);
        //calculation of display parameters
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Initial position of line 1 and line2
        dfixedY1 = size.y / 3;
        dfixedY2 = size.y * 2 / 3;

        // Top padding shifts each line's content down to its start position.
        line1.setPadding(0, (int) dfixedY1, 0, 0);
        line2.setPadding(0, (int) dfixedY2, 0, 0);
        setTouchListeners();


        startActivity(new Intent(this, DummyActivity.class));


    }

    /**
     * Reads the length of the chosen file, then calls togglePlayback twice with a position reset
     * between; when idle, the first call starts a decoder and the second, seeing mIsPlaying true,
     * stops it.
     */
    @Override
    public void onItemSelected(AdapterView<?> adaptor, View v, int position, long id) {

        ((TextView) adaptor.getChildAt(0)).setTextColor(Color.BLUE);
        ((TextView) adaptor.getChildAt(0)).setTextSize(12);
        mSelectedIndex = ((Spinner) adaptor).getSelectedItemPosition();


        Log.d("VIDEO", "onItemSelected: " + mSelectedIndex + " '" + mFileNames[mSelectedIndex] + "'");
        if ((dirName.isDirectory()) && (dirName.listFiles().length > 0)) {
            File moviePath = new File(dirName, mFileNames[mSelectedIndex]);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(moviePath.getAbsolutePath());
            String durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Duration is in milliseconds, and long division truncates, so 12850 ms gives 12 s.
            // Missing metadata counts as 0 s.
            movieLengthSecs = durationMs == null ? 0 : Long.parseLong(durationMs) / 1000;
            Log.d("VIDEO", "Movie length is " + movieLengthSecs + " sec");
            // For example, 125 s gives 2 minutes and 5 seconds.
            int movieMinutes = (int) (movieLengthSecs / 60);
            int movieSeconds = (int) movieLengthSecs - movieMinutes * 60;


            updateControls();

            togglePlayback();
            MovieDecoder.setCurrentPosition(0);

            togglePlayback();


        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Blocks until the decoder thread ends, so no playback continues while the activity is paused.
     */
    @Override
    protected void onPause() {
        Log.d("VIDEO", "CalibrateActivity onPause");
        super.onPause();
        if (mPlayTask != null) {
            pausePlayer();
            mPlayTask.awaitFinished();
        }
    }

    /**
     * Each resume rewinds the static decoder position, reloads the file list and redraws the
     * controls; onActivityResult also calls this directly.
     */
    @Override
    protected void onResume() {
        Log.d("VIDEO", "CalibrateActivity onResume");
        super.onResume();

        MovieDecoder.setCurrentPosition(0);
        MovieDecoder.setPausePosition(900000000);
        isCalibrateButtonClick = false;
        isMeasureButtonClick = false;
        loadMovieFiles();

        updateControls();
        Log.d("Calib", "y1=" + dfixedY1 + " y2=" + dfixedY2);

    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

        // Both pickers are read whichever one changed, so feet and inches always match the dialog.
        feet = footPicker.getValue();
        inches = inchPicker.getValue();
        // Inches to meters: 5 ft 9 in is 69 in, times 0.0254 gives 1.7526 m.
        distanceMeters = 0.0254 * (feet * 12 + inches);
        Log.d("VIDEO", "Distance =" + feet + " ft " + inches + " in =" + distanceMeters + " m");

        updateScale();

    }

    public void prevFrame(View view) {
        if (surfaceReady) {
        }
        seekBy(view, -66600);
    }

    /**
     * Stops playback, then opens the height dialog with feet 0 to 7 (starting at 5) and inches 0
     * to 11 (starting at 9); changes go to onValueChange, the buttons to CalibrateConfirmListener
     * and CalibrateDismissListener.
     */
    public void show(View v) {
        pausePlayer();
        final Dialog dialog = new Dialog(this);
        dialog.setTitle("Pick the height of the person standing at the crease");
        dialog.setContentView(R.layout.number_picker_popup);
        Button confirmButton = (Button) dialog.findViewById(R.id.button1);
        Button dismissButton = (Button) dialog.findViewById(R.id.button2);


        // Number Pickers for feet and inches
        footPicker = (NumberPicker) dialog.findViewById(R.id.NumberPicker_foot);
        inchPicker = (NumberPicker) dialog.findViewById(R.id.NumberPicker_inch);

        footPicker.setMaxValue(7);
        footPicker.setMinValue(0);
        // Default value of number picker
        footPicker.setValue(5);
        // Wrapping false => non circular selection with max to min and vice versa
        footPicker.setWrapSelectorWheel(false);
        footPicker.setOnValueChangedListener(this);


        inchPicker.setMaxValue(11);
        inchPicker.setMinValue(0);
        // Default value of number picker
        inchPicker.setValue(9);
        // Wrapping false => non circular selection with max to min and vice versa
        inchPicker.setWrapSelectorWheel(false);
        inchPicker.setOnValueChangedListener(this);


        confirmButton.setOnClickListener(new CalibrateConfirmListener(this, dialog));
        dismissButton.setOnClickListener(new CalibrateDismissListener(this, dialog));

        dialog.show();


    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("VIDEO", "surfaceChanged fmt=" + format + " size=" + width + "x" +
                height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("VIDEO", "surfaceCreated");
        // Enables the play button through updateControls once the surface exists.
        surfaceReady = true;
        updateControls();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("VIDEO", "Surface destroyed");
        // Only the flag changes here; the play button follows at the next updateControls.
        surfaceReady = false;
    }


}
