/*
 * Shows an AMap map with radar, lightning, typhoon and disaster layers that the user switches on
 * and off with checkboxes, plus warning icons, a weather header and small pop-up fragments.
 * onCreateView inflates the layout, builds the map and calls the init steps in a fixed order; the
 * checkbox listener then hands each layer to its own manager object, all of which draw on the
 * shared aMap. Whether the user is logged in decides the title, which buttons show, whether the
 * user's area is drawn and whether the weather panel is clickable, and onHiddenChanged applies
 * this again each time the fragment is shown. A pop-up fragment goes into view_content over a dim
 * view_black layer while the activity's tabs are locked, and a static instance lets other code
 * reach the fragment that was created last.
 */
package com.solrefen.antithunder.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.solrefen.antithunder.Constans;
import com.solrefen.antithunder.MainAppication;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.object.DisasterObject;
import com.solrefen.antithunder.object.PushObject;
import com.solrefen.antithunder.object.TyphoonPoint;
import com.solrefen.antithunder.ui.DisasterActivity;
import com.solrefen.antithunder.ui.MainActivity;
import com.solrefen.antithunder.ui.mannager.DisasterMannager;
import com.solrefen.antithunder.ui.mannager.DrawLineMannager;
import com.solrefen.antithunder.ui.mannager.JPushMannager;
import com.solrefen.antithunder.ui.mannager.RaderMannager;
import com.solrefen.antithunder.ui.mannager.RemindMannager;
import com.solrefen.antithunder.ui.mannager.TopMannager;
import com.solrefen.antithunder.ui.mannager.TyphoonMannager;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.DrawableIdUtil;
import com.solrefen.antithunder.utils.SharePreferenceUtil;
import com.solrefen.antithunder.utils.UrlLib;

import java.util.List;
import java.util.Map;

/**
 * Also listens to camera moves so that, when zoomed out, the user's area can be shown as a single
 * pin instead of its outline.
 */
public class Fragment1 extends Fragment implements Constans,AMap.OnCameraChangeListener{
	
	AMap aMap;
	
	MapView mapView;

	ViewGroup v;

	LayoutInflater mInflater;

	/**
	 * Created again by initSeekBar for every new view; it runs the radar and lightning layers and
	 * their time bar, and the checkbox and seek bar listeners call it.
	 */
	RaderMannager mannager;

	SeekBar sbar;

	/**
	 * The fragment most recently put into view_content; showSmallFragment(false, ...) removes this
	 * one, so a fragment must have been shown before it is hidden.
	 */
	Fragment frgCurrent;

	/**
	 * Draws the logged-in user's area; made only by drawArea when logged in, and its extent and
	 * centre drive several camera moves and the zoom-out pin.
	 */
	DrawLineMannager dlm;

	/**
	 * Created on the first typhoon check and reused afterwards; it stays null until then, which
	 * the map click listener tests for.
	 */
	TyphoonMannager typhoon;

	View backV;

	/**
	 * Set in onCreateView and cleared in onDestroy.
	 */
	private static Fragment1 instance;

	TopMannager tm;

	DisasterMannager dm;

	FragmentWarn frgWarn;
	
	FragmentChart frgChart;

	RemindMannager remindMannager;

	FragmentDisater frgD;

	JPushMannager jpush;

	/**
	 * The single marker at the area centre while zoomed out below level 11; onCameraChange removes
	 * it and sets it back to null at higher zoom.
	 */
	Marker pin;

