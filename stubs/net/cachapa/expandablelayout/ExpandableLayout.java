// Stand-in for the collapsible container (net.cachapa.expandablelayout.ExpandableLayout): a
// FrameLayout that shows or hides its children at once, without animation.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Collapsed means every child is GONE, expanded means every child is VISIBLE. It starts
 * collapsed (no XML attribute is read); children added later, e.g. by inflation, follow the
 * current state.
 */
public class ExpandableLayout extends FrameLayout {

	private boolean expanded = false;

	public ExpandableLayout(Context context) {
		super(context);
	}

	public ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void expand() {
		expanded = true;
		applyState();
	}

	public void collapse() {
		expanded = false;
		applyState();
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		child.setVisibility(expanded ? VISIBLE : GONE);
	}

	private void applyState() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
		}
		requestLayout();
	}
}
