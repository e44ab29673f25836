package android.support.a.a;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * Reports the current grant state of the requested permissions back to the fragment.
 */
class c implements Runnable {

    final b d;
    final String[] a;
    final Fragment b;
    final int c;

    c(b owner,
      String[] permissions, Fragment fragment, int requestCode) {
        this.d = owner;
        this.a = permissions;
        this.b = fragment;
        this.c = requestCode;
    }

    /**
     * The fragment must implement h; the cast at the end throws ClassCastException otherwise.
     */
    @Override
    public void run() {
        // One result per requested permission, in the same order; an empty request still gets a
        // callback with an empty array.
        int[] results = new int[a.length];
        Context context = b.getActivity();
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            String pkg = context.getPackageName();

            final int permissionCount = a.length;
            for (int i = 0; i < permissionCount; i++) {
                results[i] = pm.checkPermission(a[i], pkg);
            }
        } else {
            // Without an activity there is no package to check, so every entry is reported denied.
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        ((h) b)
                .onRequestPermissionsResult(c, a, results);
    }
}
