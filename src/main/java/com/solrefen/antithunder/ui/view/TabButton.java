/*
 * Marks one of four bottom tabs under the root view v as selected: all four are first reset to
 * their normal icons and gray labels, then the chosen tab gets its selected icon and blue label.
 * The constructor fills the button list and the id-to-drawable maps through init before any call
 * to seleted. seleted finds the tab's layout by id, resets every tab through origenal, and then
 * uses findChildView to reach the icon and label inside that layout.
 */
package com.solrefen.antithunder.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrefen.antithunder.Constans;
import com.solrefen.antithunder.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabButton {
	/**
	 * The four bottom button views, in order 1 to 4.
	 */
	List<View> vList;
	/**
	 * Both maps are keyed by button view id, and their values are drawable resource ids.
	 */
	HashMap<Integer, Integer> imgIdMapN;// normal
	HashMap<Integer, Integer> imgIdMapD;// selected
	View v;
	Context context;

	public TabButton(Context context, View v) {
		this.context = context;
		this.v = v;
		init();
	}

	private void init() {
		if (vList == null) {
			vList = new ArrayList<View>();
		}
		vList.add(v.findViewById(R.id.btn_bottom_1));
		vList.add(v.findViewById(R.id.btn_bottom_2));
		vList.add(v.findViewById(R.id.btn_bottom_3));
		vList.add(v.findViewById(R.id.btn_bottom_4));
		if (imgIdMapD == null) {
			imgIdMapD = new HashMap<Integer, Integer>();
		}

		imgIdMapD.put(R.id.btn_bottom_1, R.drawable.tab1_d);
		imgIdMapD.put(R.id.btn_bottom_2, R.drawable.tab2_d);
		imgIdMapD.put(R.id.btn_bottom_3, R.drawable.tab3_d);
		imgIdMapD.put(R.id.btn_bottom_4, R.drawable.tab4_d);
		if (imgIdMapN == null) {
			imgIdMapN = new HashMap<Integer, Integer>();
		}
		imgIdMapN.put(R.id.btn_bottom_1, R.drawable.tab1_n);
		imgIdMapN.put(R.id.btn_bottom_2, R.drawable.tab2_n);
		imgIdMapN.put(R.id.btn_bottom_3, R.drawable.tab3_n);
		imgIdMapN.put(R.id.btn_bottom_4, R.drawable.tab4_n);
	}

	// set button was pressed
	public void seleted(int id) {
		// id must name a LinearLayout under v, or this cast throws.
		LinearLayout view = (LinearLayout) v.findViewById(id);
		// All tabs are reset first, so only the tab named by id remains highlighted afterwards.
		origenal();
		ImageView imgV = (ImageView) findChildView(view, 1);
		TextView txtV = (TextView) findChildView(view, 2);
		txtV.setTextColor(Constans.COLOR_BLUE);
		// imgIdMapD.get returns null for an id outside the four buttons, and unboxing that null
		// then throws NullPointerException.
		imgV.setImageResource(imgIdMapD.get(id));
	}

	// set origenal
	private void origenal() {
		((ImageView) v.findViewById(R.id.img1)).setImageResource(R.drawable.tab1_n);
		((TextView) v.findViewById(R.id.txt1)).setTextColor(Constans.COLOR_GRAY);
		((ImageView) v.findViewById(R.id.img2)).setImageResource(R.drawable.tab2_n);
		((TextView) v.findViewById(R.id.txt2)).setTextColor(Constans.COLOR_GRAY);
		((ImageView) v.findViewById(R.id.img3)).setImageResource(R.drawable.tab3_n);
		((TextView) v.findViewById(R.id.txt3)).setTextColor(Constans.COLOR_GRAY);
		((ImageView) v.findViewById(R.id.img4)).setImageResource(R.drawable.tab4_n);
		((TextView) v.findViewById(R.id.txt4)).setTextColor(Constans.COLOR_GRAY);
	}

	// find the first direct child of the given type (1: ImageView, 2: TextView)
	public View findChildView(ViewGroup parentView, int type) {
		// Stays null when no child of the wanted type is found, or when type is neither 1 nor 2.
		View child = null;
		// Only child indexes 0 to 4 are examined; getChildAt returns null past the last child,
		// which ends the scan early.
		for (int i = 0; i < 5; i++) {
			if (parentView.getChildAt(i) == null) {
				break;
			}
			if (parentView.getChildAt(i) instanceof ImageView && type == 1) {
				child = parentView.getChildAt(i);
				break;
			} else if (parentView.getChildAt(i) instanceof TextView && type == 2) {
				child = parentView.getChildAt(i);
				break;
			}
		}
		return child;
	}
}
