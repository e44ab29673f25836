package android.support.a.a;

import android.app.Fragment;
import android.os.Build;

/**
 * Picks the permission implementation matching the running API level.
 */
public class a {

    /**
     * Chosen once at class load, newest API level first; every static call below forwards to this
     * single instance.
     */
    static d a;
    static {
        if (Build.VERSION.SDK_INT >= 23) {
            a = new g();
        } else if (Build.VERSION.SDK_INT >= 15) {
            a = new f();
        } else if (Build.VERSION.SDK_INT >= 14) {
            a = new e();
        } else {
            a = new b();
        }
    }

    public static void a(
            Fragment fragment, String[] permissions, int requestCode
    ) {
        a.a(fragment, permissions, requestCode);
    }

    public static boolean a(
            Fragment fragment, String permission) {
        return a.a(fragment, permission);
    }
}
