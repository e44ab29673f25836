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

/**
 * Lists collage images under Pictures/<package name>/Collage and reports the default display's
 * size.
 */
public class CollageStorage {
    File[] videoFiles;
    private Context context;

    public CollageStorage(Context context2) {
        context = context2;
    }

    private boolean isImageFile(String filePath) {
        // Takes the text after the last dot, lowercased, e.g. "a.JPG" gives "jpg"; with no dot the
        // whole name is tested.
        return SpeedLimits.IMAGE_EXTENSIONS.contains(filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase(Locale.getDefault()));
    }

    public ArrayList getCollageFiles() {
        ArrayList tFileList = new ArrayList();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getClass().getPackage().getName());
        File folder2 = new File(folder, "Collage");
        if (folder2.isDirectory()) {
            // Each call replaces videoFiles with the current directory listing.
            videoFiles = folder2.listFiles();
            if (videoFiles.length > 0) {
                // Sorted by path and then walked backwards, so the result is in descending path
                // order.
                Arrays.sort(videoFiles);
            }
            // Non-image files are skipped silently, so a directory of only such files returns an
            // empty list with no toast.
            if (videoFiles.length > 0) {
                for (int i = videoFiles.length - 1; i >= 0; i--) {
                    String path = videoFiles[i].getAbsolutePath();
                    if (isImageFile(path)) {
                        tFileList.add(path);
                    }
                }
            } else {
                Toast.makeText(context, "Directory is empty. No collage to show.", 1).show();
            }
        } else {
            // A missing directory shows an error dialog and returns an empty list.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Error!");
            builder.setMessage("Collage directory directory path is not valid!");
            builder.setPositiveButton("OK", null);
            builder.show();
        }
        return tFileList;
    }

    public int getScreenWidth() {
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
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
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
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
