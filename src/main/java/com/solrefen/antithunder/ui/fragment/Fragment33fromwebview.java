/*
 * Shows a district rain page from the server in a WebView. The view is visible only when the user
 * is logged in and the stored alias contains a fixed district string. onCreateView always loads
 * the page and sets the title; each time the fragment is shown again, onHiddenChanged rechecks
 * that rule and reloads. A share button passes the WebView to ScreenShotUtil.showShare.
 */
package com.solrefen.antithunder.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrefen.antithunder.Constans;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.utils.ScreenShotUtil;
import com.solrefen.antithunder.utils.SharePreferenceUtil;
import com.solrefen.antithunder.utils.UrlLib;

public class Fragment33fromwebview extends Fragment implements Constans{

	/**
	 * Shared instance returned by getInstance; onCreateView overwrites it with the fragment that
	 * builds its view.
	 */
	private static Fragment33fromwebview instance;
	View rootView;
	WebView webView;
	boolean shown=false;
	ImageView imgShare;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance=this;
		rootView = inflater.inflate(R.layout.fragment_fragment33fromwebview, null);
		webView = (WebView)rootView.findViewById(R.id.wv_yingxiang);
		imgShare=(ImageView)rootView.findViewById(R.id.img_share);
		imgShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ScreenShotUtil.showShare(webView,getActivity());
			}
		});
		loadPage();
		if(SharePreferenceUtil.isLogined(getActivity()) && SharePreferenceUtil.getAliasName(getActivity())!=null && SharePreferenceUtil.getAliasName(getActivity()).contains("杨浦"))
			webView.setVisibility(View.VISIBLE);
		else
			webView.setVisibility(View.GONE);
		setTitle();
		return rootView;
	}

	
	public void loadPage()
	{
		// The page's area query parameter is the stored user name, so the content depends on which
		// user is logged in.
		String url=UrlLib.SERVER_HOST+"APPYPQRAIN/index.html?area="+SharePreferenceUtil.getUserName(getActivity());
		WebSettings webSettings=webView.getSettings();  
		webSettings.setUseWideViewPort(true);  
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("utf-8"); 
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient(){ 
			@Override 
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				view.loadUrl(url); 
				return true; 
			} 

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		}); 
		webView.loadUrl(url);
	}
	public static Fragment33fromwebview getInstance()
	{
		if(instance==null)
			instance = new Fragment33fromwebview();
		return instance;
	}
	
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// The title is refreshed on every hide or show. Only showing rechecks login and alias,
		// reloading the page when allowed and hiding the view otherwise.
		setTitle();
		if (!hidden) {
			if(SharePreferenceUtil.isLogined(getActivity()) && SharePreferenceUtil.getAliasName(getActivity())!=null && SharePreferenceUtil.getAliasName(getActivity()).contains("杨浦"))
			{
				webView.setVisibility(View.VISIBLE);
				loadPage();
			}
			else
			{
				webView.setVisibility(View.GONE);
			}
		}
	}
	
	public void setTitle()
	{
		if(SharePreferenceUtil.isLogined(getActivity()))
			((TextView)rootView.findViewById(R.id.text_title)).setText(SharePreferenceUtil.getAliasName(getActivity()));
		else
			((TextView)rootView.findViewById(R.id.text_title)).setText("上海");
	}
}
