/*
 * Loads news items over HTTP on worker threads and shows them as cards inside the view_news
 * LinearLayout of the given root, with an optional reminder banner on top. downNext5Data appends
 * the five items published before the oldest one held. downTop5Data prepends everything from the
 * newest held item up to now, and falls back to downNext5Data when nothing is held yet. Each
 * download also refetches the reminder text, then posts message 888 so the handler runs initView,
 * which adds views only for items not yet marked used. newsList and remind are the state shared
 * between the download threads and initView.
 */
package com.solrefen.antithunder.ui.mannager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.object.NewsObject;
import com.solrefen.antithunder.ui.HeadLine2Acitivity;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.JsonPare;
import com.solrefen.antithunder.utils.UrlLib;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class NewsMannger {

	ViewGroup root;
	Activity context;
	/**
	 * Reminder text set by downRemind; when null, initView removes the banner, otherwise it
	 * creates or updates it.
	 */
	String remind;
	// The news category the URLs carry (4 科普, 2 预报, 3 资讯); null asks for every category.
	Integer category;
	
	/**
	 * category stays null here, so every download asks for all categories.
	 */
	public NewsMannger(Activity context,ViewGroup root) {
		this.context=context;
		this.root=root;
	}
	
	/**
	 * The context must be an Activity, since it is cast here and later used to start activities.
	 */
	public NewsMannger(Context context,ViewGroup root,int category) {
		this((Activity) context,root);
		this.category=category;
	}
	
	/**
	 * Bound to the looper of the thread that creates the manager, so initView runs there rather
	 * than on the download threads.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 888: news data loaded, refresh the list on the UI thread
			if(msg.what==888){
				initView();
			}else if(msg.what==777){
				
			}
		}
	};
	
	// Filled by the download threads while initView reads it on the UI thread.
	List<NewsObject> newsList=new CopyOnWriteArrayList<NewsObject>();
	public void downTop5Data(){
		// An empty list has no newest timestamp to start from, so the first load goes through
		// downNext5Data instead.
		if(newsList==null | newsList.size()==0){
			downNext5Data();
		}else{
			new Thread(){

				@Override
				public void run() {
					super.run();
					SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
					Date now=new Date();
					String timeE=sdf.format(now);
					// Index 0 holds the newest item because newer results are inserted at the
					// front; its time opens the window and now closes it.
					String start=newsList.get(0).getFormatTime("yyyyMMddHHmmss");
					byte[] res=AppUtil.postViaHttpConnection(null, category==null?UrlLib.getNewsUrl(start,timeE):UrlLib.getNewsUrl(start,timeE,category));
					try {
						String jsonStr=JsonPare.pareJson(res);
						Gson gson=new Gson();
						Type type=new TypeToken<List<NewsObject>>(){}.getType();
						List<NewsObject> newer=gson.fromJson(jsonStr, type);
						// Prepending keeps the list ordered newest first; a parse failure lands in
						// the catch below and leaves both the list and the views unchanged.
						newsList.addAll(0, newer);
						downRemind();
						handler.sendEmptyMessage(888);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				
			}.start();
		}
	}
	
	public void downNext5Data(){
		new Thread(){

			@Override
			public void run() {
				super.run();
				// With nothing loaded, the window ends one minute before now, so at 10:15:30 timeE
				// ends in 101430. Otherwise it is the time of the last, oldest item, so each call
				// pages further back.
				String timeE="";
				if(newsList==null|newsList.size()==0){
					Date now=new Date();
					SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
					timeE=sdf.format(now.getTime()-60*1000);
				}else{
					timeE=newsList.get(newsList.size()-1).getFormatTime("yyyyMMddHHmmss");
				}
				// Asks for five items before timeE, adding the category filter only when one was
				// given.
				byte[] res=AppUtil.postViaHttpConnection(null, category==null?UrlLib.getNewsUrl(timeE,5,UrlLib.Direction.BEFORE):UrlLib.getNewsUrl(timeE,5,UrlLib.Direction.BEFORE,category));
				try {
					String jsonStr=JsonPare.pareJson(res);
					Gson gson=new Gson();
					Type type=new TypeToken<List<NewsObject>>(){}.getType();
					if(newsList==null){
						newsList=new ArrayList<NewsObject>();
					}
					List<NewsObject> older=gson.fromJson(jsonStr, type);
					newsList.addAll(older);
					// downRemind makes its own blocking request on this worker thread before the
					// refresh is posted, so the banner text and the new items appear together.
					downRemind();
					handler.sendEmptyMessage(888);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}.start();
	}
	
	private void initView(){
		LinearLayout lv=(LinearLayout) root.findViewById(R.id.view_news);
		LinearLayout.LayoutParams  layoutParams;
		for(int i=0;i<newsList.size();i++){
			NewsObject nb=newsList.get(i);
			// Shown items are flagged used, so the call made after each download adds only the new
			// ones, while i stays the item's position in the whole list.
			if(nb.isUsed()){
				continue;
			}
			ViewGroup v=(ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_news, null);
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin=dp(10);
			layoutParams.rightMargin=dp(10);
			layoutParams.topMargin=dp(10);
			TextView txt_1=(TextView) v.findViewById(R.id.txt_news_1);
			txt_1.setText(nb.getTitle());
			TextView txt_2=(TextView) v.findViewById(R.id.txt_news_2);
			txt_2.setText("  "+nb.getSimpleDescription());
			TextView txt_time=(TextView) v.findViewById(R.id.txt_news_time);
			txt_time.setText(nb.getStrTime());
			
			ImageView iv=(ImageView) v.findViewById(R.id.img_news);
			Picasso.with(context).load(nb.getImageUrl()).into(iv);
			
			OnClick onClick=new OnClick(nb);
			v.setOnClickListener(onClick);
			// Inserting at index i (after the banner, when there is one) keeps view order equal to
			// list order: items prepended by downTop5Data get views above the ones already shown,
			// and older items from downNext5Data go below.
			lv.addView(v,lv.findViewWithTag("remind")==null?i:i+1,layoutParams);
			nb.setUsed(true);
		}
		// The banner is found by its "remind" tag. If present, its text is updated in place;
		// otherwise a new one goes at index 0, above all cards.
		if(remind!=null){
			ViewGroup remindV=null;
			for(int i=0;i<lv.getChildCount();i++){
				if(lv.getChildAt(i).getTag() instanceof String){
					if(lv.getChildAt(i).getTag().equals("remind")){
						remindV=(ViewGroup) lv.getChildAt(i);
					}
				}
			}
			
			LayoutInflater inflater=LayoutInflater.from(context);
			
			if(remindV==null){
				remindV=(ViewGroup) inflater.inflate(R.layout.view_weather_remind, null);
				remindV.setTag("remind");
				TextView titleTxt=(TextView) remindV.findViewById(R.id.txt_weather_remind);
				titleTxt.setText(remind);
				LinearLayout.LayoutParams layoutParams_remind = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams_remind.leftMargin=dp(10);
				layoutParams_remind.rightMargin=dp(10);
				layoutParams_remind.topMargin=dp(5);
				 lv.addView(remindV,0,layoutParams_remind);
			}else{
				TextView titleTxt=(TextView) remindV.findViewById(R.id.txt_weather_remind);
				titleTxt.setText(remind);
			}
			
		}else{
			// A null reminder removes any banner left from an earlier load.
			ViewGroup remindV=null;
			for(int i=0;i<lv.getChildCount();i++){
				if(lv.getChildAt(i).getTag() instanceof String){
					if(lv.getChildAt(i).getTag().equals("remind")){
						remindV=(ViewGroup) lv.getChildAt(i);
					}
				}
			}
			if(remindV!=null)
			lv.removeView(remindV);
		}
	}
	
	
	/**
	 * Keeps the item it was created for, so each card opens its own news entry.
	 */
	class OnClick implements View.OnClickListener{
		NewsObject newsObject;
		public OnClick(NewsObject newsObject){
			this.newsObject=newsObject;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,HeadLine2Acitivity.class);
			// HeadLine2Acitivity receives only the item's URI, under the "news" key.
			intent.putExtra("news", newsObject.getUri());
			context.startActivity(intent);
		}
		
	}
	
	/**
	 * Converts dp to pixels through AppUtil.dip2px for the card and banner margins.
	 */
	private int dp(float dp){
		return AppUtil.dip2px(context, dp);
	}
	
	/**
	 * Runs on the caller's download thread. A null response keeps the previous reminder. Any
	 * parsing error, or a reply without a Content field, clears it so initView drops the banner.
	 */
	private void downRemind(){
		byte[] res=AppUtil.postViaHttpConnection(null, UrlLib.getNewsRemind());
		if(res!=null){
			try {
				// The bytes are decoded with the platform default charset before being passed to
				// JsonPare.pareJson.
				String jsonStr=new String(res);
				jsonStr=JsonPare.pareJson(jsonStr);
				JSONObject obj=new JSONObject(jsonStr);
				remind=obj.getString("Content");
				Log.i("mytag", "NewsMannger remind:"+remind);
			} catch (Exception e) {
				remind=null;
				Log.e("mytag", "NewsMannger #201:"+e.getMessage());
			}
		}
	}
	
}