	/**
	 * Chooses the action from the type of the object attached to the marker: a disaster opens its
	 * detail pop-up, a typhoon point goes to the typhoon manager, and a Double closes the wind
	 * pop-up.
	 */
	AMap.OnMarkerClickListener onMarkClick=new AMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			if (marker.getObject() instanceof DisasterObject) {
				frgD=new FragmentDisater((DisasterObject)marker.getObject());
				showSmallFragment(true,frgD);
			} else if (marker.getObject() instanceof TyphoonPoint) {
				typhoon.onTyphoonClicked(marker);
			}else if (marker.getObject() instanceof Double) {
				typhoon.hideWinpop();
			}
			// Returning false does not consume the tap, so the map still runs its default marker
			// handling after the action above.
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The bundle is emptied before super.onCreate, so no saved entries reach it.
		if(savedInstanceState!=null)
			savedInstanceState.clear();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set on every view creation, so getInstance returns the fragment whose view was built
		// last.
		instance=this;
		mInflater=inflater;
		Log.i("mytag",UrlLib.getDisersterUrl(SharePreferenceUtil.getUserName(getActivity())));
		// Both branches inflate a new view and create the map on it; when the view is made again,
		// the map is taken from the new view and the managers bound to the old view or map are
		// made again.
		if(v==null)
		{
			v= (ViewGroup) inflater.inflate(R.layout.fragment1, null);
		    mapView=(MapView)v.findViewById(R.id.map_view);
			mapView.onCreate(savedInstanceState);
			if(aMap==null)
				aMap=mapView.getMap();
		}else{
			v= (ViewGroup) inflater.inflate(R.layout.fragment1, null);
			mapView=(MapView)v.findViewById(R.id.map_view);
			mapView.onCreate(savedInstanceState);
			aMap=mapView.getMap();
			dlm=null;
			typhoon=null;
			dm=null;
			pin=null;
			tm=null;
			// The remind manager from the previous view is hidden and dropped so that initView
			// creates a new one on the TextView of the new layout.
			remindMannager.hide();
			remindMannager=null;
		}


