package com.solrefen.antithunder.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrefen.antithunder.R;
import com.solrefen.antithunder.object.DisasterObject;
import com.solrefen.antithunder.utils.AppUtil;
import com.squareup.picasso.Picasso;

/**
 * One disaster report shown in the map tab's panel: its photo, place, type, time and
 * description. Like FragmentWarn it takes its object in the constructor.
 */
@SuppressLint("ValidFragment")
public class FragmentDisater extends Fragment {

	ViewGroup v;

	DisasterObject dob;

	public FragmentDisater(DisasterObject dob) {
		this.dob = dob;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = (ViewGroup) inflater.inflate(R.layout.view_disaster, null);
		// The panel is a fixed 300dp wide; its height follows the content.
		LinearLayout.LayoutParams lpam = new LinearLayout.LayoutParams(
				AppUtil.dip2px(getActivity(), 300f), LinearLayout.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(lpam);

		// Picasso loads the photo asynchronously, so the text shows before the image.
		Picasso.with(getActivity()).load(dob.getImageUrl()).into((ImageView) v.findViewById(R.id.img_d));
		((TextView) v.findViewById(R.id.txt_d_lon)).setText("经度：" + dob.getLon());
		((TextView) v.findViewById(R.id.txt_d_lat)).setText("纬度：" + dob.getLat());
		((TextView) v.findViewById(R.id.txt_d_type)).setText("类型：" + getTypeName(dob.getType()));
		((TextView) v.findViewById(R.id.txt_d_time)).setText("时间：" + dob.getOccurTime());
		((TextView) v.findViewById(R.id.txt_d_des)).setText("  " + dob.getDescription());

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the panel closes it, as FragmentWarn does.
				Fragment1.getInstance().showSmallFragment(false, null);
			}
		});
		return v;
	}

	/**
	 * The type codes DisasterMannager draws: 01 rainstorm, 02 lightning, 03 gale, 04 other.
	 */
	private String getTypeName(String type) {
		int rid;
		// type must not be null, since a String switch on null throws. Any code other than 01 to
		// 03 reads as other.
		switch (type) {
		case "01":
			rid = R.string.type_baoyu;
			break;
		case "02":
			rid = R.string.type_leidian;
			break;
		case "03":
			rid = R.string.type_dafeng;
			break;
		default:
			rid = R.string.type_qita;
			break;
		}
		// getString needs the fragment attached, which holds while onCreateView runs.
		return getString(rid);
	}
}
