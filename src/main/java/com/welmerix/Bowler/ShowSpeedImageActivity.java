package com.welmerix.Bowler;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the newest speed image saved in Speed.
 */
public class ShowSpeedImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_speed_image);
        File speedDir = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getClass().getPackage().getName()), "Speed");
        // The names carry their time stamp, so the lister's reverse order puts the newest first.
        if (speedDir.isDirectory()) {
            String[] files = MediaFileLister.listFilesFor(speedDir, "*.JPEG", this);
            if (files != null && files.length > 0)
                ((ImageView) findViewById(R.id.imageView)).setImageBitmap(
                        BitmapFactory.decodeFile(new File(speedDir, files[0]).toString()));
        }
    }
}
