package android.support.a.a;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

class b implements d {
    @Override
    public void a(
            Fragment fragment, String[] permissions, int requestCode) {
        // Posted to the main looper, so the result arrives on the main thread after this call has
        // returned.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new c(this, permissions, fragment, requestCode));
    }

    @Override
    public boolean a(Fragment fragment, String permission) {
        return false;
    }
}
