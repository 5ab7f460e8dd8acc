// Stand-in for MPAndroidChart 3.0.x's chart description (com.github.mikephil.charting.components.Description).
package com.github.mikephil.charting.components;

/** The chart's description text; only whether it is shown. */
public class Description {
	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
