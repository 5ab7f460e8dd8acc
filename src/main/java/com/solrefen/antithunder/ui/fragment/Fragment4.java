/*
 * Builds the account tab from the shared preferences. showUser switches between the login form and
 * the logged-in header, and every action that changes login state calls it again. Login runs on a
 * worker thread and reports through handler: message 999 carries the user JSON and 888 marks the
 * avatar download. This way the preferences and views are touched on the main thread. The push
 * switch keeps the stored flag and JPush in step.
 */
package com.solrefen.antithunder.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.solrefen.antithunder.Constans;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.object.UserObject;
import com.solrefen.antithunder.ui.FocusActivity;
import com.solrefen.antithunder.ui.HelpActivity;
import com.solrefen.antithunder.ui.WarnLevelActivity;
import com.solrefen.antithunder.ui.mannager.VersionMannager2;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.JsonPare;
import com.solrefen.antithunder.utils.SharePreferenceUtil;
import com.solrefen.antithunder.utils.UrlLib;

/**
 * The "mine" tab: log in and out, the push switch, and the doors to the focus and warning-level
 * screens; getInstance() shares one fragment.
 */
public class Fragment4 extends Fragment implements Constans {

	/**
	 * Root view; showUser and the listeners find their widgets through it, so it must be inflated
	 * before showUser runs.
	 */
	View v;

	Activity context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Points the shared instance at the fragment whose view was made last, including one not
		// created through getInstance.
		instance = this;
		context = getActivity();
		// Inflated with no parent; the returned view is attached by the fragment's container.
		v = inflater.inflate(R.layout.fragment4, null);

		showUser();

		v.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				login(((EditText) v.findViewById(R.id.edt_user)).getText().toString().trim(),
						((EditText) v.findViewById(R.id.edt_password)).getText().toString().trim());
			}
		});

		v.findViewById(R.id.txt_exit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Saves a null user and redraws the header from the preferences.
				SharePreferenceUtil.saveUser(context, null);
				showUser();
			}
		});

		Switch swPush = (Switch) v.findViewById(R.id.switch_tuisong);
		// The switch starts from the stored flag, and the listener is attached only afterwards, so
		// this setChecked neither stops nor resumes push.
		swPush.setChecked(SharePreferenceUtil.isPush(context));
		swPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton btnV, boolean isChecked) {
				SharePreferenceUtil.setIsPush(context, isChecked);
				if (isChecked) {
					JPushInterface.resumePush(context);
				} else {
					JPushInterface.stopPush(context);
				}
			}
		});

		v.findViewById(R.id.txt_foucs).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(context, FocusActivity.class));
			}
		});

		v.findViewById(R.id.line_warnlevel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(context, WarnLevelActivity.class));
			}
		});

		v.findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(context, HelpActivity.class).putExtra("mode", 1));
			}
		});

		v.findViewById(R.id.btn_version).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				new VersionMannager2(context, handler, context).getNewVersion();
			}
		});

		return v;
	}

	/**
	 * Logged in, the alias and the avatar replace the login form; logged out, the form comes back.
	 */
	private void showUser() {
		TextView tv = (TextView) v.findViewById(R.id.txt_login);
		ImageView iv = (ImageView) v.findViewById(R.id.img_user);
		if (SharePreferenceUtil.isLogined(context)) {
			tv.setText(SharePreferenceUtil.getAliasName(context));
			// When no avatar is stored, the image view keeps what it showed before.
			Bitmap bm = SharePreferenceUtil.getUserBitmap(context);
			if (bm != null) {
				iv.setImageBitmap(bm);
			}
			v.findViewById(R.id.view_login).setVisibility(View.GONE);
			v.findViewById(R.id.txt_exit).setVisibility(View.VISIBLE);
		} else {
			tv.setText(R.string.not_login);
			iv.setImageResource(R.drawable.logo);
			v.findViewById(R.id.view_login).setVisibility(View.VISIBLE);
			v.findViewById(R.id.txt_exit).setVisibility(View.GONE);
		}
	}

	/**
	 * Asks the server for the pair; the user JSON comes back in message 999, null for a wrong
	 * pair. The avatar follows in message 888.
	 */
	private void login(final String user, final String password) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// A null body makes this a GET; any network or HTTP failure gives null bytes, so
				// data stays null and message 999 reports a failed login.
				byte[] bytes = AppUtil.postViaHttpConnection(null, UrlLib.getLoginUrl(user, password));
				String data = null;
				if (bytes != null) {
					data = JsonPare.pareJson(new String(bytes));
				}
				// Sent before the avatar fetch so the header updates even when the image can't be
				// loaded.
				handler.obtainMessage(999, data).sendToTarget();
				try {
					// With data null, Gson returns null and the next line throws; the catch
					// absorbs it, so a failed login never sends 888.
					UserObject uob = new Gson().fromJson(data, UserObject.class);
					byte[] img = AppUtil.postViaHttpConnection(null, uob.getImage());
					Bitmap bm = BitmapFactory.decodeByteArray(img, 0, img.length);
					// The avatar is stored with the user name; message 888 then redraws the header
					// with it.
					SharePreferenceUtil.saveUserBitmap(context, bm, uob.getUserName());
					handler.sendEmptyMessage(888);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 999) {
				// A null object is the failure case from login, whether the request failed or the
				// reply parsed to nothing.
				if (msg.obj == null) {
					Toast.makeText(context, R.string.login_fail, Toast.LENGTH_SHORT).show();
				} else {
					SharePreferenceUtil.saveUser(context, (String) msg.obj);
					showUser();
				}
			}
			if (msg.what == 888) {
				showUser();
			}
		}
	};

	/**
	 * Set by getInstance and also by onCreateView.
	 */
	private static Fragment4 instance;

	public static Fragment4 getInstance() {
		if (instance == null) {
			instance = new Fragment4();
		}
		return instance;
	}
}
