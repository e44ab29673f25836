/*
 * The pager asks instantiateItem for each page and gets back the ImageView itself as that page's
 * key. That is why isViewFromObject can compare by identity and destroyItem can cast the key
 * straight back to a View to remove it. Each page decodes its file anew through
 * ImageGridAdapter.decodeSampledBitmap, bounded by the display's pixel size.
 */
package com.welmerix.Bowler;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One full-screen page per image path, decoded to about the screen's size.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private Activity activity;
    /**
     * Untyped list; each entry is cast to a String path when its page is built.
     */
    private ArrayList images;

    public ImagePagerAdapter(Activity activity, ArrayList images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(ImageGridAdapter.decodeSampledBitmap((String) images.get(position),
                screen.widthPixels, screen.heightPixels));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
