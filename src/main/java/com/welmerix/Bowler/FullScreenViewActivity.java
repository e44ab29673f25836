/*
 * Shows the stored collage images full screen in a swipeable pager. onCreate loads the file list
 * from CollageStorage, hands it to ImagePagerAdapter and opens on the image whose index came in
 * the intent, then lets PageChangeListener follow the swipes. onPause strips the pager of its page
 * views, and onResume puts them back at the same image.
 */
package com.welmerix.Bowler;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.WindowManager;

import java.util.ArrayList;

public class FullScreenViewActivity extends Activity {
    private ViewPager pager;
    /**
     * Replaced in onCreate by the list from CollageStorage.
     */
    private ArrayList images = new ArrayList();
    ImagePagerAdapter pagerAdapter;
    private CollageStorage imageStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        pager = (ViewPager) findViewById(R.id.pager);
        imageStore = new CollageStorage(getApplicationContext());
        images = imageStore.getCollageFiles();
        Intent i = getIntent();
        // With no "position" extra the pager opens at the first image, index 0.
        int position = i.getIntExtra("position", 0);

        pagerAdapter = new ImagePagerAdapter(this, images);

        pager.setAdapter(pagerAdapter);
        // displaying selected image first
        pager.setCurrentItem(position);
        pager.setOnPageChangeListener(new PageChangeListener(this));
        Log.d("FullScreen", "position=" + pager.getCurrentItem());
    }

    @Override
    protected void onPause() {
        super.onPause();
        pager.removeAllViews();
    }

    /**
     * onPause took the pages away, so the adapter is set again to rebuild them at the same image.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Read before setAdapter so the pager can be set back to this image after the adapter is
        // set again.
        int position = pager.getCurrentItem();
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(position);
    }
}
