/*
 * Hands each new image from the reader to an ImageSaver posted on the fragment's background
 * handler, so the file write runs on that handler's thread.
 */
package com.welmerix.Bowler;

import android.media.ImageReader;

class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    final CameraFragment camera;

    ImageAvailableListener(CameraFragment fragment) {
        camera = fragment;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        camera.backgroundHandler.post(new ImageSaver(reader.acquireNextImage(), camera.file));
    }
}
