package com.solrefen.antithunder.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solrefen.antithunder.Constans;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.object.ChartOb2;
import com.solrefen.antithunder.object.ChartType;
import com.solrefen.antithunder.object.WeatherChart;
import com.solrefen.antithunder.ui.mannager.RainDownloader;
import com.solrefen.antithunder.ui.view.ChartView;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.JsonPare;
import com.solrefen.antithunder.utils.SharePreferenceUtil;
import com.solrefen.antithunder.utils.UrlLib;

import java.util.List;

/**
 * The map tab's weather chart panel: the user's automatic-station series (hourly rain, wind,
 * temperature) and the rain forecast at the device's position, one ChartView at a time in
 * view_chart.
 */
public class FragmentChart extends Fragment {

	private static FragmentChart instance;

	ViewGroup v;

	ChartOb2 chartOb2;

	List<WeatherChart> rains;

	RainDownloader rainDownloader;

	/**
	 * Message 999 carries the parsed ChartOb2 from downData().
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 999) {
				chartOb2 = (ChartOb2) msg.obj;
				showChart();
			}
		}
	};

	/**
	 * The panel whose view was made last; null until one is made.
	 */
	public static FragmentChart getInstance() {
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set only here, so getInstance() stays null until a view has been made.
		instance = this;
		v = (ViewGroup) inflater.inflate(R.layout.view_weather, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// One listener for both groups, so any change of choice redraws.
		RadioGroup.OnCheckedChangeListener l = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showChart();
			}
		};
		((RadioGroup) v.findViewById(R.id.group_weather)).setOnCheckedChangeListener(l);
		((RadioGroup) v.findViewById(R.id.group_rain)).setOnCheckedChangeListener(l);
		// The station series is downloaded again each time the view is made.
		downData();
		return v;
	}

	/**
	 * Downloads the station series of the logged-in user; the rain chart shows when they arrive.
	 */
	private void downData() {
		v.findViewById(R.id.progress_chart).setVisibility(View.VISIBLE);
		final String user = SharePreferenceUtil.getUserName(getActivity());
		new Thread() {
			@Override
			public void run() {
				super.run();
				byte[] bytes = AppUtil.postViaHttpConnection(null, UrlLib.getChartUrl2(user));
				// A parse failure sends no message, so the progress bar stays up.
				try {
					String json = JsonPare.pareJson(bytes);
					Message msg = new Message();
					msg.what = 999;
					msg.obj = new Gson().fromJson(json, ChartOb2.class);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Called by RainDownloader with the forecast rows of the device's position.
	 */
	public void setRains(List<WeatherChart> rains) {
		// Doesn't redraw itself. The onReady callback calls showChart() afterwards.
		this.rains = rains;
	}

	/**
	 * Shows the chart of the checked choice, or the progress bar while its data is missing; the
	 * forecast is asked for the first time it is chosen.
	 */
	private void showChart() {
		int weather = ((RadioGroup) v.findViewById(R.id.group_weather)).getCheckedRadioButtonId();
		int rain = ((RadioGroup) v.findViewById(R.id.group_rain)).getCheckedRadioButtonId();
		// The forecast is shown only when rain is the weather choice and forecast is its
		// sub-choice.
		boolean isForecast = weather == R.id.radio_rain && rain == R.id.radio_forecast;
		v.findViewById(R.id.group_rain).setVisibility(weather == R.id.radio_rain ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.img_north).setVisibility(weather == R.id.radio_wind ? View.VISIBLE : View.GONE);
		ViewGroup chartV = (ViewGroup) v.findViewById(R.id.view_chart);
		// Cleared first, so the progress state never shows a stale chart.
		chartV.removeAllViews();
		// A non-null rainDownloader means a request is in flight, which keeps a second one from
		// starting. It is cleared in onReady.
		if (isForecast && rains == null && rainDownloader == null) {
			rainDownloader = new RainDownloader(getActivity());
			rainDownloader.setOnReady(new RainDownloader.OnRainDataReady() {

				@Override
				public void onReady(List<WeatherChart> rains) {
					rainDownloader = null;
					showChart();
				}
			});
			rainDownloader.downRainForcast();
		}
		// The forecast needs rains. Every other chart needs chartOb2.
		if (isForecast ? rains == null : chartOb2 == null) {
			v.findViewById(R.id.progress_chart).setVisibility(View.VISIBLE);
			return;
		}
		v.findViewById(R.id.progress_chart).setVisibility(View.GONE);
		TextView unit = (TextView) v.findViewById(R.id.txt_unit);
		if (isForecast) {
			unit.setText("mm");
			chartV.addView(new ChartView(getActivity(), rains));
		} else if (weather == R.id.radio_wind) {
			unit.setText("m/s");
			chartV.addView(new ChartView(getActivity(), chartOb2, ChartType.WindSpeed));
		} else if (weather == R.id.radio_humidity) {
			unit.setText(Constans.DEGREE_C);
			chartV.addView(new ChartView(getActivity(), chartOb2, ChartType.Temperature));
		} else {
			unit.setText("mm");
			chartV.addView(new ChartView(getActivity(), chartOb2, ChartType.RainTotal));
		}
	}
}
