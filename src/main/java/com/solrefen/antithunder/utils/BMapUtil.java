package com.solrefen.antithunder.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Map helpers.
 */
public class BMapUtil {

	/**
	 * Draws a view that is not on screen (e.g. just inflated) into a new Bitmap: the view is
	 * measured at its own wanted size, laid out at that size and drawn.
	 */
	public static Bitmap getBitmapFromView(View view) {
		// UNSPECIFIED lets the view pick its own size. A zero measured size makes createBitmap
		// throw.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
