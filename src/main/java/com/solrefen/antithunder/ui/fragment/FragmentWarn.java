/*
 * Builds the detail card for one pushed warning. onCreateView inflates the card at a fixed 300dp
 * width and fills its icon, issue time, title, body and optional response-plan text from the
 * PushObject given to the constructor. Tapping the scroll area asks the single Fragment1 instance
 * to close the small fragment, so that class removes the card.
 */
package com.solrefen.antithunder.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrefen.antithunder.R;
import com.solrefen.antithunder.object.PushObject;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.DrawableIdUtil;

import java.text.SimpleDateFormat;

@SuppressLint("ValidFragment")
public class FragmentWarn extends Fragment {

	ViewGroup v;

	PushObject pob;

	/**
	 * The object is kept only in this field and read in onCreateView. The lint check suppressed
	 * above flags fragments that lack a no-argument constructor, as this one does.
	 */
	public FragmentWarn(PushObject pob) {
		this.pob = pob;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = (ViewGroup) inflater.inflate(R.layout.view_warn, null);
		// The width is 300dp converted to pixels, and the height follows the content. The
		// parameters are set here because the layout was inflated without a parent, so it has none
		// of its own.
		LinearLayout.LayoutParams lpam = new LinearLayout.LayoutParams(
				AppUtil.dip2px(getActivity(), 300f), LinearLayout.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(lpam);

		SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日 HH:mm");

		ImageView image = (ImageView) v.findViewById(R.id.img_fragment_warn);
		image.setImageResource(DrawableIdUtil.getWarnIdByString(getActivity(),pob));
		TextView txt_time = (TextView) v.findViewById(R.id.txt_time);
		// sdf2 gives the month-day and hour-minute of the forecast time, e.g. "06月15日 14:30".
		txt_time.setText("上海中心气象台" + sdf2.format(pob.getFORECASTDATE()) + "发布");

		TextView txt_title = (TextView) v.findViewById(R.id.txt_title);
		// The title uses LEVEL1, while the plan heading below uses LEVEL.
		txt_title.setText(pob.getTYPE() + pob.getLEVEL1() + "预警");

		((TextView) v.findViewById(R.id.txt_content)).setText("  "+pob.getCONTENT());
		// Only the plan heading depends on the guide; txt_guide is filled below in either case.
		if (pob.getGUIDE() == null || "".equals(pob.getGUIDE())) {
			v.findViewById(R.id.txt_title2).setVisibility(View.GONE);
		} else {
			((TextView) v.findViewById(R.id.txt_title2)).setText(pob.getTYPE()
					+ pob.getLEVEL() + "应急预案");
		}
		((TextView) v.findViewById(R.id.txt_guide)).setText("  "+pob.getGUIDE());

		v.findViewById(R.id.scroll_warn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Fragment1.getInstance().showSmallFragment(false, null);
					}
				});
		return v;
	}
}
