/*
 * Builds a grant result for each requested permission from the package manager's current state,
 * then hands the results and the request code to the fragment's onRequestPermissionsResult. A
 * single run does both the check and the report, on whichever thread runs it.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * Reports the current grant state of the requested permissions back to the fragment.
 */
class PermissionResultReporter implements Runnable {

    final FragmentCompatBaseImpl owner;
    final String[] permissions;
    final Fragment fragment;
    final int requestCode;

    PermissionResultReporter(FragmentCompatBaseImpl owner,
      String[] permissions, Fragment fragment, int requestCode) {
        this.owner = owner;
        this.permissions = permissions;
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    /**
     * The fragment must implement OnRequestPermissionsResultCallback; the cast at the end throws ClassCastException otherwise.
     */
    @Override
    public void run() {
        // results[i] answers permissions[i]; an empty request gives an empty report.
        int[] results = new int[permissions.length];
        Context context = fragment.getActivity();
        // A fragment with no activity has no context to check against, so every permission is
        // reported denied.
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            String pkg = context.getPackageName();

            final int permissionCount = permissions.length;
            for (int i = 0; i < permissionCount; i++) {
                // Each entry is PERMISSION_GRANTED or PERMISSION_DENIED for this app's package.
                results[i] = pm.checkPermission(permissions[i], pkg);
            }
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        ((OnRequestPermissionsResultCallback) fragment)
                .onRequestPermissionsResult(requestCode, permissions, results);
    }
}
