/*
 * Draws a chart of ChartBase values, one column per item, with chartType choosing the values and
 * the style. Forecast and RainTotal get bars, while WindSpeed and Temperature get a white curve
 * from CurveView.getCurvePath, rotated arrows for wind and ringed dots for temperature. The
 * constructors fill items, and onMeasure sets the size that onDraw uses. Each onDraw finds the
 * value range, derives hUnit and maps every value to a point with value2Y, then draws markers,
 * value and date labels and a dashed base line.
 */
package com.solrefen.antithunder.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.Log;
import android.view.View;

import com.solrefen.antithunder.Constans;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.object.ChartBase;
import com.solrefen.antithunder.object.ChartOb2;
import com.solrefen.antithunder.object.ChartType;
import com.solrefen.antithunder.object.ItemOb;
import com.solrefen.antithunder.object.WeatherChart;
import com.solrefen.antithunder.utils.AppUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChartView extends CurveView {
	List<ChartBase> items = null;
	List<ChartBase> rains = null;
	double max = 0;
	double min = 0;
	/**
	 * Pixels per unit of value, recomputed in each onDraw so that the range min..max spans chartH.
	 */
	float hUnit = 0;
	Context context;
	ChartType chartType;
	List<Point> points;
	int height;
	int width, wUnit;
	float chartH;
	int chartPadX, chartPadY;
	int extra;

	public ChartView(Context context, ChartOb2 cob, ChartType type) {
		super(context);
		this.context = context;
		List<ItemOb> list = cob.getList(type);
		items = new ArrayList<ChartBase>();
		// Copied in reverse, so the last ItemOb of the list is drawn leftmost.
		for(int i=list.size()-1; i>=0; i--){
			items.add(list.get(i));
		}
		this.chartType = type;
		chartH = dp(60);
		chartPadX = dp(20);
		chartPadY = dp(20);
		extra = 0;
	}
	
	public ChartView(Context context, List<WeatherChart> rains) {
		super(context);
		this.context = context;
		items = new ArrayList<ChartBase>();
		for(ChartBase ob : rains){
			items.add(ob);
		}
		this.chartType = ChartType.Forecast;
		chartH = dp(60);
		chartPadX = dp(20);
		chartPadY = dp(20);
		extra = 0;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = View.MeasureSpec.getSize(widthMeasureSpec * 2);
		height = 600;
		wUnit =  dp(40);
		// Fewer than ten items get 60 dp spacing instead of 40 dp, so short series are spread
		// wider.
		if(items.size() < 10){
			wUnit = dp(60);
		}
		// Width grows with the item count (e.g. 8 items × 60 dp), and the height is fixed at 600
		// px, the height the chart is drawn in.
		this.setMeasuredDimension(items.size()*wUnit, 600);
	}

	public void setChartType(ChartType type) {
		this.chartType = type;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Log.i("mytag", "onDraw" + height + "  dp1.5==" + dp(1.5f));
		// At least one item is required; an empty list makes get(0) throw.
		max = items.get(0).getValue(chartType);
		min = items.get(0).getValue(chartType);
		points = new ArrayList<Point>();

		for (ChartBase item : items) {
			double value = item.getValue(chartType);
			if (value > max) {
				max = value;
			}
			if (value < min) {
				min = value;
			}
		}
		// If all values are equal, max - min is 0 and hUnit becomes infinite, which makes value2Y
		// saturate.
		hUnit = (float) (chartH / (max - min));
		Log.i("mytag", "height unity = " + hUnit);
		int x = 0;
		Paint pathPaint = new Paint();
		pathPaint.setAntiAlias(true);
		// 绘制曲线
		for (int i = 1; i < items.size(); i++) {
			// The first point is added inside this loop; a single item gets it after the loop.
			if (i == 1) {
				x = chartPadX;
				int y = value2Y(items.get(0).getValue(chartType));
				points.add(new Point(x, y));
			}
			x += wUnit;
			int y = value2Y(items.get(i).getValue(chartType));
			if(i == 1){
				// extra shifts the second point and, through x, every point after it; it is 0 in
				// both constructors.
				x += extra;
			}
			points.add(new Point(x, y));
		}
		if (items.size() == 1) {
			points.add(new Point(chartPadX, value2Y(items.get(0).getValue(chartType))));
		}
		Path curvePath = getCurvePath(points);
		pathPaint.setStrokeWidth(dp(1.8f));
		pathPaint.setColor(Color.WHITE);
		pathPaint.setStyle(Paint.Style.STROKE);
		// The curve is stroked only for wind speed and temperature; the bar types draw no curve.
		if(chartType == ChartType.WindSpeed || chartType == ChartType.Temperature){
			canvas.drawPath(curvePath, pathPaint);
			Point po1 = points.get(points.size() - 1);
			Point po2 = points.get(0);
			curvePath.moveTo(po1.x, po1.y);
			curvePath.lineTo(po1.x, height - chartPadY);
			curvePath.lineTo(po2.x, height - chartPadY);
			curvePath.lineTo(po2.x, po2.y);
			pathPaint.setColor(0x66007ED9);
			pathPaint.setStyle(Paint.Style.FILL);
		}
		Paint p1 = new Paint();
		p1.setAntiAlias(true);
		p1.setTextAlign(Paint.Align.CENTER);
		// The arrow bitmap is decoded and scaled to 13 dp once per draw and recycled after the
		// point loop.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow);
		bitmap = AppUtil.resizeBitmap(bitmap, dp(13));
		// 绘制每个点
		for (int i = 0; i < items.size(); i++) {
			ChartBase item = items.get(i);
			float x1 = points.get(i).x;
			float y1 = points.get(i).y;
			p1.setColor(Color.WHITE);
			if(chartType == ChartType.Forecast || chartType == ChartType.RainTotal){
				drawBar(canvas, p1, x1, y1);
			}else if(chartType == ChartType.WindSpeed){
			    try {
					// Each point gets its own rotated copy, turned by the item's wind direction
					// plus 180 degrees and recycled right after drawing.
					float angle = 180 + items.get(i).getValue(ChartType.WindDirection);
					Bitmap br = AppUtil.rotateBitmapByDegree(bitmap.copy(Bitmap.Config.ARGB_8888, true), angle);	//旋转
					float xm = bitmap.getWidth()/2.0f;
					float ym = bitmap.getHeight()/2.0f;
					// Subtracting half the size of the unrotated bitmap centres the arrow on the
					// point.
					canvas.drawBitmap(br, x1 - xm, y1 - ym, p1);
					br.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}if(chartType == ChartType.Temperature){
				try {
					p1.setColor(Color.WHITE);
					Paint pp = new Paint(p1);
					pp.setColor(Constans.COLOR_GREEN);
					// A white 4 dp circle under a green 2.5 dp circle forms a ringed marker.
					canvas.drawCircle(x1, y1, dp(4), p1);
					canvas.drawCircle(x1, y1, dp(2.5f), pp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 绘制数据
			p1.setColor(Color.WHITE);
			p1.setTextSize(dp(12));
			Paint p2 = new Paint(p1);
			p2.setColor(Color.WHITE);
			p2.setAntiAlias(true);
			p2.setTextSize(dp(13));
			p1.setTextSize(dp(15));
			p1.setFakeBoldText(true);
			// Only this last size, 12.5 dp bold, applies to the labels drawn with p1.
			p1.setTextSize(dp(12.5f));
			float yy = y1 - dp(9);
			// When the label would sit within 10 dp of the top edge, it moves to 15 dp below the
			// point.
			if (yy < dp(10)) {
				yy = y1 + dp(15);
			}
			canvas.drawText(item.getValue(chartType) + "", x1, yy, p1);

			if (items.size() < 10) {
				canvas.drawText(item.getDate(), x1, height - dp(3), p1);
			} else {
				// With ten or more items only every third date is drawn, aligned to the last item:
				// for 14 items (13 % 3 = 1) indices 1, 4, 7, 10 and 13 get dates.
				if(((i- (items.size()-1)%3)%3) == 0){
					canvas.drawText(item.getDate(), x1, height - dp(3), p1);
				}
			}
		}
		bitmap.recycle();

		p1.setTextSize(dp(14));
		p1.setColor(Color.WHITE);
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		p1.setPathEffect(effects);

		 p1.setColor(Color.WHITE);
		 p1.setStrokeWidth(dp(2));
		 // The dashed line at height - chartPadY is the floor that bars reach down to and that
		 // value2Y measures from.
		 canvas.drawLine(0, height - chartPadY, this.width, height -
		 chartPadY, p1);// base line
		
	}

	private void drawBar(Canvas canvas, Paint p, float x, float y){
		// Bars are 16 dp wide and run from 1 dp above the point down to the base line.
		canvas.drawRect(x-dp(8), y-dp(1), x+dp(8), height - chartPadY, p);
	}

	// 将value 转化为相应的Y坐标
	private int value2Y(double value) {
		// The lowest value lands 5 dp above the base line and the highest chartH above that. With
		// height 600, chartPadY 40 px, dp(5) 10 px, hUnit 6, min 10 and value 30, this gives 600 -
		// 40 - 120 - 10 = 430.
		int offset = (int) (hUnit * (value - min));
		return height - chartPadY - offset - dp(5);
	}

	/**
	 * Turns yyyy-MM-dd into MM/dd, returning an empty string when parsing fails.
	 */
	private String dateFormat(String dateStr) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat format1 = new SimpleDateFormat("MM/dd");
		Date date;
		String result = "";
		try {
			date = format.parse(dateStr);
			result = format1.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void drawArrow(Canvas canvas, float x, float y, float angle) {
		// Builds a closed outline around (x, y), filled green: a tip at angle, a barb at
		// angle+150, a notch at the centre, and a barb at angle+210.
		int ridus = dp(8);
		List<float[]> list = new ArrayList<float[]>();
		list.add(cooCaculate(0 + angle, ridus));
		list.add(cooCaculate(150 + angle, ridus));
		list.add(cooCaculate(0 + angle, 0));
		list.add(cooCaculate(210 + angle, ridus));

		Path path = new Path();
		path.moveTo(x + list.get(0)[0], list.get(0)[1] + y);
		for (int i = 1; i < list.size(); i++) {
			float[] f = list.get(i);
			path.lineTo(f[0] + x, f[1] + y);
		}
		path.lineTo(x + list.get(0)[0], list.get(0)[1] + y);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Constans.COLOR_GREEN);
		canvas.drawPath(path, paint);
	}

	private float[] cooCaculate(float angle, float ridus) {
		// Math.sin and Math.cos take radians, so angle is treated as radians here; x uses the sine
		// and y the cosine.
		float x = (float) Math.sin(angle) * ridus;
		float y = (float) Math.cos(angle) * ridus;
		return new float[] { x, y };
	}

	//dp转换成像素
	private int dp(float dip) {
		return AppUtil.dip2px(context, dip);
	}

	private int sp(float sp) {
		return AppUtil.sp2px(context, sp);
	}

}
