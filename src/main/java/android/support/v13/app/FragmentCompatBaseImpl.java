/*
 * Serves levels below 14: requestPermissions calls no framework permission API and instead posts a
 * PermissionResultReporter to the main thread, and shouldShowRequestPermissionRationale answers
 * false.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

class FragmentCompatBaseImpl implements FragmentCompatImpl {
    @Override
    public void requestPermissions(
            Fragment fragment, String[] permissions, int requestCode) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new PermissionResultReporter(this, permissions, fragment, requestCode));
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission) {
        return false;
    }
}
