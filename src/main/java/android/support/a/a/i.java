package android.support.a.a;

import android.app.Fragment;

class i {
    public static void a(
            Fragment fragment, String[] permissions, int requestCode) {
        // A framework call from API 23; a reaches it only through g, at that level.
        fragment.requestPermissions(permissions, requestCode);
    }

    public static boolean a(
            Fragment fragment, String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }
}