		backV=v.findViewById(R.id.view_black);
		jpush=new JPushMannager(getActivity(),v);
		// Order matters: initClick needs backV set above, and initSeekBar creates the
		// RaderMannager that the checkbox listeners from initCheck call when the user toggles a
		// layer.
		initView();
		initCheck();
		initClick();
		initSeekBar();
		drawArea();
		downTopWeather();
		setTitle();
		// The weather panel opens the chart pop-up, so it only takes clicks when a user is logged
		// in.
		if(!SharePreferenceUtil.isLogined(getActivity())){
			v.findViewById(R.id.line_weather_parent).setClickable(false);
		}else{
			v.findViewById(R.id.line_weather_parent).setClickable(true);
		}
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.getUiSettings().setTiltGesturesEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(onMarkClick);
		aMap.setOnMapClickListener(onMapClick);
		// Every new view starts centred on CENTER_POINT at zoom MAP_SH_SIZE.
		CameraUpdate update=CameraUpdateFactory.newLatLngZoom(CENTER_POINT, MAP_SH_SIZE);
		aMap.moveCamera(update);
		jpush.updateWarn1();
		return v;
	}
	
	/**
	 * One listener serves all four layer boxes: typhoon and disaster each turn the other three
	 * off, while radar and lightning only turn off typhoon and disaster and can stay on together.
	 */
	public void initCheck(){
			CompoundButton.OnCheckedChangeListener l=new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton btnV, boolean isChecked) {
					switch (btnV.getId()) {
					// Unchecking typhoon and disaster here runs their own unchecked branches
					// through this same listener before the radar is set up.
					case R.id.chk_rader:
						if (isChecked) {
							((CheckBox)v.findViewById(R.id.chk_typhone)).setChecked(false);
							((CheckBox)v.findViewById(R.id.chk_disaster)).setChecked(false);
							v.findViewById(R.id.img_tuli_r).setVisibility(View.VISIBLE);
							// Radar frames are downloaded only when the manager holds none yet;
							// later checks reuse them.
							if(mannager.getRaderMap().size()==0)
								mannager.downRaders();
							mannager.setIsRaderVisible(true);
							v.findViewById(R.id.line_time).setVisibility(View.VISIBLE);
							ImageView iv=(ImageView)v.findViewById(R.id.img_tuli_r);
							iv.setVisibility(View.VISIBLE);
							iv.setImageResource(R.drawable.tl_rader);
							// Moves the time bar to its end; the seek bar listener reacts to this
							// change by reloading the layers.
							getSeekBar().setProgress(99);
							if(!isThunderCheck()){
								// The radar branch passes 1 and the lightning branch passes 2, and
								// each calls showLast only when the other layer is off.
								mannager.showLast(1);
							}
							aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CENTER_POINT, MAP_SH_SIZE));
						} else {
							// The listener fires after the box state changes, so hideTimeBar sees
							// this box as already off and hides the bar only if lightning is off
							// too.
							hideTimeBar();
							v.findViewById(R.id.img_tuli_r).setVisibility(View.INVISIBLE);
							try{
								mannager.setIsRaderVisible(false);
							}catch(Exception e){
							  e.printStackTrace();
							}
						}
						break;
					case R.id.chk_flash:
						if (isChecked) {
							((CheckBox)v.findViewById(R.id.chk_typhone)).setChecked(false);
							((CheckBox)v.findViewById(R.id.chk_disaster)).setChecked(false);
							// As with radar, lightning data is downloaded only while the manager's
							// map of it is still empty.
							if(mannager.getThunderListMap().size()==0)
							  mannager.downThunder();
							mannager.setIsThunderVisible(true);
							v.findViewById(R.id.line_time).setVisibility(View.VISIBLE);
							aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CENTER_POINT, MAP_SH_SIZE));
							if(!isRaderCheck()){
								mannager.showLast(2);
							}
						} else {
							hideTimeBar();
							mannager.setIsThunderVisible(false);
							// The visibility flag is cleared first, then the lightning already
							// drawn is hidden.
							mannager.hideThunderInvisible();
						}
						
						break;
					case R.id.chk_typhone:
						if(isChecked){
							((CheckBox)v.findViewById(R.id.chk_flash)).setChecked(false);
							((CheckBox)v.findViewById(R.id.chk_rader)).setChecked(false);
							((CheckBox)v.findViewById(R.id.chk_disaster)).setChecked(false);
							if(typhoon==null)
							{
								typhoon=new TyphoonMannager(getActivity(), aMap);
							}
							typhoon.showTyhoon();
							ImageView iv=(ImageView)v.findViewById(R.id.img_tuli_r);
							iv.setVisibility(View.VISIBLE);
							iv.setImageResource(R.drawable.tl_tf);
						}else{
							v.findViewById(R.id.img_tuli_r).setVisibility(View.INVISIBLE);
							try{
								// Returns the camera to the user's area with 100 px padding; if
								// that throws, for example with no area manager, it falls back to
								// the centre point at zoom 11.
								aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(dlm.getExtent(),100));
							}catch(Exception e){
								aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CENTER_POINT, 11));
							}
							typhoon.hideTyphoon();	
						}
						break;
					case R.id.chk_disaster:
						if (isChecked) {
							// The first check creates the manager; each later check calls downData
							// again on the existing one.
							if (dm==null) {
								dm=new DisasterMannager(getActivity(), aMap);
							}else{
								dm.downData();
							}
							( (CheckBox) (v.findViewById(R.id.chk_typhone))).setChecked(false);
							( (CheckBox) (v.findViewById(R.id.chk_rader))).setChecked(false);
							( (CheckBox) (v.findViewById(R.id.chk_flash))).setChecked(false);
							try {
								aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(dlm.getExtent(), 100));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							// Unchecking removes all disaster items from the map.
							dm.removeAll();
						}
						break;
					default:
						break;
					}
				}
		};
		
		// Only chk_update gets this listener below; it opens the disaster activity and passes the
		// user's area bounds as "position" when there are any.
		View.OnClickListener cl=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.chk_update:
					Intent intent=new Intent(getActivity(),DisasterActivity.class);
					LatLngBounds b=dlm.getExtent();
					if(b!=null)
					intent.putExtra("position",b);
					startActivity(intent);
					break;
				case R.id.chk_disaster:
					if (dm==null) {
						dm=new DisasterMannager(getActivity(), aMap);
					}else{
						dm.downData();
					}
					break;
				default:
					break;
				}
				((CheckBox)v).setChecked(false);
			}
		};

		((CheckBox) v.findViewById(R.id.chk_update)).setOnClickListener(cl);
		((CheckBox)v.findViewById(R.id.chk_disaster)).setOnCheckedChangeListener(l);
		((CheckBox)v.findViewById(R.id.chk_rader)).setOnCheckedChangeListener(l);
		((CheckBox)v.findViewById(R.id.chk_flash)).setOnCheckedChangeListener(l);
		((CheckBox)v.findViewById(R.id.chk_typhone)).setOnCheckedChangeListener(l);
	}
	
	AMap.OnMapClickListener onMapClick=new AMap.OnMapClickListener() {

		@Override
		public void onMapClick(LatLng latLng) {
			// the typhoon manager only exists once the typhoon layer has been shown
			if(typhoon==null)
				return;
			// A tap on empty map closes the typhoon wind pop-up and its circle.
			typhoon.hideWinpop();
			typhoon.hideCircle();
		}
	};
	
	
	/**
	 * frgWarn is built only if none exists, so this listener shows whatever warning fragment was
	 * made first, or the one showWarnFragment last made.
	 */
	class OnWarnIconClick implements View.OnClickListener{
		PushObject pob;
		
		public OnWarnIconClick(PushObject p){
			pob=p;
		}

		@Override
		public void onClick(View v) {
		   if(frgWarn==null)
			   frgWarn=new FragmentWarn(pob);
		   showSmallFragment(true,frgWarn);
		   backV.setVisibility(View.VISIBLE);	
		}
		
	}

	
	private void initClick(){
		// Consuming every touch on the pop-up container keeps taps from falling through to the map
		// beneath it.
		v.findViewById(R.id.view_content).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		
		
		v.findViewById(R.id.line_weather_parent).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The chart fragment is created once and reused on every later open.
				if(frgChart==null){
					frgChart=new FragmentChart();
				}
				showSmallFragment(true, frgChart);
				backV.setVisibility(View.VISIBLE);
			}
		});
		v.findViewById(R.id.img_play).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// When paused, a tap starts the animation and shows the pause icon; otherwise it
				// only pauses and shows the play icon.
				if(mannager.isPause()){
					mannager.showAnimation();
					((ImageView)v.findViewById(R.id.img_play)).setImageResource(R.drawable.pause);
					mannager.setIsPause(false);
				}else{
					((ImageView)v.findViewById(R.id.img_play)).setImageResource(R.drawable.icon_play);
					mannager.setIsPause(true);
				}
			}
		});
		
		// Tapping the dim layer closes the pop-up and hides the layer.
		backV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSmallFragment(false, null);
				backV.setVisibility(View.GONE);
			}
		});

	}
	
	/**
	 * Showing replaces whatever is in view_content and locks the main activity's tabs; hiding
	 * removes frgCurrent and unlocks them, so the two calls must be paired.
	 */
	public void showSmallFragment(boolean isShow,Fragment fragment) {
		View condentV=v.findViewById(R.id.view_content);
		if(isShow){
			v.findViewById(R.id.view_black).setVisibility(View.INVISIBLE);
			condentV.setVisibility(View.VISIBLE);
			getFragmentManager().beginTransaction().replace(R.id.view_content, fragment).commit();
			frgCurrent=fragment;
			v.findViewById(R.id.view_black).setVisibility(View.VISIBLE);
			((MainActivity)getActivity()).setTabLock(true);
		}else{
			v.findViewById(R.id.view_black).setVisibility(View.INVISIBLE);
			getFragmentManager().beginTransaction().remove(frgCurrent).commit();
			condentV.setVisibility(View.GONE);
			((MainActivity)getActivity()).setTabLock(false);
		}
	}

	/**
	 * Adds an icon for each pushed warning to one of two rows: level 1 goes to view_warn_icon1 and
	 * level 2 to view_warn_icon2, and any other level gets no icon. A row child whose tag equals
	 * the map key counts as already shown.
	 */
	public void showWarningIcon(){
		try{
	        MainAppication app= MainAppication.getInstance();
			Map<String, PushObject> map= app.getPushMap();
			LinearLayout lv1=(LinearLayout)v.findViewById(R.id.view_warn_icon1);
			LinearLayout lv2=(LinearLayout)v.findViewById(R.id.view_warn_icon2);
			for(Map.Entry<String,PushObject> entry:map.entrySet()){
				final PushObject pob=entry.getValue();
				boolean isRepeat=false;
				if(entry.getValue().getTypeLevel()==2){
					for(int i=0;i<lv2.getChildCount();i++){
						try{
							if(lv2.getChildAt(i) instanceof ImageView){
								if(lv2.getChildAt(i).getTag()!=null&&lv2.getChildAt(i).getTag().equals(entry.getKey())){
									isRepeat=true;
								}
							}
						}catch (Exception e) {
							// An exception while reading a child stops the scan of that row and
							// leaves isRepeat as it was.
							break;
						}
					}
				}
				if(entry.getValue().getTypeLevel()==1){
					for(int i=0;i<lv1.getChildCount();i++){
						try{
							if(lv1.getChildAt(i) instanceof ImageView){
								if(lv1.getChildAt(i).getTag()!=null&&lv1.getChildAt(i).getTag().equals(entry.getKey())){
									isRepeat=true;
								}
							}
						}catch (Exception e) {
							break;
						}
					}
				}
				// An entry whose key already has an icon is skipped; the entries after it are still
				// added.
				if(isRepeat){
					continue;
				}
				ImageView iv=new ImageView(getActivity());
				int base=0;
				if(entry.getValue().getTypeLevel()==1){
					base=70;
				}else if(entry.getValue().getTypeLevel()==2){
					base=50;
				}
				// The height is 0.84 of the pixel width; for example, a level 1 icon with dp(70) =
				// 210 px on a 3x screen gets a height of (int)(210*0.84) = 176 px.
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(dp(base),(int)(dp(base)*0.84));
				params.leftMargin=dp(3);
				iv.setLayoutParams(params);
				// The tag is the map key, which is what the repeat checks above compare against on
				// later calls.
				iv.setTag(entry.getKey());
				iv.setImageResource(DrawableIdUtil.getWarnIdByString(getActivity(),pob));
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each tap builds a new warning fragment for this icon's own object.
						showWarnFragment(pob);
					}
				});
				if(entry.getValue().getTypeLevel()==1)
					lv1.addView(iv);
				else if(entry.getValue().getTypeLevel()==2){
					lv2.addView(iv);
				}

			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * Update and disaster buttons show only when logged in; the three layer boxes are made visible
	 * first and then hidden again for each of "rader", "thunder" and "typhoon" found in the stored
	 * not-focus list.
	 */
	private void initView(){
		if (!SharePreferenceUtil.isLogined(getActivity())) {
			v.findViewById(R.id.chk_update).setVisibility(View.GONE);
			v.findViewById(R.id.chk_disaster).setVisibility(View.GONE);
		}else{
			v.findViewById(R.id.chk_update).setVisibility(View.VISIBLE);
			v.findViewById(R.id.chk_disaster).setVisibility(View.VISIBLE);
		}
		List<String> list=SharePreferenceUtil.getNotFoucs(getActivity());
		v.findViewById(R.id.chk_rader).setVisibility(View.VISIBLE);
		v.findViewById(R.id.chk_flash).setVisibility(View.VISIBLE);
		v.findViewById(R.id.chk_typhone).setVisibility(View.VISIBLE);
		if(list!=null){
			for(String item:list){
				if(item.equals("rader")){
					v.findViewById(R.id.chk_rader).setVisibility(View.GONE);
				}
				if(item.equals("thunder")){
					v.findViewById(R.id.chk_flash).setVisibility(View.GONE);
				}
				if(item.equals("typhoon")){
					v.findViewById(R.id.chk_typhone).setVisibility(View.GONE);
				}
			}
		}
		TextView tv=(TextView)v.findViewById(R.id.txt_warn_flash);
		// Reused when it already exists; show runs on every call.
		if(remindMannager==null){
			remindMannager=new RemindMannager(getActivity(), tv);
		}
		remindMannager.show();
	}
	
	/**
	 * The top weather manager is created once per view and started again on each call.
	 */
	private void downTopWeather(){
		if(tm==null)
			tm=new TopMannager(v,getActivity());
		tm.start();
	}
	
	/**
	 * Creates and loads the area manager on login; an existing one is reloaded when its user
	 * differs from the stored user name, and logging out clears every overlay from the map.
	 */
	public void drawArea(){
		if(SharePreferenceUtil.isLogined(getActivity())){
			if(dlm==null){
				dlm=new DrawLineMannager(getActivity(), aMap	);
				dlm.downData();
			}	
		}
		if(dlm!=null&&!dlm.getmUser().equals(SharePreferenceUtil.getUserName(getActivity())))
			dlm.downData();
		if(!SharePreferenceUtil.isLogined(getActivity())){
			aMap.clear();
		}
   }
	
	
	@Override
	public void onHiddenChanged(boolean hidden) {	
		// On being shown, a logged-out state resets the title, the buttons and the map; a
		// logged-in state removes the pin and reloads the area, the weather and the buttons.
		if(!hidden){
			if(((CheckBox)v.findViewById(R.id.chk_typhone)).isChecked()){
				((CheckBox)v.findViewById(R.id.chk_typhone)).setChecked(false);
			}
			jpush.updateWarn1();
			if(!SharePreferenceUtil.isLogined(getActivity())){
				v.findViewById(R.id.line_weather_parent).setClickable(false);
				((TextView)v.findViewById(R.id.text_title)).setText("上海");
				initView();
				v.findViewById(R.id.line_weather_parent).setVisibility(View.GONE);
				aMap.clear();
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CENTER_POINT, MAP_SH_SIZE));
			}else{
				if(pin!=null)
				{
					pin.remove();
					pin=null;
				}
				( (CheckBox)v.findViewById(R.id.chk_typhone)).setChecked(false);
				v.findViewById(R.id.line_weather_parent).setClickable(true);
				setTitle();
				if(dlm!=null)
				dlm.downData();
				drawArea();
				downTopWeather();
				initView();
			}
		}else{
			// On being hidden, all four layers are unchecked, which runs each layer's unchecked
			// branch in the checkbox listener.
			remindMannager.hide();
			((CheckBox)v.findViewById(R.id.chk_typhone)).setChecked(false);
			((CheckBox)v.findViewById(R.id.chk_flash)).setChecked(false);
			((CheckBox)v.findViewById(R.id.chk_rader)).setChecked(false);
			((CheckBox)v.findViewById(R.id.chk_disaster)).setChecked(false);
		}
	}
	
	
	
	/**
	 * The time bar and legend are hidden, and the animation paused, only once neither radar nor
	 * lightning is checked.
	 */
	private void hideTimeBar(){
	    boolean isThunderChecked=((CheckBox)v.findViewById(R.id.chk_flash)).isChecked();
	    boolean isRaderChecked=((CheckBox)v.findViewById(R.id.chk_rader)).isChecked();
	    if(!isThunderChecked&&!isRaderChecked){
	    	mannager.setIsPause(true);
			((ImageView)v.findViewById(R.id.img_play)).setImageResource(R.drawable.icon_play);
			v.findViewById(R.id.line_time).setVisibility(View.GONE);
			v.findViewById(R.id.img_tuli_r).setVisibility(View.GONE);
		}
	}
	
	public void setTitle(){
		if(SharePreferenceUtil.isLogined(getActivity())){
			((TextView)v.findViewById(R.id.text_title)).setText(SharePreferenceUtil.getAliasName(getActivity()));
		}else{
			((TextView)v.findViewById(R.id.text_title)).setText("上海");
		}
	}
	
	public void showWarnFragment(PushObject pob){
		frgWarn=new FragmentWarn(pob);
		showSmallFragment(true, frgWarn);
	}
	
	private void initSeekBar(){
		mannager=new RaderMannager(v, aMap, mapView,getActivity());
		sbar=(SeekBar)v.findViewById(R.id.seek_bar_m);
		// Progress is set before the listener is attached, so this first value does not trigger a
		// reload.
		sbar.setProgress(99);
		sbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress=seekBar.getProgress();
				// Maps the 0 to 100 bar to a fraction; for example, releasing at 50 gives 0.5.
				float fraction=progress/100f;
				mannager.setProgress(fraction);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Dragging pauses the animation so that the frame follows the thumb.
				mannager.setIsPause(true);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// mannager is null after onDestroy, and every progress change, including
				// setProgress(99) from the radar check, reloads the layers.
				if(mannager!=null)
				 mannager.reloadThunderRader();
			}
		});
	}
	
	public SeekBar getSeekBar(){
		return sbar;
	}
	
	/**
	 * Returns the fragment set in onCreateView, or a new fragment with no view if none has been
	 * created yet or it was destroyed.
	 */
	public static Fragment1 getInstance(){
		if(instance==null)
			instance=new Fragment1();
		return instance;
	}
	
	public JPushMannager getJpush(){
		return jpush;
	}
	private int dp(float dp){
		return AppUtil.dip2px(getActivity(), dp);
	}
	
	public boolean isRaderCheck(){
		return ((CheckBox)v.findViewById(R.id.chk_rader)).isChecked();
	}
	
	public boolean isThunderCheck(){
		return ((CheckBox)v.findViewById(R.id.chk_flash)).isChecked();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// MapView needs the fragment's pause and resume passed on to it.
		mapView.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the MapView's state is written into outState.
		mapView.onSaveInstanceState(outState);
	}

	// 关闭
	@Override
	public void onDestroy() {
		// The manager is recycled before its field is cleared; mapView is kept so that its
		// onDestroy can run last.
		super.onDestroy();
		if(mannager!=null)
		   mannager.recycle();
		instance=null;
		dlm=null;
		mannager=null;
		v=null;
		mapView.onDestroy();
	}

	/**
	 * Returns true only when the dim layer was visible and the pop-up was closed; any exception is
	 * printed and gives false.
	 */
	public boolean hideSmallFragment() {
		boolean isClosed=false;
		try{
		    if(v.findViewById(R.id.view_black).getVisibility()==View.VISIBLE){
			   showSmallFragment(false, null);
			   isClosed= true;
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
		return isClosed;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Below zoom 11 a logged-in user with an area sees one pin at the area centre instead of
		// its lines, e.g. zoom 10.5 adds the pin once; at 11 or above the pin goes and the lines
		// return.
		if(cameraPosition.zoom<11){
			if(SharePreferenceUtil.isLogined(getActivity())){
				MarkerOptions op=new MarkerOptions();
				if(dlm!=null){
					BitmapDescriptor bt=BitmapDescriptorFactory.fromResource(R.drawable.location);
					op.position(dlm.getCenter()).icon(bt);
					if(pin==null)
					   pin= aMap.addMarker(op);
				    dlm.setLineVisible(false);
				}
			}	
		}else{
			if(pin!=null){
				pin.remove();
				pin=null;
			}
			if(SharePreferenceUtil.isLogined(getActivity()))
			  if(dlm!=null)
				dlm.setLineVisible(true);
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		
		
	}
}
