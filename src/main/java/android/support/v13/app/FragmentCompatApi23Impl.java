package android.support.v13.app;

import android.app.Fragment;

class FragmentCompatApi23Impl extends FragmentCompatApi15Impl {

    /**
     * Both methods forward to FragmentCompatApi23, which uses the Fragment calls added in API 23.
     */
    @Override
    public void requestPermissions(
            Fragment fragment, String[] permissions, int requestCode) {
        FragmentCompatApi23.requestPermissions(fragment, permissions, requestCode);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission) {
        return FragmentCompatApi23.shouldShowRequestPermissionRationale(fragment, permission);
    }
}
