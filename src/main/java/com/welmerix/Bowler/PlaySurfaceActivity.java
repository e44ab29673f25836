package com.welmerix.Bowler;

import android.app.Activity;
import android.os.Bundle;
import android.widget.SeekBar;

public class PlaySurfaceActivity extends Activity {
	/**
	 * Static, so it holds the seek bar of the most recently created instance and outlives that
	 * activity.
	 */
	static SeekBar seekBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_play_movie_surface1);
		seekBar= (SeekBar) findViewById(R.id.seekBar1);	    
	}
		
}
