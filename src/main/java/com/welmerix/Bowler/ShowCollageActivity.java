/*
 * onCreate scans the listed paths once, keeps the one whose file was modified last and decodes it
 * at full size; with no files the view stays empty.
 */
package com.welmerix.Bowler;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the image in Collage written last (the newest by modification time of those
 * CollageStorage lists).
 */
public class ShowCollageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_collage);
        String newest = null;
        for (Object image : new CollageStorage(this).getCollageFiles()) {
            // On equal times the path listed earlier is kept, since only a strictly newer file
            // replaces it.
            if (newest == null || new File((String) image).lastModified() > new File(newest).lastModified()) {
                newest = (String) image;
            }
        }
        if (newest != null) {
            ((ImageView) findViewById(R.id.collage_image)).setImageBitmap(BitmapFactory.decodeFile(newest));
        }
    }
}
