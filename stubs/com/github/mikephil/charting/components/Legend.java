// Stand-in for MPAndroidChart 3.0.x's legend (com.github.mikephil.charting.components.Legend).
package com.github.mikephil.charting.components;

/** Legend settings, kept and readable; the stand-in chart does not draw a legend. */
public class Legend {

	public enum LegendForm {
		SQUARE
	}

	public enum LegendHorizontalAlignment {
		LEFT
	}

	public enum LegendVerticalAlignment {
		TOP
	}

	public enum LegendOrientation {
		HORIZONTAL
	}

	private boolean enabled = true;
	private LegendForm form = LegendForm.SQUARE;
	private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
	/**
	 * Starts at TOP in this stub, while MPAndroidChart 3.0.x's Legend starts at BOTTOM.
	 */
	private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.TOP;
	private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
	private float xEntrySpace = 6f;
	private float yEntrySpace;
	private float formSize = 8f;
	private float textSize = 10f;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setForm(LegendForm form) {
		this.form = form;
	}

	public LegendForm getForm() {
		return form;
	}

	public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
		this.horizontalAlignment = alignment;
	}

	public LegendHorizontalAlignment getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public void setVerticalAlignment(LegendVerticalAlignment alignment) {
		this.verticalAlignment = alignment;
	}

	public LegendVerticalAlignment getVerticalAlignment() {
		return verticalAlignment;
	}

	public void setOrientation(LegendOrientation orientation) {
		this.orientation = orientation;
	}

	public LegendOrientation getOrientation() {
		return orientation;
	}

	public void setXEntrySpace(float space) {
		this.xEntrySpace = space;
	}

	public float getXEntrySpace() {
		return xEntrySpace;
	}

	public void setYEntrySpace(float space) {
		this.yEntrySpace = space;
	}

	public float getYEntrySpace() {
		return yEntrySpace;
	}

	public void setFormSize(float size) {
		this.formSize = size;
	}

	public float getFormSize() {
		return formSize;
	}

	/**
	 * The size is kept as given here, while MPAndroidChart clamps it to 6 to 24 and converts it
	 * from dp to pixels.
	 */
	public void setTextSize(float size) {
		this.textSize = size;
	}

	public float getTextSize() {
		return textSize;
	}
}
