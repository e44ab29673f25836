/*
 * Long-press handler for the video list. It opens the activity's file actions for the pressed
 * position and closes the list dialog. Returning true marks the long press as consumed, so no
 * ordinary item click follows it.
 */
package com.welmerix.Bowler;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class VideoLongClickListener implements AdapterView.OnItemLongClickListener {
    final PlayMovieSurfaceActivity activity;
    private final Dialog dialog;
    VideoLongClickListener(PlayMovieSurfaceActivity activity, Dialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        Log.d("TAG", "in onLongclicklistener");
        activity.showFileActions(position);
        dialog.dismiss();
        return true;
    }
}
