/*
 * Lets the user file a disaster report: choose one of four types, write a description, pick a
 * location by panning the map, optionally attach a photo, and upload it all as JSON. Each time the
 * camera stops, centerTemp takes the new target and a reverse-geocode search fills addressTemp,
 * but neither reaches center and address until the point is confirmed. The type code comes from
 * selectType and the photo from onActivityResult. Upload will not start while center is null, runs
 * on a worker thread, and reports back through the handler, which toasts and closes the screen on
 * success.
 */
package com.solrefen.antithunder.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.solrefen.antithunder.Constans;
import com.solrefen.antithunder.MainAppication;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.object.DisasterObject;
import com.solrefen.antithunder.ui.mannager.LocationMannager;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.SharePreferenceUtil;
import com.solrefen.antithunder.utils.UrlLib;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DisasterActivity extends Activity {


    LinearLayout lineMain;
    MapView mapView;
    AMap aMap;
    /**
     * Photo decoded from the path the picker returns; while null the upload carries no image.
     */
    Bitmap mBitmap;
    String path;
    /**
     * center is the confirmed point the upload reads; centerTemp follows every camera stop and is
     * copied into center only when txt_ok is tapped, so panning after confirming does not change
     * the report until it is confirmed again.
     */
    LatLng center;
    LatLng centerTemp;
    /**
     * Same pairing for the address text: addressTemp is written by the geocode callback and copied
     * into address on confirmation.
     */
    String address;
    String addressTemp;
    /**
     * Two-character type code from selectType, "01" to "04"; null until a type row is tapped.
     */
    String mTypeStr;

    /**
     * SimpleDateFormat is not thread-safe, so the upload thread formats under a lock on this
     * instance.
     */
    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    GeocodeSearch gs = null;

    Activity activity;

    /**
     * Created when the activity is constructed, so its messages are handled on the main thread;
     * 666 means the server accepted the report and 444 any failure, both sent from the upload
     * thread.
     */
    Handler handler = new Handler() {


        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 666) {
                Toast.makeText(DisasterActivity.this, "上传成功", Toast.LENGTH_LONG).show();
                finish();
            } else if (msg.what == 444) {
                Toast.makeText(DisasterActivity.this, "上传失败，请重新上传", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        MainAppication.getInstance().addActivity(this);
        setContentView(R.layout.activity_disaster);
        mapView = (MapView) findViewById(R.id.map_view);
        // MapView needs the activity's lifecycle forwarded: onCreate here, and the overrides at
        // the end pass on resume, pause, state saving and destroy.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // The camera is positioned only once the map reports it has loaded.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                initCamaro();
            }
        });
        lineMain = (LinearLayout) findViewById(R.id.line_disaster_main);
        lineMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the main panel.
                return true;
            }
        });

        // The four type rows share one listener that maps each row id to type number 1 to 4.
        findViewById(R.id.line_disaster_1).setOnClickListener(cl);
        findViewById(R.id.line_disaster_2).setOnClickListener(cl);
        findViewById(R.id.line_disaster_3).setOnClickListener(cl);
        findViewById(R.id.line_disaster_4).setOnClickListener(cl);

        findViewById(R.id.line_disaster_position).setOnClickListener(clPoisition);
        // Confirm and photo share one listener that branches on the view id.
        findViewById(R.id.txt_ok).setOnClickListener(clPointAndPhoto);
        findViewById(R.id.line_disaster_photo).setOnClickListener(clPointAndPhoto);

        findViewById(R.id.txt_update_exit).setOnClickListener(clBackAndExit);
        findViewById(R.id.txt_update_reback).setOnClickListener(clBackAndExit);

        findViewById(R.id.txt_update).setOnClickListener(clUpdate);
        findViewById(R.id.img_current_location).setOnClickListener(clLocateion);

        gs = new GeocodeSearch(this);
        gs.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // A failed search gives no address: the new point shows none.
                if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                    ((TextView) findViewById(R.id.txt_address)).setText("");
                    addressTemp = "";
                    return;
                }
                // The formatted address is shown at once and held in addressTemp until txt_ok
                // commits it.
                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                ((TextView) findViewById(R.id.txt_address)).setText(regeocodeAddress.getFormatAddress());
                addressTemp = regeocodeAddress.getFormatAddress();
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(final CameraPosition cameraPosition) {
                Log.i("mytag", "new location_frame " + cameraPosition.target.toString());
                // Each finished camera move reverse-geocodes its target within a 200 radius in
                // AMap coordinates; the answer arrives later through the listener above, while
                // centerTemp is updated right away, so addressTemp keeps its earlier value until
                // that callback runs.
                final LatLonPoint lp = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                RegeocodeQuery query = new RegeocodeQuery(lp, 200, GeocodeSearch.AMAP);
                gs.getFromLocationAsyn(query);
                centerTemp = cameraPosition.target;
            }
        });

    }

    private void initCamaro() {

        // The caller must pass a LatLngBounds under "position"; without it bounds is null and the
        // log line fails. The camera fits those bounds with 50 dp of padding converted to pixels,
        // then overlays are cleared, and a failure of either call is only printed.
        LatLngBounds bounds = getIntent().getParcelableExtra("position");
        Log.i("mytag", "边际" + bounds.toString());
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, AppUtil.dip2px(this, 50));
        try {
            aMap.moveCamera(update);
            aMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener cl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.line_disaster_1:
                    selectType(1);
                    break;
                case R.id.line_disaster_2:
                    selectType(2);
                    break;
                case R.id.line_disaster_3:
                    selectType(3);
                    break;
                case R.id.line_disaster_4:
                    selectType(4);
                    break;
            }
        }
    };

    View.OnClickListener clPoisition = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches from the form to point-picking mode: the form hides and the confirm bar and
            // location pin appear.
            findViewById(R.id.line_disaster_main).setVisibility(View.GONE);
            findViewById(R.id.line_disaster_point).setVisibility(View.VISIBLE);
            findViewById(R.id.img_location).setVisibility(View.VISIBLE);
        }
    };

    View.OnClickListener clLocateion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A fresh LocationMannager is made on each tap; when a usable fix arrives the camera
            // centres on it at zoom level 15.
            LocationMannager mannager = new LocationMannager(activity);
            mannager.startLoction(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (aMapLocation == null) {
                        return;
                    }
                    Log.i("mytag", "DisasterActivity #192 :onLocateion click :" + aMapLocation.getLongitude() + "  " + aMapLocation.getLatitude() + "  code: " + aMapLocation.getErrorInfo() + aMapLocation.getErrorCode());
                    // A longitude of exactly 0 is taken to mean that no location fix was
                    // obtained.
                    if (aMapLocation.getLongitude() == 0) {
                        return;
                    }
                    CameraUpdate up = CameraUpdateFactory.newLatLngZoom(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 15);
                    aMap.moveCamera(up);
                }
            }, activity);
        }
    };


    View.OnClickListener clBackAndExit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Back returns from the description panel to the type list; the typed description
                // stays until selectType clears it.
                case R.id.txt_update_reback:
                    findViewById(R.id.line_disaster_des).setVisibility(View.INVISIBLE);
                    findViewById(R.id.line_disaster_type).setVisibility(View.VISIBLE);
                    break;
                case R.id.txt_update_exit:
                    finish();
                    break;
            }
        }
    };

    View.OnClickListener clPointAndPhoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.txt_ok:
                    findViewById(R.id.line_disaster_point).setVisibility(View.INVISIBLE);
                    lineMain.setVisibility(View.VISIBLE);
                    findViewById(R.id.img_location).setVisibility(View.INVISIBLE);
                    // Confirming copies the pending point and address into the values the upload
                    // uses, and restyles txt_address2 as a 12 sp grey address line.
                    center = centerTemp;
                    address = addressTemp;

                    ((TextView) findViewById(R.id.txt_address2)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    ((TextView) findViewById(R.id.txt_address2)).setTextColor(0xff666666);
                    ((TextView) findViewById(R.id.txt_address2)).setText(address);
                    break;

                case R.id.line_disaster_photo:
                    // Opens the photo picker with the temporary photo path; request code 999 is
                    // matched in onActivityResult.
                    Intent intent = new Intent(DisasterActivity.this, SelectPicPopupWindow.class);
                    intent.putExtra("photoPath", Constans.SD_CARD_TEMP_PHOTO_PATH);
                    startActivityForResult(intent, 999);
                    break;
            }
        }
    };


    View.OnClickListener clUpdate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A report needs a confirmed point; without one the user is asked to pick the location
            // and nothing is sent.
            if (center == null) {
                Toast.makeText(DisasterActivity.this, "请先选择灾情位置", Toast.LENGTH_SHORT).show();
                return;
            }
            // Encoding and the HTTP post run off the main thread, and results go back only through
            // handler messages.
            new Thread() {

                public void run() {
                    super.run();
                    Gson gson = new Gson();
                    DisasterObject dob = new DisasterObject();
                    if (mBitmap != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The photo is compressed as JPEG at quality 100 and Base64-encoded with
                        // NO_WRAP, so the JSON string holds no line breaks.
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        String photo = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                        dob.setBase64Str(photo);
                    }

                    dob.setDescription(((EditText) findViewById(R.id.edt_description)).getText().toString());
                    dob.setType(mTypeStr);
                    // Occurrence and upload times are both set to the current time, formatted as
                    // yyyy-MM-dd HH:mm:ss.
                    synchronized (format) {
                        dob.setOccurTime(format.format(new Date()));
                        dob.setUpLoadTime(format.format(new Date()));
                    }
                    // The stored user name goes in the tag field.
                    dob.setTag(SharePreferenceUtil.getUserName(DisasterActivity.this));
                    // center is read once into a local so both coordinates come from the same
                    // point.
                    LatLng lng = center;
                    dob.setLat(lng.latitude);
                    dob.setLon(lng.longitude);
                    String postData = gson.toJson(dob);
                    Log.i("mytag", postData);

                    byte[] data = AppUtil.postViaHttpConnection((postData.getBytes()), UrlLib.getPostPhotoUrl());
                    Log.i("mytag", new String(data));

                    try {
                        JSONObject json = new JSONObject(new String(data));
                        // Success is a true Result field in the JSON reply, which sends 666 and
                        // returns; a false value, a malformed reply or a missing key sends 444.
                        if (json.getBoolean("Result")) {
                            handler.sendEmptyMessage(666);
                            return;
                        } else {
                            handler.sendEmptyMessage(444);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(444);
                    }

                    handler.sendEmptyMessage(444);
                }
            }.start();

        }
    };


    private void selectType(int i) {
        // Builds the zero-padded code, so type 3 becomes "03", then swaps the type list for the
        // description panel, clears any earlier text and shows the type label.
        mTypeStr = "0" + i;
        findViewById(R.id.line_disaster_type).setVisibility(View.INVISIBLE);
        findViewById(R.id.line_disaster_des).setVisibility(View.VISIBLE);
        ((EditText) findViewById(R.id.edt_description)).setText("");
        ((TextView) findViewById(R.id.txt_disaster_type)).setText(typeName(i));
    }

    /**
     * 处理 SelectPicPopupWindow 返回的照片路径
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainAppication.getInstance().setIsCloseLocked(true);
        switch (requestCode) {
            case 999:
                if (resultCode == RESULT_OK) {
                    try {
                        // The picker returns the file path under "photo"; BitmapFactory.decodeFile
                        // gives null for an unreadable file, which shows no image and leaves the
                        // upload without a photo, while a null Intent throws and is caught with a
                        // toast.
                        path = data.getStringExtra("photo");
                        mBitmap = BitmapFactory.decodeFile(path);
                        ((ImageView) findViewById(R.id.img_photo)).setImageBitmap(mBitmap);
                        System.gc();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "拍照错误", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }


    /**
     * Label for the type numbers used by selectType: 1 to 4 each map to a fixed label, and any
     * other number gives null.
     */
    public String typeName(int i) {
        switch (i) {
            case 1:
                return "暴雨";
            case 2:
                return "雷电";
            case 3:
                return "大风";
            case 4:
                return "其他";
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

}
