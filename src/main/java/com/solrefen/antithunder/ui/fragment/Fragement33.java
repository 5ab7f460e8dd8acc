/*
 * Shows a rain report screen with two collapsible sections, which are filled only when the stored
 * alias name contains a fixed district string. On creation, or each time the fragment is shown
 * again, initView binds the views and downData starts two worker threads. One thread fetches
 * real-time data and the other fetches forecast data; each parses its reply with Gson into a
 * shared field (realTimeRainData or forecastRainData) and posts a message code to handler. The
 * handler turns that data into description text, two tables and a water-depth bar chart. initView
 * must run before any message arrives, because the handler uses the views it binds.
 */
package com.solrefen.antithunder.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrefen.antithunder.Constans;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.object.AutoStationRain;
import com.solrefen.antithunder.object.ForecastRain;
import com.solrefen.antithunder.object.RealTimeRain;
import com.solrefen.antithunder.object.StationWaterLevel;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.JsonPare;
import com.solrefen.antithunder.utils.SharePreferenceUtil;
import com.solrefen.antithunder.utils.UrlLib;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Besides the rain report, the class holds a fragment switcher and a static instance that serves
 * as a shared singleton.
 */
public class Fragement33 extends Fragment implements Constans  {
	/**
	 * Message codes the worker threads send to handler once realTimeRainData or forecastRainData
	 * has parsed to a non-null value; handleMessage picks what to fill by msg.what.
	 */
	private static final int REALTIMERAINDATAREADY = 1203;
	private static final int FORECASTRAINDATAREADY = 1204;
	private android.app.FragmentManager fm;
	private Fragment mContent ; /** 当前显示的内容区fragment*/
	View rootView;
	/** 当前实例*/
	private static Fragement33 instance;
	private ExpandableLayout el_rainForecast;
	private ExpandableLayout el_rainRealTime;
	private ImageView iv_rainRealTimeCtrl;
	private ImageView iv_rainForecastCtrl;
	private TextView tvRealtimeLoading;
	private TextView tvForecastLoading;
	private LinearLayout llRealtimeContent;
	private LinearLayout llForecastContent;

