/*
 * Declares the permission request and rationale check that each compatibility implementation
 * supplies for a platform Fragment.
 */
package android.support.v13.app;

import android.app.Fragment;

interface FragmentCompatImpl {
    void requestPermissions(Fragment fragment, String[] permissions, int requestCode);
    boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission);
}
