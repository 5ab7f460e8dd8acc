/*
 * Keeps one ImageView per page as its children and recolors them. initImageList rebuilds the row
 * and marks page 0, and setPageLocation marks the given index. An index outside 0..count-1 leaves
 * every dot unmarked.
 */
package com.solrefen.antithunder.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrefen.antithunder.R;
import com.solrefen.antithunder.utils.AppUtil;

/**
 * The row of dots under a pager: dot_d marks the current page, dot the others.
 */
public class PagePointUtil extends LinearLayout {

	public PagePointUtil(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initImageList(int count) {
		removeAllViews();
		// 4 dp on each side, so neighbouring dots sit 8 dp apart.
		int margin = AppUtil.dip2px(getContext(), 4);
		for (int i = 0; i < count; i++) {
			ImageView img = new ImageView(getContext());
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			addView(img, lp);
		}
		setPageLocation(0);
	}

	public void setPageLocation(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == position ? R.drawable.dot_d : R.drawable.dot);
		}
	}
}
