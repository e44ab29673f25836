package com.welmerix.Bowler;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the newest image in Collage, the first that CollageStorage lists.
 */
public class ShowCollageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_collage);
        ArrayList images = new CollageStorage(this).getCollageFiles();
        if (images.size() > 0) {
            ((ImageView) findViewById(R.id.collage_image))
                    .setImageBitmap(BitmapFactory.decodeFile((String) images.get(0)));
        }
    }
}
