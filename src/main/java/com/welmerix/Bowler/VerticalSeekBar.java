/*
 * Builds on SeekBarUpdater's clamped progress: each touch is turned into a progress value from its
 * y position, and each applied change is passed to the listener. Drawing and touch share one
 * track, the height less thumbOffset at each end, so the thumb lands under the finger.
 */
package com.welmerix.Bowler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Seek bar drawn bottom to top: progress 0 at the bottom, max at the top, the thumb's centre
 * thumbOffset px inside either end. Dragging reports changes to a VerticalSeekBarListener.
 */
public class VerticalSeekBar extends SeekBarUpdater {
    private Drawable thumb;
    private int thumbOffset;
    private VerticalSeekBarListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.SeekBar, android.R.attr.seekBarStyle, 0);
        thumb = a.getDrawable(StyleableAttrs.SeekBar_android_thumb);
        // Without a thumbOffset attribute the offset is half the thumb's width, or 0 when there is
        // no thumb.
        thumbOffset = a.getDimensionPixelOffset(StyleableAttrs.SeekBar_android_thumbOffset,
                thumb == null ? 0 : thumb.getIntrinsicWidth() / 2);
        a.recycle();
    }

    public int getThumbOffset() {
        return thumbOffset;
    }

    public void setOnSeekBarChangeListener(VerticalSeekBarListener listener) {
        this.listener = listener;
    }

    @Override
    void applyProgress(int p, int max, boolean fromUser) {
        super.applyProgress(p, max, fromUser);
        // Only applied changes reach the listener, so a value that setProgress drops as unchanged
        // is never reported.
        if (listener != null) {
            listener.onProgressChanged(this, p, fromUser);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (progressDrawable != null) {
            progressDrawable.setState(getDrawableState());
        }
        if (thumb != null) {
            thumb.setState(getDrawableState());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn as a horizontal bar turned a quarter turn counter-clockwise.
        canvas.rotate(-90);
        // After the shift, canvas x 0 is the view's bottom and x = height is its top, while canvas
        // y runs across the width.
        canvas.translate(-getHeight(), 0);
        int w = getWidth();
        // For example, with height 500, thumbOffset 10, max 100 and progress 50, the thumb's
        // centre is at 10 + 50 * 480 / 100 = 250.
        int x = thumbOffset + progress * (getHeight() - 2 * thumbOffset) / max;
        if (progressDrawable != null) {
            int h = Math.min(Math.max(progressDrawable.getIntrinsicHeight(), 1), w);
            progressDrawable.setBounds(thumbOffset, (w - h) / 2, getHeight() - thumbOffset, (w + h) / 2);
            progressDrawable.draw(canvas);
        }
        if (thumb != null) {
            int tw = thumb.getIntrinsicWidth() / 2, th = thumb.getIntrinsicHeight() / 2;
            thumb.setBounds(x - tw, w / 2 - th, x + tw, w / 2 + th);
            thumb.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (listener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            listener.onStartTracking(this);
        }
        // The track is at least 1, so a view no taller than both offsets does not divide by zero.
        int track = Math.max(getHeight() - 2 * thumbOffset, 1);
        // In that example a touch at y = 490 gives (500 - 10 - 490) * 100 / 480 = 0, the bottom;
        // setProgress clamps touches past either end.
        setProgress(Math.round((getHeight() - thumbOffset - event.getY()) * max / track), true);
        if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
            listener.onStopTracking(this);
        }
        return true;
    }
}