	private TextView tvDisasterReportDescription;
	private TextView tvRainRealTimeDescription;
	private TextView tvWaterLevelRealTimeDescription;
	private TableLayout tlRealTimeRain;
	private TableLayout tlForecastRain;
	/**
	 * Written by the worker threads in downData and read by handler; each message is sent only
	 * after its field is set.
	 */
	private RealTimeRain realTimeRainData;
	private List<ForecastRain> forecastRainData;
	private BarChart barChartWaterLevel;
	/**
	 * Built with the no-argument constructor, so it delivers messages on the looper of the thread
	 * that constructs the fragment; that is where the views are changed, not on the worker
	 * threads.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// The screen was left before the data came: nothing to fill.
			if (getContext() == null)
				return;
			if (msg.what == REALTIMERAINDATAREADY) {
				// Swap the loading text for the content block. If a fetch fails or parses to null,
				// no message is sent and the loading text stays.
				tvRealtimeLoading.setVisibility(View.GONE);
				llRealtimeContent.setVisibility(View.VISIBLE);
				//灾情报告
				tvDisasterReportDescription.setText("　　"+realTimeRainData.DisasterDescription);
				//降雨情况
				tvRainRealTimeDescription.setText("　　"+realTimeRainData.RainDescription);
				//水位情况
				tvWaterLevelRealTimeDescription.setText("　　"+realTimeRainData.WaterLevelDescription);
				// Table and chart are rebuilt from scratch, so a repeated message replaces earlier
				// rows and bars rather than adding to them.
				createTableRealTimeRain(tlRealTimeRain, realTimeRainData.AutoStationRain);
				createBarChartWaterLevel(barChartWaterLevel, realTimeRainData.StationWaterLevel);
			}
			else if (msg.what == FORECASTRAINDATAREADY) {
				// The forecast section fills on its own, independent of whether real-time data has
				// arrived.
				tvForecastLoading.setVisibility(View.GONE);
				llForecastContent.setVisibility(View.VISIBLE);
				createTableForecastRain(tlForecastRain, forecastRainData);
			}
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Records this fragment as the instance getInstance returns, even if it was not created
		// through getInstance.
		instance = this;
		fm = getFragmentManager();
		rootView = inflater.inflate(R.layout.fragment33, null);
		// Both sections start hidden. Only an alias containing the fixed district string shows
		// them, binds the views and starts downloads; a null alias skips all three.
		rootView.findViewById(R.id.ll_rain_forecast).setVisibility(View.GONE);
		rootView.findViewById(R.id.ll_rain_realtime).setVisibility(View.GONE);
		if(SharePreferenceUtil.getAliasName(getActivity())!=null && SharePreferenceUtil.getAliasName(getActivity()).contains("杨浦"))
		{
			rootView.findViewById(R.id.ll_rain_forecast).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.ll_rain_realtime).setVisibility(View.VISIBLE);
			initView();
			downData();
		}
		return rootView;
	}
	/**
	 * Title is the stored alias when logged in, otherwise a fixed place name; rootView must
	 * already be inflated.
	 */
	public void setTitle()
	{
		if(SharePreferenceUtil.isLogined(getActivity()))
			((TextView)rootView.findViewById(R.id.text_title)).setText(SharePreferenceUtil.getAliasName(getActivity()));
		else
			((TextView)rootView.findViewById(R.id.text_title)).setText("上海");
	}
	/**
	 * Binds the fields the handler uses and installs the expand/collapse toggles. It runs again
	 * each time the fragment is shown, which looks the views up anew and replaces the click
	 * listeners.
	 */
	private void initView() {
	 	setTitle();
		//预测降雨情况折叠
		iv_rainForecastCtrl = (ImageView)rootView.findViewById(R.id.iv_rain_forecast_ctrl);
		el_rainForecast = (ExpandableLayout) rootView.findViewById(R.id.el_rain_forecast);
		iv_rainForecastCtrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The arrow tracks the state: a collapsing layout gets the expand icon, and an
				// expanding one gets the collapse icon.
				if (el_rainForecast.isExpanded()) {
					iv_rainForecastCtrl.setImageResource(R.mipmap.expand);
					el_rainForecast.collapse();
				} else {
					iv_rainForecastCtrl.setImageResource(R.mipmap.collapse);
					el_rainForecast.expand();
				}
			}
		});
		//实测降雨情况折叠
		iv_rainRealTimeCtrl = (ImageView)rootView.findViewById(R.id.iv_rain_realtime_ctrl);
		el_rainRealTime = (ExpandableLayout) rootView.findViewById(R.id.el_rain_realtime);
		iv_rainRealTimeCtrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (el_rainRealTime.isExpanded()) {
					iv_rainRealTimeCtrl.setImageResource(R.mipmap.expand);
					el_rainRealTime.collapse();
				} else {
					iv_rainRealTimeCtrl.setImageResource(R.mipmap.collapse);
					el_rainRealTime.expand();
				}
			}
		});
		tvRealtimeLoading=(TextView)rootView.findViewById(R.id.tv_loading_realtime);
		tvForecastLoading=(TextView)rootView.findViewById(R.id.tv_loading_forecast);
		llRealtimeContent=(LinearLayout)rootView.findViewById(R.id.ll_realtime_content);
		llForecastContent=(LinearLayout)rootView.findViewById(R.id.ll_forecast_content);
		tvDisasterReportDescription=(TextView)rootView.findViewById(R.id.tv_disasterReport_content);
		tvRainRealTimeDescription=(TextView)rootView.findViewById(R.id.tv_rain_realtime_rain_content);
		tvWaterLevelRealTimeDescription=(TextView)rootView.findViewById(R.id.tv_rain_realtime_waterlevel_content);
		tlRealTimeRain=(TableLayout)rootView.findViewById(R.id.tl_realtime_rain);
		tlForecastRain=(TableLayout)rootView.findViewById(R.id.tl_forecast_rain);
		barChartWaterLevel=(BarChart)rootView.findViewById(R.id.chart_waterLevel);
	}
	/**
	 * 切换fragment
	 * @param from  当前的fragment
	 * @param to 需要显示的fragment
	 */
	public void switchContent(Fragment from, Fragment to) {
		// Does nothing if to is already the current content. mContent is set first, so the tag
		// given to add is to's class name. A fragment not yet added goes into R.id.fragment_main,
		// hiding from if given; an added one is shown while from is hidden. fm is set in
		// onCreateView, so that must have run first.
		if (mContent != to||mContent==null) {
			mContent = to;
			FragmentTransaction transaction = fm.beginTransaction();
			if (!to.isAdded()) { 
				transaction.add(R.id.fragment_main, to, mContent.getClass().getName());
				if(from!=null)//隐藏当前的fragment，add下一个到Activity中
					transaction.hide(from);
				transaction.commit();
			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		// On becoming visible, repeats the onCreateView check, so a changed alias shows or hides
		// the sections and reloads both feeds; hiding does nothing.
		if (!hidden) {
			rootView.findViewById(R.id.ll_rain_forecast).setVisibility(View.GONE);
			rootView.findViewById(R.id.ll_rain_realtime).setVisibility(View.GONE);
			if(SharePreferenceUtil.getAliasName(getActivity())!=null && SharePreferenceUtil.getAliasName(getActivity()).contains("杨浦"))
			{
				rootView.findViewById(R.id.ll_rain_forecast).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.ll_rain_realtime).setVisibility(View.VISIBLE);
				initView();
				downData();
			}
		}
	}
	/**
	 * Lazily creates one shared instance; onCreateView later overwrites it with whichever instance
	 * builds its view.
	 */
	public static Fragement33 getInstance()
	{
		if(instance==null)
			instance = new Fragement33();
		return instance;
	}

	/**
	 * 启动线程下载内容
	 */
	public void downData() {
		// Two independent threads; their replies may arrive in either order.
		Thread t1 = new Thread() {
			@Override
			public void run() {
				super.run();
				// The request carries the current time formatted with TIME_FORMAT_REQUEST. Each
				// thread makes its own SimpleDateFormat.
				SimpleDateFormat df = new SimpleDateFormat(TIME_FORMAT_REQUEST);
				String url = UrlLib.getRainRealTimeUrl_yingxiang(df.format(new Date()));
				byte[] responseBytes = AppUtil.postViaHttpConnection(null, url);
				String jsonString = null;
				// A null reply ends the thread silently and leaves the loading text shown.
				if (responseBytes != null) {
					try {
						jsonString = new String(responseBytes);
						// The raw reply passes through JsonPare.pareJson before Gson reads it as a
						// single RealTimeRain object.
						jsonString = JsonPare.pareJson(jsonString);
						Gson gson = new Gson();
						Type type = new TypeToken<RealTimeRain>() {
						}.getType();
						Fragement33.this.realTimeRainData = gson.fromJson(jsonString, type);
						if (realTimeRainData != null)
							handler.sendEmptyMessage(REALTIMERAINDATAREADY);
					} catch (Exception e) {
						// A failure prints the stack trace and the text that failed to parse; no
						// message is sent.
						e.printStackTrace();
						System.out.println(jsonString);
					}
				}
			}
		};
		t1.start();
		Thread t2 = new Thread() {
			@Override
			public void run() {
				super.run();
				SimpleDateFormat df = new SimpleDateFormat(TIME_FORMAT_REQUEST);
				String url = UrlLib.getRainForecastUrl_yingxiang(df.format(new Date()));
				byte[] responseBytes = AppUtil.postViaHttpConnection(null, url);
				String jsonString = null;
				if (responseBytes != null) {
					try {
						jsonString = new String(responseBytes);
						jsonString = JsonPare.pareJson(jsonString);
						Gson gson = new Gson();
						// The forecast reply is read as a JSON array into a List of ForecastRain.
						Type type = new TypeToken<List<ForecastRain>>() {
						}.getType();
						Fragement33.this.forecastRainData = gson.fromJson(jsonString, type);
						if (forecastRainData != null)
							handler.sendEmptyMessage(FORECASTRAINDATAREADY);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println(jsonString);
					}
				}
			}
		};
		t2.start();
	}
	//创建实时降雨情况表
	private void createTableRealTimeRain(TableLayout table, List<AutoStationRain> autoStationRainList) {
		// Clears old rows so repeated calls rebuild rather than append. Then adds the header row
		// and one row per station in list order. Expects a non-null list; an empty list leaves
		// only the header.
		table.removeAllViews();
		TableRow tableRowHead = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.table_row_realtime_rain_head, null);
		table.addView(tableRowHead);
		for (AutoStationRain autoStationRain: autoStationRainList) {
			TableRow tableRow = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.table_row_realtime_rain, null);
			TextView tvStation = ((TextView) tableRow.findViewById(R.id.tv_realtime_rain_station));
			TextView tvRain1h = ((TextView) tableRow.findViewById(R.id.tv_realtime_rain_1hour));
			TextView tvRain3h = ((TextView) tableRow.findViewById(R.id.tv_realtime_rain_3hour));
			TextView tvRain6h = ((TextView) tableRow.findViewById(R.id.tv_realtime_rain_6hour));
			tvStation.setText(autoStationRain.STATION);
			// Rain amounts are turned to text by string concatenation.
			tvRain1h.setText(autoStationRain.RAIN_1H + "");
			tvRain3h.setText(autoStationRain.RAIN_3H + "");
			tvRain6h.setText(autoStationRain.RAIN_6H + "");
			table.addView(tableRow);
		}
	}
	//创建预测降雨情况表
	private void createTableForecastRain(TableLayout table, List<ForecastRain> forecastRainList) {
		// Same rebuild pattern as the real-time table: header row first, then one row per forecast
		// item.
		table.removeAllViews();
		TableRow tableRowHead = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.table_row_forecast_rain_head, null);
		table.addView(tableRowHead);
		for (ForecastRain forecastRain: forecastRainList) {
			TableRow tableRow = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.table_row_forecast_rain, null);
			TextView tvPSQK= ((TextView) tableRow.findViewById(R.id.tv_forecast_rain_psqk));
			TextView tvRain1h = ((TextView) tableRow.findViewById(R.id.tv_forecast_rain_1hour));
			TextView tvRain2h = ((TextView) tableRow.findViewById(R.id.tv_forecast_rain_2hour));
			tvPSQK.setText(forecastRain.PSQK);
			tvRain1h.setText(forecastRain.H1 + "");
			tvRain2h.setText(forecastRain.H2 + "");
			table.addView(tableRow);
		}
	}
	//创建实时水位柱状图
	private void createBarChartWaterLevel(BarChart barChart, List<StationWaterLevel> stationWaterLevelList) {
		//用于确定y轴最大最小值
		double maxWaterDepth = 0;
		// The y-axis always starts at zero, since minWaterDepth is never changed. Because
		// maxWaterDepth starts at zero, negative depths never lower it.
		double minWaterDepth = 0;
		//bar 集合
		ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
		// Bar x positions are list indices 0..n-1, which the x-axis formatter maps back to station
		// names.
		for (int i = 0; i < stationWaterLevelList.size(); i++) {
			BarEntry barEntry = new BarEntry(i, (float) stationWaterLevelList.get(i).WATERDEPTH);
			entries.add(barEntry);
			if (stationWaterLevelList.get(i).WATERDEPTH>=maxWaterDepth) {
				maxWaterDepth = stationWaterLevelList.get(i).WATERDEPTH;
			}
		}
		//y轴最大值至少为0.5
		if (maxWaterDepth <= 0.5) {
			maxWaterDepth = 0.5f;
		}
		else{//最大值向上 取为 0.1 的整数倍 
			// Example: a peak of 0.73 gives ceil(7.3) = 8, so the axis top is 0.8; a peak of 0.4
			// falls under the floor and gives 0.5.
			maxWaterDepth = Math.ceil(maxWaterDepth * 10) / 10f;
		}

		BarDataSet barDataSet = new BarDataSet(entries, "水深");
		barDataSet.setColor(getContext().getColor(R.color.blue_light));
		barDataSet.setValueFormatter(new IValueFormatter() {
			@Override
			public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
				DecimalFormat decimalFormat=new DecimalFormat("#0.00");
				// Zero and negative depths show as plain 0; positive ones show two decimals, so
				// 0.5 becomes 0.50.
				if (value > 0) {
					return decimalFormat.format(value);
				}
				else {
					return "0";
				}
			}
		});
		BarData data = new BarData(barDataSet);
		int showBarCount = 6;//设置屏幕内显示的柱数
		// With more than six stations, each bar is narrowed to 6/n of a slot; for example, 12
		// stations give width 0.5.
		if (stationWaterLevelList.size() > showBarCount) {
			data.setBarWidth(showBarCount / (float) stationWaterLevelList.size());
		}
		double scale = 1f;
		// Zooms only on the first chart this instance builds, so that about six bars fill the
		// view: 12 stations give scale 1/(6/12) = 2. Later rebuilds keep scale 1.
		if (firstInit) {//第一次初始化放大到指定的值
			firstInit = false;
			if (stationWaterLevelList.size() > showBarCount) {
				scale = 1 / (showBarCount / (float) stationWaterLevelList.size());
			}
		}
		barChart.setDrawGridBackground(false);
		barChart.setDrawBorders(false);
		barChart.setScaleYEnabled(false);
		barChart.setScaleXEnabled(true);
		barChart.setDragEnabled(true);
		barChart.animateY(1000, Easing.EasingOption.Linear);
		barChart.animateX(1000, Easing.EasingOption.Linear);
		//设置图标描述
		Description description = barChart.getDescription();
		description.setEnabled(false);
		//设置右边坐标轴是否显示
		YAxis axisRight = barChart.getAxisRight();
		axisRight.setEnabled(false);
		Legend legend = barChart.getLegend();
		legend.setEnabled(true);
		legend.setForm(Legend.LegendForm.SQUARE);
		legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);  //设置放在左边显示
		legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
		legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		legend.setXEntrySpace(10f);
		legend.setYEntrySpace(10f);
		legend.setFormSize(7f);
		legend.setTextSize(10f);


		XAxis xAxis = barChart.getXAxis();
		xAxis.setDrawAxisLine(true);
		xAxis.setAxisLineColor(getContext().getColor(R.color.colorNormal));
		xAxis.setDrawGridLines(false);
		xAxis.setGridColor(getContext().getColor(R.color.colorNormal));
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextSize(7f);
		IAxisValueFormatter formatter = new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				// The float x value is truncated to an index. Granularity 1 below keeps labels at
				// whole positions, so each maps to one station.
				int index = (int) value;
				return stationWaterLevelList.get(index).STATIONNAME;
			}
		};
		xAxis.setValueFormatter(formatter);
		xAxis.setTextColor(barChart.getResources().getColor(R.color.colorNormal));

		xAxis.setGranularity(1f);//设置最小单位为1

		YAxis yAxis = barChart.getAxisLeft();
		yAxis.setAxisMaximum((float) (maxWaterDepth ));
		yAxis.setAxisMinimum((float) (minWaterDepth ));
		yAxis.setDrawAxisLine(true);
		yAxis.setDrawGridLines(true);
		yAxis.setDrawZeroLine(true);
		IAxisValueFormatter formatterY = new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				DecimalFormat decimalFormat=new DecimalFormat("#0.00");
				return decimalFormat.format(value);
			}
		};
		yAxis.setValueFormatter(formatterY);
		yAxis.setTextColor(getContext().getColor(R.color.colorNormal));
		yAxis.setTextSize(7f);
		yAxis.setXOffset(5);
		yAxis.enableGridDashedLine(10f, 10f, 0f);
		yAxis.setGranularity(0.01f);
		// One label per 0.1 step plus the zero label, forced exact: a top of 0.8 gives round(8)+1
		// = 9 labels from 0.00 to 0.80, and the 0.5 floor gives 6.
		yAxis.setLabelCount((int) Math.round(maxWaterDepth/0.1)+1, true);
		barChart.setData(data);
		// Zoom is a factor on the x scale with its pivot at the origin; a factor of 1 leaves the
		// scale as it is.
		barChart.zoom((float) scale, 1f, 0, 0);//初始化时放大到指定值
		barChart.invalidate();
	}
	/**
	 * Per-instance flag, so the initial zoom in createBarChartWaterLevel happens once and later
	 * reloads from onHiddenChanged do not zoom further.
	 */
	private boolean firstInit = true;
}
