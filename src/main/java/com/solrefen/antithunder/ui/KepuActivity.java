/*
 * Shows a paged list built by a NewsMannger created over the root view with the number 4, with its
 * title set in code and its first page requested at creation. The pull-to-refresh scroll view
 * works in both directions: pull-down calls downTop5Data, and pull-up calls downNext5Data. For
 * each pull, a short-lived thread sends message 666 after 300 ms so the handler can end the
 * refresh animation.
 */
package com.solrefen.antithunder.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.solrefen.antithunder.MainAppication;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.ui.mannager.NewsMannger;

public class KepuActivity extends Activity {

    View v;
    PullToRefreshScrollView mRefreshScroll;
    Context context;
    NewsMannger mannger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainAppication.getInstance().addActivity(this);
        setContentView(R.layout.fragment3);
        context = this;
        v = findViewById(R.id.rootview);
        TextView text_title = (TextView) v.findViewById(R.id.text_title);
        text_title.setText("气象科普");
        mannger = new NewsMannger(context, (ViewGroup) v, 4);
        mannger.downNext5Data();
        final PullToRefreshScrollView refreshScroll = (PullToRefreshScrollView) findViewById(R.id.refresh_scroll);
        refreshScroll.setMode(PullToRefreshBase.Mode.BOTH);
        refreshScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mannger.downTop5Data();
                // This is stored before the thread starts because the handler reads this field to
                // end the refresh. The 300 ms wait is a fixed delay, not a signal from the
                // manager.
                mRefreshScroll = refreshScroll;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(300);
                            handler.sendEmptyMessage(666);
                        } catch (Exception e) {
                        }

                    }
                }.start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mRefreshScroll = refreshScroll;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(300);
                            handler.sendEmptyMessage(666);
                            // Unlike the pull-down path, here downNext5Data runs on this worker
                            // thread, after the completion message has already been sent.
                            mannger.downNext5Data();
                        } catch (Exception e) {
                        }

                    }
                }.start();
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 666 is the only message handled. A listener always sets mRefreshScroll before any
            // thread that sends 666 starts, so it is non-null here.
            if (msg.what == 666) {
                mRefreshScroll.onRefreshComplete();
            }
        }
    };

}
