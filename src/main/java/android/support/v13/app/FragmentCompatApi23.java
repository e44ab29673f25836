package android.support.v13.app;

import android.app.Fragment;

class FragmentCompatApi23 {
    public static void requestPermissions(
            Fragment fragment, String[] permissions, int requestCode) {
        // A framework call from API 23; FragmentCompat reaches it only through FragmentCompatApi23Impl, at
        // that level.
        fragment.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(
            Fragment fragment, String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }
}
