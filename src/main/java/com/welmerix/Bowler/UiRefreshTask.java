/*
 * Runnable that updates the play activity's controls and then reloads its video list, in that
 * order.
 */
package com.welmerix.Bowler;

class UiRefreshTask implements Runnable{
    final PlayMovieSurfaceActivity activity;
    UiRefreshTask(PlayMovieSurfaceActivity activity){
        this.activity = activity;
    }
    public void run() {
        activity.updateControls();
        activity.refreshVideoList();
    }
}
