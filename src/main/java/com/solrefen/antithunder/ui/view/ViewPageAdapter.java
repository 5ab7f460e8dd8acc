/*
 * Hands the pager the views of the caller's list. Each page's key object is the view itself, which
 * isViewFromObject compares by identity. The list is held as given, not copied.
 */
package com.solrefen.antithunder.ui.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A pager over the given views, one page each.
 */
public class ViewPageAdapter extends PagerAdapter {

	List<View> views;

	public ViewPageAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view is added when its page is brought in and removed again in destroyItem, so each
		// view serves only its own position.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
