package com.welmerix.Bowler;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that finishes as soon as it is created.
 */
public class DummyActivity extends Activity {
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishes at once; no layout is ever shown.
		finish();
	}
}
