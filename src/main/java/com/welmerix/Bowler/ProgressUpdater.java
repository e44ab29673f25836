/*
 * Sets the activity's seek bar to the decoder's position as a percentage of the movie length.
 */
package com.welmerix.Bowler;

class ProgressUpdater implements Runnable {
    final PlayMovieSurfaceActivity activity;
    ProgressUpdater(PlayMovieSurfaceActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        try {
            int currentPosition = MovieDecoder.getCurrentPosition();
            // Example: 5,000,000 µs into a 10 s movie gives 5000000 / 10 × 100 / 1000000 = 50. A
            // zero length throws, which the catch swallows, leaving the bar unchanged.
            activity.seekBar.setProgress(currentPosition / (int) activity.movieLengthSec * 100 / 1000000);
        } catch (Exception e) {

        }
    }
}
