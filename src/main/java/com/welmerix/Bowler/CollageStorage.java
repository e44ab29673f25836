/*
 * Finds the collage images kept in a Collage folder inside a subfolder of the public Pictures
 * directory named after this class's package, and reports the size of the default display.
 * getCollageFiles lists that folder, sorts it by path and returns the absolute paths of its image
 * files in reverse order. A missing folder brings up an alert dialog and an empty one a toast, and
 * in both cases the returned list is empty. The constructor's context is used for these messages
 * and for the window service.
 */
package com.welmerix.Bowler;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class CollageStorage {
    File[] collageFiles;
    private Context context;

    public CollageStorage(Context context) {
        this.context = context;
    }

    /**
     * The extension is the text after the last dot, lowercased with the default locale, so
     * "shot.JPG" gives "jpg". A path with no dot is compared whole, because lastIndexOf returns
     * -1.
     */
    private boolean isImageFile(String filePath) {
        return SpeedLimits.IMAGE_EXTENSIONS.contains(filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase(Locale.getDefault()));
    }

    public ArrayList getCollageFiles() {
        ArrayList collagePaths = new ArrayList();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getClass().getPackage().getName());
        File collageDir = new File(folder, "Collage");
        if (collageDir.isDirectory()) {
            // Each call replaces collageFiles with the current directory listing.
            collageFiles = collageDir.listFiles();
            if (collageFiles.length > 0) {
                Arrays.sort(collageFiles);
            }
            if (collageFiles.length > 0) {
                // Walking from the end reverses the sort, so sorted [a.png, b.png] returns [b.png,
                // a.png]. A folder holding only non-image files returns an empty list and shows no
                // toast.
                for (int i = collageFiles.length - 1; i >= 0; i--) {
                    String path = collageFiles[i].getAbsolutePath();
                    if (isImageFile(path)) {
                        collagePaths.add(path);
                    }
                }
            } else {
                Toast.makeText(context, "Directory is empty. No collage to show.", Toast.LENGTH_LONG).show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Error!");
            builder.setMessage("Collage directory directory path is not valid!");
            builder.setPositiveButton("OK", null);
            builder.show();
        }
        return collagePaths;
    }

    /**
     * If Display.getSize is missing at run time it throws NoSuchMethodError, and the size then
     * comes from getWidth and getHeight.
     */
    public int getScreenWidth() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screenSize = new Point();
        try {
            display.getSize(screenSize);
        } catch (NoSuchMethodError e) {
            screenSize.x = display.getWidth();
            screenSize.y = display.getHeight();
        }
        return screenSize.x;
    }

    public int getScreenHeight() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screenSize = new Point();
        try {
            display.getSize(screenSize);
        } catch (NoSuchMethodError e) {
            screenSize.x = display.getWidth();
            screenSize.y = display.getHeight();
        }
        return screenSize.y;
    }
}
