/*
 * Hosts CameraFragment in R.id.container; the fragment is added only on a fresh start, since after
 * recreation the fragment manager restores the one already there.
 */
package com.welmerix.Bowler;

import android.app.Activity;
import android.os.Bundle;

public class CalibrateAboveAPI21 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        if (null == savedInstanceState) {
            getFragmentManager().beginTransaction().replace(R.id.container, CameraFragment.newInstance()).commit();
        }
    }
}
