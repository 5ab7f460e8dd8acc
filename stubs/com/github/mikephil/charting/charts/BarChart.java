// Stand-in for MPAndroidChart 3.0.x's bar chart view (com.github.mikephil.charting.charts.BarChart):
// keeps its data and settings and draws plain bars, without labels, legend, zoom or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * A bar chart. setData hands the data's x range to the x-axis and its y range (always including
 * 0) to both y-axes, so their labels can be read back, e.g. getXAxis().getFormattedLabel(i).
 * animateX/animateY draw at once; zoom only multiplies the numbers {@link #getZoomX()} and
 * {@link #getZoomY()} return.
 */
public class BarChart extends View {

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private final Description description = new Description();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private BarData data;
	/**
	 * True here; MPAndroidChart's bar chart starts with the grid background off.
	 */
	private boolean drawGridBackground = true;
	private boolean drawBorders;
	private boolean scaleXEnabled = true;
	private boolean scaleYEnabled = true;
	private boolean dragEnabled = true;
	private float zoomX = 1f;
	private float zoomY = 1f;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(BarData data) {
		this.data = data;
		if (data == null || data.getEntryCount() == 0) {
			xAxis.calculate(Float.NaN, Float.NaN);
			axisLeft.calculate(Float.NaN, Float.NaN);
			axisRight.calculate(Float.NaN, Float.NaN);
		} else {
			xAxis.calculate(data.getXMin(), data.getXMax());
			float yMin = Math.min(0f, data.getYMin());
			float yMax = Math.max(0f, data.getYMax());
			axisLeft.calculate(yMin, yMax);
			axisRight.calculate(yMin, yMax);
		}
		invalidate();
	}

	/** The data last set, or null. */
	public BarData getData() {
		return data;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	public Description getDescription() {
		return description;
	}

	public void setDrawGridBackground(boolean enabled) {
		this.drawGridBackground = enabled;
	}

	public boolean isDrawGridBackgroundEnabled() {
		return drawGridBackground;
	}

	public void setDrawBorders(boolean enabled) {
		this.drawBorders = enabled;
	}

	public boolean isDrawBordersEnabled() {
		return drawBorders;
	}

	public void setScaleXEnabled(boolean enabled) {
		this.scaleXEnabled = enabled;
	}

	public boolean isScaleXEnabled() {
		return scaleXEnabled;
	}

	public void setScaleYEnabled(boolean enabled) {
		this.scaleYEnabled = enabled;
	}

	public boolean isScaleYEnabled() {
		return scaleYEnabled;
	}

	public void setDragEnabled(boolean enabled) {
		this.dragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	/** No animation in the stand-in: the chart just redraws. */
	public void animateX(int durationMillis, Easing.EasingOption easing) {
		invalidate();
	}

	/** No animation in the stand-in: the chart just redraws. */
	public void animateY(int durationMillis, Easing.EasingOption easing) {
		invalidate();
	}

	/** Multiplies the zoom factors; the centre (x, y) is ignored and drawing is not zoomed. */
	public void zoom(float scaleX, float scaleY, float x, float y) {
		zoomX *= scaleX;
		zoomY *= scaleY;
		invalidate();
	}

	/** Stand-in's read-back: the product of the x factors given to zoom (1 at first). */
	public float getZoomX() {
		return zoomX;
	}

	/** Stand-in's read-back: the product of the y factors given to zoom (1 at first). */
	public float getZoomY() {
		return zoomY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With null data MPAndroidChart draws its no-data text; this draws nothing.
		if (data == null || data.getEntryCount() == 0 || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float xMin = xAxis.getAxisMinimum();
		float slots = xAxis.getAxisMaximum() - xMin + 1;
		float yMin = axisLeft.getAxisMinimum();
		float yRange = axisLeft.getAxisMaximum() - yMin;
		if (slots <= 0 || yRange <= 0) {
			return;
		}
		float slot = getWidth() / slots;
		for (BarDataSet set : data.getDataSets()) {
			paint.setColor(set.getColor());
			for (BarEntry e : set.getValues()) {
				float centre = (e.getX() - xMin + 0.5f) * slot;
				float half = data.getBarWidth() * slot / 2;
				float top = getHeight() * (1 - (e.getY() - yMin) / yRange);
				float bottom = getHeight() * (1 - (0 - yMin) / yRange);
				canvas.drawRect(centre - half, Math.min(top, bottom), centre + half,
						Math.max(top, bottom), paint);
			}
		}
	}
}
