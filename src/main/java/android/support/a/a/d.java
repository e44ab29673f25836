package android.support.a.a;

import android.app.Fragment;

/**
 * Per-API-level strategy: request permissions, and ask whether to show a rationale.
 */
interface d {
    void a(Fragment fragment, String[] permissions, int requestCode);
    boolean a(Fragment fragment, String permission);
}
