package android.support.a.a;

import android.app.Fragment;

class g extends f {

    /**
     * Both methods forward to i, which uses the Fragment calls added in API 23.
     */
    @Override
    public void a(
            Fragment fragment, String[] permissions, int requestCode) {
        i.a(fragment, permissions, requestCode);
    }

    @Override
    public boolean a(Fragment fragment, String permission) {
        return i.a(fragment, permission);
    }
}
