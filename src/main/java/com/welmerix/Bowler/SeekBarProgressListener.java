/*
 * Seek bar listener that turns the slider's percentage into a scaled phone height, shows that
 * height in feet and inches, and moves the label so it follows the thumb.
 */
package com.welmerix.Bowler;

import android.widget.TextView;

class SeekBarProgressListener implements VerticalSeekBarListener {

    final DistanceActivity activity;

    SeekBarProgressListener(DistanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
        DistanceActivity.progress = progress;

        activity.updatePhoneHeight();
        double lensHt = DistanceActivity.phoneFeetHeight*12+DistanceActivity.phoneInchHeight;
        // Inches are converted to millimetres and scaled by the percentage: 5 ft 0 in at 50 is
        // 60*25.4*0.5 = 762 mm, shown as 2 ft (762/304.8 truncated) and 6 in ((762-609.6)/25.4).
        int scaledHt = (int)(lensHt * 25.4 * DistanceActivity.progress / 100.0);
        int displayFt = (int)(scaledHt/304.8);
        int displayIn =(int)((scaledHt - displayFt*304.8)/25.4);

        // There must be a better way to get this w/o recalculation !?
        int ySeekEffect = ((seekBar.getHeight()) - seekBar.getThumbOffset() * 2) * progress / seekBar.getMax();
        TextView tv = (TextView) activity.findViewById(R.id.TextPhoneHeight);
        tv.setText(activity.getString(R.string.height_phone, displayFt, displayIn));
        tv.setY(seekBar.getY()-ySeekEffect+seekBar.getHeight()-progress*55/100);
        tv.setX(seekBar.getX()+10);
     }

    @Override
     public void onStartTracking(VerticalSeekBar seekBar) {
     }

    @Override
    public void onStopTracking(VerticalSeekBar seekBar) {
    }

 }
