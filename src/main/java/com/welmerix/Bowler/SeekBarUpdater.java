/*
 * The layout's progress-bar attributes seed max, progress and the drawable. Every later change
 * goes through setProgress, which clamps the value to 0..max and drops it if unchanged. On the
 * main thread the change is shown at once through applyProgress, which subclasses override to add
 * reporting. From any other thread it is posted to the view's queue instead, so the drawable is
 * touched only on the UI thread.
 */
package com.welmerix.Bowler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress bar base of VerticalSeekBar: holds max and progress and applies a change on the UI
 * thread; a change from another thread is posted with one reused PendingUpdateTask.
 */
public class SeekBarUpdater extends View {
    int max;
    int progress;
    Drawable progressDrawable;
    PendingUpdateTask updateTask;

    public SeekBarUpdater(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.ProgressBar, android.R.attr.seekBarStyle, 0);
        max = a.getInt(StyleableAttrs.ProgressBar_android_max, 100);
        progress = a.getInt(StyleableAttrs.ProgressBar_android_progress, 0);
        progressDrawable = a.getDrawable(StyleableAttrs.ProgressBar_android_progressDrawable);
        a.recycle();
    }

    public int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        // A max below 1 becomes 1, so applyProgress never divides by zero; the current progress is
        // then clamped to the new range.
        this.max = Math.max(max, 1);
        setProgress(progress, false);
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    synchronized void setProgress(int p, boolean fromUser) {
        p = Math.max(0, Math.min(p, max));
        if (p == progress) {
            return;
        }
        progress = p;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyProgress(p, max, fromUser);
        } else {
            // The field is cleared while its task is in use, so the same object is never taken
            // from it twice; when it is empty a new task is built.
            PendingUpdateTask task = updateTask;
            updateTask = null;
            if (task == null) {
                task = new PendingUpdateTask(this, p, max, fromUser);
            } else {
                task.update(p, max, fromUser);
            }
            post(task);
        }
    }

    /** Shows progress p of max on the progress layer of the drawable. */
    void applyProgress(int p, int max, boolean fromUser) {
        Drawable d = progressDrawable instanceof LayerDrawable
                ? ((LayerDrawable) progressDrawable).findDrawableByLayerId(android.R.id.progress) : progressDrawable;
        if (d != null) {
            // Drawable levels run from 0 to 10000, so progress 25 of max 100 gives level 2500.
            d.setLevel(p * 10000 / max);
        }
        invalidate();
    }
}
