/*
 * Lets the user turn three alert services, rader, thunder and typhoon, on or off with check boxes,
 * stored as a list of the services not followed. onCreate unticks each box named in that stored
 * list, and onStop rebuilds the list from the boxes and writes it back.
 */
package com.solrefen.antithunder.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;

import com.solrefen.antithunder.MainAppication;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class FocusActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainAppication.getInstance().addActivity(this);
        setContentView(R.layout.activity_focus);

        // A null list leaves every box as the layout sets it.
        List<String> notFoucs = SharePreferenceUtil.getNotFoucs(this);

        if (notFoucs != null) {
            for (String n : notFoucs) {
                if (n.equals("rader")) {
                    ((CheckBox) findViewById(R.id.chk_focus_rader)).setChecked(false);
                }
                if (n.equals("thunder")) {
                    ((CheckBox) findViewById(R.id.chk_focus_thunder)).setChecked(false);
                }
                if (n.equals("typhoon")) {
                    ((CheckBox) findViewById(R.id.chk_focus_typhoon)).setChecked(false);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The list is rebuilt from scratch on each stop, so ticking every box saves an empty list,
        // and leaving only thunder unticked saves ["thunder"].
        List<String> list = new ArrayList<>();//不关注的服务

        if (!((CheckBox) findViewById(R.id.chk_focus_rader)).isChecked()
                ) {
            list.add("rader");
        }
        if (!((CheckBox) findViewById(R.id.chk_focus_thunder)).isChecked()
                ) {
            list.add("thunder");
        }
        if (!((CheckBox) findViewById(R.id.chk_focus_typhoon)).isChecked()
                ) {
            list.add("typhoon");
        }
        SharePreferenceUtil.setNotFoucs(this, list);
    }
}
