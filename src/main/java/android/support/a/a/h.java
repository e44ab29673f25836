package android.support.a.a;

/**
 * Fragments handed to the b path must implement this, because c casts to it.
 */
public interface h {
    void onRequestPermissionsResult(int requestCode, String[] permissions,
                                    int[] grantResults);
}
