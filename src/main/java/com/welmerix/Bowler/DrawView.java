/*
 * Stores the point of each touch-down in static fields, so any class can read the last point
 * through getx1 and gety1 without holding this view. The static setPlaying switch, also shared by
 * every instance, turns the marking off while it is true. run does nothing.
 */
package com.welmerix.Bowler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/*
 * Surface that marks the touched point with a red circle and keeps its coordinates.
 */
public class DrawView extends SurfaceView implements View.OnTouchListener, Runnable {
	@SuppressWarnings("unused")
	private Context context;
	private Paint paint;
	private SurfaceHolder holder;
	/**
	 * Start at -100, a point off the view, and each new instance resets them there until the next
	 * touch.
	 */
	private static float x1, y1;
	private static boolean playing = false;

	public static float getx1() {
		return x1;
	}

	public static float gety1() {
		return y1;
	}

	public static void setPlaying(boolean playing) {
		DrawView.playing = playing;
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		holder = getHolder();
		x1 = -100;
		y1 = -100;

		paint = new Paint();
		paint.setColor(Color.RED);
		this.setOnTouchListener(this);
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d("VIDEO", "xxxxxxxxxxxxxxxxxxxxxxx");
		// While playing is true, touches are consumed but not marked.
		if (playing == false) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x1 = event.getX();
				y1 = event.getY();
				Log.d("VIDEO", "x=" + x1 + ", y=" + y1);

				Canvas canvas = holder.lockCanvas();
				// Clearing the whole canvas first removes the earlier circle, so only the latest
				// touch stays marked.
				canvas.drawColor(Color.TRANSPARENT,
						PorterDuff.Mode.CLEAR);
				canvas.drawARGB(0, 255, 255, 255);
				canvas.drawCircle(x1, y1, 7, paint);
				holder.unlockCanvasAndPost(canvas);
				break;
			}
		}
		// Returning true consumes every touch, even while playing blocks the marking.
		return true;

	}

	@Override
	public void run() {
	}
}
