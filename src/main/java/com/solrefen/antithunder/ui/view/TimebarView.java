/*
 * Draws a horizontal time scale for the span from mStart to mEnd, in epoch milliseconds, with one
 * tick and one HH:mm label every 15 minutes, starting at mStart. Views come only from getInstance,
 * because the constructor is private and hands the new view back through the static instance
 * field. onMeasure stores the width and height that onDraw uses to place each tick in proportion
 * to its time.
 */
package com.solrefen.antithunder.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.solrefen.antithunder.utils.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimebarView extends View {
	Context context;
	int width;
	int height;
	private static TimebarView instance = null;
	/**
	 * Each call builds a new view, and the constructor stores it as instance, so the newest view
	 * is returned; instance is then cleared, so no closed screen's view stays held.
	 */
	public static TimebarView getInstance(Context context, long start, long end) {

		new TimebarView(context, start, end);
		TimebarView view = instance;
		instance = null;
		return view;
	}

	/**
	 * Bounds of the shown span in epoch milliseconds, as new Date(time) reads them.
	 */
	long mStart;
	long mEnd;

	private TimebarView(Context context, long start, long end) {
		super(context);
		this.context = context;
		mStart = start;
		mEnd = end;
		instance = this;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 41dp of the measured width is left out; with the 20dp offset added in onDraw, ticks run
		// from 20dp to width+20dp. For example, 400px at density 1 gives width 359, so ticks run
		// from x=20 to x=379.
		width = MeasureSpec.getSize(widthMeasureSpec) - dp(41);
		height = MeasureSpec.getSize(heightMeasureSpec);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long start = mStart;
		long end = mEnd;
		long time = mStart;
		Paint paint = new Paint();
		paint.setTextSize(AppUtil.dip2px(context, 12));
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(dp(1));
		Paint paint1 = new Paint(paint);
		paint1.setColor(Color.BLACK);
		paint1.setTextAlign(Paint.Align.CENTER);
		double previousTime = 0;
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		// The do-while always draws the first tick at mStart. Ticks step from mStart itself, not
		// from clock quarter-hours.
		do {
			double currentTime = time;
			// Example: with start 12:00, end 13:00 and time 12:15, ratio is 0.25, so x = 0.25 *
			// width + 20dp.
			double ratio = (currentTime - start) / (end - start);
			float x = (float) (ratio * width + dp(20));
			// The tick runs from mid-height up to quarter height, and the label baseline sits 12dp
			// below mid-height.
			canvas.drawLine(x, height / 2, x, height / 4, paint);

			Date date = new Date(time);
			canvas.drawText(format.format(date), x, height / 2 + dp(12), paint1);

			// previousTime starts at 0, so the first logged gap is mStart in minutes; every later
			// gap is 15.
			Log.i("mytag",
					format.format(date) + " : "
							+ ((currentTime - previousTime) / 60.0 / 1000.0));
			previousTime = currentTime;
			// The step is 15 minutes in ms, so end gets a tick only when it falls an exact
			// multiple of 15 minutes after start.
			time += 15 * 60 * 1000;
		} while (time <= end);
	}

	private long nearest15min(long time, boolean isNext) {
		Date now = new Date(time);
		int nowMin = now.getMinutes();
		int q = nowMin;
		while ((q % 15) != 0) {
			if (isNext) {
				q++;
			} else {
				q--;
			}
		}
		return time + (q - nowMin) * 60 * 1000L;
	}

	private int dp(float dip) {
		return AppUtil.dip2px(context, dip);
	}
}
