package android.support.v13.app;

/**
 * Fragments handed to the FragmentCompatBaseImpl path must implement this, because
 * PermissionResultReporter casts to it.
 */
public interface OnRequestPermissionsResultCallback {
    void onRequestPermissionsResult(int requestCode, String[] permissions,
                                    int[] grantResults);
}
