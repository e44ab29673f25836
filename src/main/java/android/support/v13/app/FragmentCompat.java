/*
 * Picks one FragmentCompatImpl by SDK_INT once, when the class loads, and both static methods
 * forward to it unchanged.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.os.Build;

/**
 * Picks the permission implementation matching the running API level.
 */
public class FragmentCompat {

    static FragmentCompatImpl IMPL;
    static {
        // Checks run from the highest level down, so the first match wins; SDK 21, for example,
        // fails the 23 test and gets the API 15 implementation.
        if (Build.VERSION.SDK_INT >= 23) {
            IMPL = new FragmentCompatApi23Impl();
        } else if (Build.VERSION.SDK_INT >= 15) {
            IMPL = new FragmentCompatApi15Impl();
        } else if (Build.VERSION.SDK_INT >= 14) {
            IMPL = new FragmentCompatApi14Impl();
        } else {
            IMPL = new FragmentCompatBaseImpl();
        }
    }

    public static void requestPermissions(
            Fragment fragment, String[] permissions, int requestCode
    ) {
        IMPL.requestPermissions(fragment, permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(
            Fragment fragment, String permission) {
        return IMPL.shouldShowRequestPermissionRationale(fragment, permission);
    }
}
