/*
 * Inflates the movie-surface layout on creation and keeps that layout's seek bar in a
 * package-visible field.
 */
package com.welmerix.Bowler;

import android.app.Activity;
import android.os.Bundle;
import android.widget.SeekBar;

public class PlaySurfaceActivity extends Activity {
	/**
	 * This instance's seek bar.
	 */
	SeekBar seekBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_play_movie_surface1);
		seekBar= (SeekBar) findViewById(R.id.seekBar1);	    
	}
		
}
