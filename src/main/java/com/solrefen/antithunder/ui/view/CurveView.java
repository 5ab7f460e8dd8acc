/*
 * Turns a list of points into a smooth Path of cubic Bézier segments for subclasses such as
 * ChartView. Each inner point gets two control points on a line through it with the slope of the
 * chord between its neighbours, at a distance scaled by GAMMA, and the end points serve as their
 * own controls. onDraw keeps the canvas for debug circles, which are drawn only when
 * isCtrlPointVisible is true.
 */
package com.solrefen.antithunder.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CurveView extends View {
	
	private Context context;
	private boolean isCtrlPointVisible = false;
	/**
	 * With GAMMA at 0 every control point coincides with its point, so each segment is a straight
	 * line.
	 */
	static float GAMMA = 0.0f;
	
	private Canvas mCanvas;
	float STEP = 16;
	public CurveView(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mCanvas = canvas;
	}

	private void setCtrlPointVisible(boolean isCtrlPointVisible) {
		this.isCtrlPointVisible = isCtrlPointVisible;
	}
	
	public Path getCurvePath(List<Point> points){
		Path path = new Path();
		List<CurvePoint> curPois = cavulateCurvePoints(points);
		// At least one point is required; an empty list makes get(0) throw.
		path.moveTo(curPois.get(0).mPoint.x, curPois.get(0).mPoint.y);
		for(int i=1; i<points.size(); i++){ 
			// Segment i runs from point i-1 to point i, pulled by the previous point's
			// after-control and this point's fore-control.
			Point ctrl1 = curPois.get(i-1).ctrlPointA;
			Point ctrl2 = curPois.get(i).ctrlPointF;
			Point end = curPois.get(i).mPoint;
			path.cubicTo(ctrl1.x, ctrl1.y, ctrl2.x, ctrl2.y, end.x, end.y);
			Paint paint = new Paint();
			paint.setColor(0xFFFF0000);
			paint.setStyle(Paint.Style.FILL);
			if(isCtrlPointVisible){
				mCanvas.drawCircle(end.x, end.y, 5, paint);
			}
		}
		
		return path;
	}
	
	private List<CurvePoint> cavulateCurvePoints(List<Point> points){
		List<CurvePoint> listCurvePoi = new ArrayList<CurvePoint>();
		for(int i=0; i<points.size(); i++){
			Point foPoi = null, afPoi = null;
			if(i-1 >= 0){
				if(i+1 <= points.size()){
					try {
						// For the last point get(i+1) throws after foPoi is set, and the exception
						// is swallowed, so afPoi stays null and that point is treated as an end
						// point.
						foPoi = points.get(i-1);
						afPoi = points.get(i+1);
					} catch (IndexOutOfBoundsException e) {
					} catch (NullPointerException e){
						e.printStackTrace();
					}
				}
			}
			caculateCurvePoint(points.get(i), foPoi, afPoi);
			listCurvePoi.add(caculateCurvePoint(points.get(i), foPoi, afPoi));
		}
		return listCurvePoi;
	}
	
	private CurvePoint caculateCurvePoint(Point mPoint, Point forePoint, Point afterPoint){
		Point ctrlPoiFo, ctrlPoiAf;
		if(forePoint==null || afterPoint==null){
			ctrlPoiFo = ctrlPoiAf = mPoint;
		}else{
			
			// Slope of the chord between the neighbours: fore (0, 100) and after (80, 60) give k =
			// -0.5.
			float k = caculateK(forePoint, afterPoint);
			
			
			ctrlPoiFo = new Point();
			ctrlPoiAf = new Point();
			
			ctrlPoiFo.x = caculateCtrlPoiX(mPoint, forePoint, k, 0);
			ctrlPoiAf.x = caculateCtrlPoiX(mPoint, afterPoint, k, 1);
			
			ctrlPoiFo.y = (ctrlPoiFo.x - mPoint.x) * k  + mPoint.y;
			
			ctrlPoiAf.y = (ctrlPoiAf.x - mPoint.x) * k  + mPoint.y;
			
			Paint paint = new Paint();
			paint.setColor(0xFF66FF88);
			paint.setStyle(Paint.Style.FILL);
			if(isCtrlPointVisible){
				mCanvas.drawCircle(ctrlPoiFo.x, ctrlPoiFo.y, 3, paint);
			}
			
			paint.setColor(0xFF8888ff);
			if(isCtrlPointVisible){
				mCanvas.drawCircle(ctrlPoiAf.x, ctrlPoiAf.y, 3, paint);
			}
		}
		CurvePoint curvePoint = new CurvePoint(mPoint);
		curvePoint.ctrlPointF = ctrlPoiFo;
		curvePoint.ctrlPointA = ctrlPoiAf;
		return curvePoint;
	}
	
	private float caculateCtrlPoiX(Point mPoi, Point fPoi, float k, int foreOrAft){
		float lengthSquared = (float) (Math.pow(mPoi.x - fPoi.x, 2.0) + Math.pow(mPoi.y - fPoi.y, 2.0));
		// Dividing by 1 + k² gives the horizontal part of a step along slope k whose length is
		// sqrt(GAMMA) times the distance to the neighbour. With GAMMA 0.04, a neighbour 100 px
		// away and k 0, x is 20.
		float x = (float) Math.sqrt(GAMMA*lengthSquared/(1.0f + k*k) );
		return foreOrAft == 0? mPoi.x - x : mPoi.x + x;
	}
	
	private float caculateK(Point forePoint, Point afterPoint){
		return (afterPoint.y - forePoint.y)/(afterPoint.x - forePoint.x);
	}
	
	
	/**
	 * ctrlPointF shapes the segment arriving from the previous point and ctrlPointA the one
	 * leaving toward the next.
	 */
	protected class CurvePoint{
		public Point ctrlPointF;
		public Point ctrlPointA;
		public Point mPoint;
		
		public CurvePoint(Point mPoint){
			this.mPoint = mPoint;
		}
	}
	
	protected class Point{
		public float x;
		public float y;
		
		public Point(float x, float y){
			this.x = x;
			this.y = y;
		}
		
		public Point(){
			
		}
	}
	
}
