/*
 * Runnable that copies the first plane of a captured image into a byte array and writes it to a
 * file, replacing any earlier contents.
 */
package com.welmerix.Bowler;

import android.media.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

// Saves an {@link Image} into the specified {@link File}.
class ImageSaver implements Runnable {

    /**
     * The image to save
     */
    private final Image image;
    /**
     * The file we save the image into.
     */
    private final File file;

    public ImageSaver(Image image, File file) {
        this.image = image;
        this.file = file;
    }

    @Override
    public void run() {

        // Only plane 0 is written, which holds the whole encoded picture for single-plane formats
        // such as JPEG.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        FileOutputStream output = null;
        try
        {
            output = new FileOutputStream(file);
            output.write(bytes);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally
        {
            // Closing the image in finally returns its buffer to the reader even when the write
            // fails; write errors are only printed.
            image.close();

            if (null != output)
            {
                try
                {
                    output.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
