/*
 * Drives a camera2 session through the fragment lifecycle. onResume starts a background
 * HandlerThread and opens the camera once the texture exists; openCamera checks the CAMERA
 * permission, picks sizes in setUpCameraOutputs and opens the device, and stateCallback then
 * builds the capture session. Camera and image callbacks run on backgroundHandler, so onPause
 * closes the camera before quitting that thread. A picture is a chain of single captures sharing
 * previewRequestBuilder and the state field with AfAeCaptureCallback, each step changing one
 * trigger or step number.
 */
package com.welmerix.Bowler;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v13.app.FragmentCompat;
import android.support.v13.app.OnRequestPermissionsResultCallback;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Live calibration with the camera2 API: the back camera's preview, a still picture taken through
 * the focus and exposure steps of AfAeCaptureCallback, and the height of the person at the crease
 * turned into SpeedLimits.scale.
 */
public class CameraFragment extends Fragment implements View.OnClickListener,
        OnRequestPermissionsResultCallback {

    /**
     * Static, so every instance of this fragment shares them for the life of the process;
     * showHeightDialog starts its pickers at these values, 5 ft 9 in until they change.
     */
    static int heightFeet = 5;
    static int heightInches = 9;

    // 0 shows the preview; 1 to 4 are the still-capture steps of AfAeCaptureCallback.
    int state = 0;
    /**
     * Package-visible so the callback and listener classes handed this fragment can reach them;
     * closeCamera sets the device and session back to null.
     */
    CameraDevice cameraDevice;
    CameraCaptureSession captureSession;
    CaptureRequest.Builder previewRequestBuilder;
    /**
     * unlockFocus passes this to setRepeatingRequest to restart the preview after a still.
     */
    CaptureRequest previewRequest;
    /**
     * A single instance is used for the focus, precapture and unlock captures, so what it does
     * with each result depends on the shared state field.
     */
    CameraCaptureSession.CaptureCallback captureCallback = new AfAeCaptureCallback(this);
    /**
     * Non-null only between onResume and onPause; the camera, session and image reader callbacks
     * are all delivered on its thread.
     */
    Handler backgroundHandler;
    File file;
    /**
     * Assigned each time the height dialog opens, so they are null until it has been shown once.
     */
    NumberPicker feetPicker;
    NumberPicker inchesPicker;
    /**
     * applyHeight divides by this; being a double, 0 yields an infinite scale rather than an
     * exception.
     */
    double heightMeters;

    private AutoFitTextureView textureView;
    private HandlerThread backgroundThread;
    private ImageReader imageReader;
    /**
     * Stays null until setUpCameraOutputs finds a back camera; openCamera reports an error while
     * it is null.
     */
    private String cameraId;
    private Size previewSize;
    /**
     * False unless the camera reports a flash unit; setAutoFlash changes nothing while it is
     * false.
     */
    private boolean flashSupported;

    /**
     * Installed only when the texture was not ready in onResume; the first available surface opens
     * the camera at the view's size.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener =
            new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // The device is stored first because createPreviewSession reads cameraDevice.
            cameraDevice = camera;
            createPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Clearing the field stops closeCamera from closing the device a second time.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
            // On a camera error the screen is finished, but only if the fragment is still
            // attached.
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    };

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        textureView = (AutoFitTextureView) view.findViewById(R.id.texture);
        // Both buttons share onClick, which tells them apart by view id.
        view.findViewById(R.id.picture).setOnClickListener(this);
        view.findViewById(R.id.height).setOnClickListener(this);
        file = new File(getActivity().getExternalFilesDir(null), "calibrate.jpg");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new thread each time, since onPause quits it and clears both fields; it must exist
        // before openCamera, which passes backgroundHandler on.
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        // The texture is ready at once when coming back to the screen; else it is awaited.
        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        // The camera is closed first so no callback is posted to a thread that is quitting;
        // quitSafely lets already queued messages run and join waits for them.
        closeCamera();
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        backgroundThread = null;
        backgroundHandler = null;
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.picture) {
            takePicture();
        } else if (view.getId() == R.id.height) {
            showHeightDialog();
        }
    }

    private void requestCameraPermission() {
        // Below API 23 FragmentCompat answers false here and posts the current grant state back,
        // so the request path is always taken.
        if (FragmentCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            new PermissionConfirmationDialog().show(getChildFragmentManager(), "dialog");
        } else {
            // Request code 1 is the one onRequestPermissionsResult checks; results with other
            // codes are ignored.
            FragmentCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When granted, the screen resumes after the system's dialog and opens the camera then.
        if (requestCode == 1 && (grantResults.length != 1
                || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            // An empty result array, which the platform sends when the request is interrupted,
            // counts as refusal too.
            ErrorDialog.newInstance(getString(R.string.camera_permission_needed))
                    .show(getChildFragmentManager(), "dialog");
        }
    }

    // Picks the back camera, its largest JPEG size for the still reader and a preview size that
    // fits the view.
    private void setUpCameraOutputs(int width, int height) {
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            // Front and external cameras, and any without a stream map, are skipped; the loop
            // returns at the first match.
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                StreamConfigurationMap map = characteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (facing == null || facing != CameraCharacteristics.LENS_FACING_BACK || map == null) {
                    continue;
                }
                SizeAreaComparator byArea = new SizeAreaComparator();
                Size largest = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), byArea);
                // The reader is sized to the largest JPEG output and holds at most two images at a
                // time.
                imageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(),
                        ImageFormat.JPEG, 2);
                imageReader.setOnImageAvailableListener(new ImageAvailableListener(this), backgroundHandler);

                // Camera sizes are landscape: the largest one inside the view, else the smallest.
                List<Size> fitting = new ArrayList<Size>();
                Size[] choices = map.getOutputSizes(SurfaceTexture.class);
                for (Size size : choices) {
                    // For a 1080x1920 portrait view the bounds are 1920 by 1080, so a 1920x1080
                    // size fits and 2560x1440 does not.
                    if (size.getWidth() <= Math.max(width, height) && size.getHeight() <= Math.min(width, height)) {
                        fitting.add(size);
                    }
                }
                // With nothing fitting, the smallest size by area is used instead.
                previewSize = fitting.isEmpty() ? Collections.min(Arrays.asList(choices), byArea)
                        : Collections.max(fitting, byArea);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
                } else {
                    // In portrait the sides are swapped, so a 1920x1080 preview gets a 1080:1920
                    // view.
                    textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
                }
                Boolean flash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                flashSupported = flash != null && flash;
                // cameraId is set last, only after a match; if an exception comes first it keeps
                // its earlier value, null on a first open.
                cameraId = id;
                return;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void openCamera(int width, int height) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Nothing is opened now; the camera is opened on a later resume once the permission is
            // granted.
            requestCameraPermission();
            return;
        }
        setUpCameraOutputs(width, height);
        if (cameraId == null) {
            ErrorDialog.newInstance(getString(R.string.camera_none)).show(getChildFragmentManager(), "dialog");
            return;
        }
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            // The result arrives in stateCallback on the background thread.
            manager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        // Session, then device, then reader; each is nulled, so a repeated call skips what is
        // already closed.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    // The session feeds the texture view and the still reader; SessionStateCallback starts the
    // repeating preview.
    private void createPreviewSession() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The buffer takes the chosen preview size rather than the view's own size.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // Only the texture is a target of preview requests, so preview frames never reach the
            // JPEG reader.
            previewRequestBuilder.addTarget(surface);
            // A capture can only target surfaces declared here, so the still reader's surface is
            // included from the start.
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
                    new SessionStateCallback(this), backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    // Locks the focus; AfAeCaptureCallback takes it from state 1.
    private void takePicture() {
        // A click before the session exists, or after the camera closes, is ignored.
        if (captureSession == null) {
            return;
        }
        try {
            // The trigger stays set on the shared builder until unlockFocus replaces it with
            // CANCEL.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            // The step is set before the capture so the callback already sees 1 when the result
            // comes back.
            state = 1;
            captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    void runPrecaptureSequence() {
        try {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            // Step 2 tells the callback to wait for the precapture metering.
            state = 2;
            captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    // The still goes to the JPEG reader, whose ImageAvailableListener saves it into file.
    void captureStillPicture() {
        // The fragment may be detached, or the camera closed, between capture steps.
        if (getActivity() == null || cameraDevice == null) {
            return;
        }
        try {
            // A separate builder from the still template, so the triggers left on the preview
            // builder are not carried into the still.
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            setAutoFlash(builder);
            // The repeating preview is stopped so the still is not queued behind preview frames.
            captureSession.stopRepeating();
            captureSession.capture(builder.build(), new SavedCaptureCallback(this), backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    // Releases the focus lock and goes back to the repeating preview.
    void unlockFocus() {
        try {
            // The cancel goes out as one capture; state is reset to 0 before the repeating
            // request, so later results are treated as preview.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            setAutoFlash(previewRequestBuilder);
            captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
            state = 0;
            captureSession.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    void setAutoFlash(CaptureRequest.Builder builder) {
        // Without a flash the builder keeps its template's exposure mode.
        if (flashSupported) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
        }
    }

    // Camera callbacks run on the background thread; the toast is shown on the UI thread.
    void showToast(String text) {
        Activity activity = getActivity();
        // After detach there is no activity and the toast is dropped.
        if (activity != null) {
            activity.runOnUiThread(new ToastRunnable(this, activity, text));
        }
    }

    private void showHeightDialog() {
        // A fresh dialog each time, so the picker fields are fetched again.
        Dialog dialog = new Dialog(getActivity());
        dialog.setTitle(R.string.camera_height_title);
        dialog.setContentView(R.layout.number_picker_popup);
        // Only feet and inches here: the shared layout's unit choice is left out.
        dialog.findViewById(R.id.unit_spinner).setVisibility(View.GONE);
        feetPicker = (NumberPicker) dialog.findViewById(R.id.NumberPicker_foot);
        inchesPicker = (NumberPicker) dialog.findViewById(R.id.NumberPicker_inch);
        // Feet range 0 to 7 and inches 0 to 11, starting from the shared static values.
        feetPicker.setMinValue(0);
        feetPicker.setMaxValue(7);
        feetPicker.setValue(heightFeet);
        inchesPicker.setMinValue(0);
        inchesPicker.setMaxValue(11);
        inchesPicker.setValue(heightInches);
        // button1 confirms and button2 only closes.
        dialog.findViewById(R.id.button1).setOnClickListener(new HeightConfirmListener(this, dialog));
        dialog.findViewById(R.id.button2).setOnClickListener(new DialogDismissListener(this, dialog));
        dialog.show();
    }

    // Pixels per metre. This screen has no lines to drag: the person at the crease is framed to
    // fill the preview from top to bottom, so the gap in pixels is the preview view's height.
    void applyHeight() {
        // The int height is promoted to double; with a 1920-pixel view and heightMeters 1.7526 (5
        // ft 9 in) the scale is about 1095.5.
        SpeedLimits.scale = textureView.getHeight() / heightMeters;
        Log.d("VIDEO", "scale=" + SpeedLimits.scale);
    }
}
