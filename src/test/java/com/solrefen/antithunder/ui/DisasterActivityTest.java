package com.solrefen.antithunder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.TestServer;
import com.solrefen.antithunder.utils.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisasterActivityTest.PlaceGeocoder.class)
public class DisasterActivityTest {

    /**
     * The disaster screen each test works on, built fresh in setUp.
     */
    Activity activity;

    @Before
    public void setUp() {
        // Clears the data folder, so a disasters.json found later was written by this test alone.
        TestServer.reset();
        // down is static and outlives a test, so each test starts with a reachable geocoder again.
        PlaceGeocoder.down = false;
        Context app = RuntimeEnvironment.getApplication();
        // This user name is what the stored report carries as its Tag.
        SharePreferenceUtil.saveUser(app, "{\"userName\":\"yangpu\"}");
        // As Fragment1 starts it: with the user's area as "position".
        Intent intent = new Intent(app, DisasterActivity.class).putExtra("position",
                new LatLngBounds(new LatLng(31.25, 121.49), new LatLng(31.33, 121.56)));
        activity = Robolectric.buildActivity(DisasterActivity.class, intent).setup().get();
        // The lookup runs off the main thread, hence the wait. The point 31.29,121.53 lies at the
        // middle of the given bounds, from (31.25+31.33)/2 and (121.49+121.56)/2 rounded to two
        // places.
        TestServer.waitFor(() -> text(R.id.txt_address).equals("杨浦 31.29,121.53"));
    }

    /** The device's geocoder: the address of a point names the point. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /** The geocoder's service can't be reached. */
        static volatile boolean down;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) throws IOException {
            // IOException is what Geocoder.getFromLocation declares for a failed lookup.
            if (down) {
                throw new IOException("network");
            }
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, String.format(Locale.US, "杨浦 %.2f,%.2f", lat, lon));
            return Collections.singletonList(a);
        }
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command runs it
    public void reportWithTypePlaceAndPhotoReachesServer() throws Exception {
        // The second type line is 雷电, which the server record later stores as Type "02".
        click(R.id.line_disaster_2);
        assertEquals("雷电", text(R.id.txt_disaster_type));
        ((EditText) activity.findViewById(R.id.edt_description)).setText("树木被雷击");

        // Opens the place picker. Moving the map camera makes the address follow the new centre
        // through the shadow geocoder.
        click(R.id.line_disaster_position);
        ((MapView) activity.findViewById(R.id.map_view)).getMap()
                .moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.3, 121.5), 15));
        TestServer.waitFor(() -> text(R.id.txt_address).equals("杨浦 31.30,121.50"));
        // txt_ok keeps the place. Its address goes to txt_address2, and its 31.3 and 121.5 are
        // sent later as Lat and Lon.
        click(R.id.txt_ok);
        assertEquals("杨浦 31.30,121.50", text(R.id.txt_address2));

        // The photo picker, answered by the gallery with a 64 x 48 picture.
        click(R.id.line_disaster_photo);
        // The screen starts the photo picker. The picker is built from that intent so its result
        // can be handed back.
        Intent toPicker = shadowOf(activity).getNextStartedActivity();
        SelectPicPopupWindow picker = Robolectric.buildActivity(SelectPicPopupWindow.class, toPicker)
                .setup().get();
        picker.findViewById(R.id.btn_pick_photo).performClick();
        Intent toGallery = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, toGallery.getAction());
        // The gallery is played by the test: a 64 x 48 PNG in the cache directory, returned as a
        // file URI.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Passing the picker's result intent back to the disaster screen sets its photo preview.
        shadowOf(activity).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertNotNull(((ImageView) activity.findViewById(R.id.img_photo)).getDrawable());

        // Sending succeeds when the screen finishes and the "上传成功" toast appears.
        click(R.id.txt_update);
        File stored = new File(TestServer.DATA, "disasters.json");
        TestServer.waitFor(() -> activity.isFinishing());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The server keeps the reports as a JSON array; this test's report is its first element.
        JsonObject report = JsonParser.parseString(new String(Files.readAllBytes(stored.toPath()), "UTF-8"))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("02", report.get("Type").getAsString());
        assertEquals("树木被雷击", report.get("Description").getAsString());
        assertEquals("yangpu", report.get("Tag").getAsString());
        assertEquals(31.3, report.get("Lat").getAsDouble(), 1e-9);
        assertEquals(121.5, report.get("Lon").getAsDouble(), 1e-9);
        // The server saved the Base64 photo as a file: the picked picture.
        String image = report.get("ImageUrl").getAsString();
        // The part of ImageUrl from "disaster/" on is a path under the data folder's files
        // directory.
        Bitmap sent = BitmapFactory.decodeFile(new File(TestServer.DATA, "files/"
                + image.substring(image.indexOf("disaster/"))).getPath());
        // The 64 x 48 size proves the file is the picked picture.
        assertEquals(64, sent.getWidth());
        assertEquals(48, sent.getHeight());
    }

    @Test
    public void cameraWritesThePhotoThroughTheFileProvider() throws Exception {
        click(R.id.line_disaster_photo);
        Intent toPicker = shadowOf(activity).getNextStartedActivity();
        SelectPicPopupWindow picker = Robolectric.buildActivity(SelectPicPopupWindow.class, toPicker)
                .setup().get();
        picker.findViewById(R.id.btn_take_photo).performClick();
        Intent toCamera = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.getAction());
        Uri out = toCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.solrefen.antithunder.fileprovider", out.getAuthority());
        // The camera saves into the shared file.
        try (OutputStream o = new FileOutputStream(toPicker.getStringExtra("photoPath"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(picker).receiveResult(toCamera, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(activity).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // A width of 40 shows the preview was read from the file the camera wrote.
        assertEquals(40, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_photo)).getDrawable())
                .getBitmap().getWidth());
    }

    @Test
    public void myLocationShowsTheAddressOfTheDevicePosition() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.28);
        here.setLongitude(121.53);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(R.id.line_disaster_position);
        click(R.id.img_current_location);
        TestServer.waitFor(() -> text(R.id.txt_address).equals("杨浦 31.28,121.53"));
        LatLng centre = ((MapView) activity.findViewById(R.id.map_view)).getMap().getCameraPosition().target;
        assertEquals(31.28, centre.latitude, 1e-9);
        assertEquals(121.53, centre.longitude, 1e-9);
    }

    @Test
    public void submitWithoutKeptPlacePostsNothing() {
        click(R.id.line_disaster_1);
        click(R.id.txt_update);
        assertEquals("请先选择灾情位置", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(new File(TestServer.DATA, "disasters.json").exists());
    }

    @Test
    public void aPlaceWhoseAddressSearchFailsShowsNoAddress() {
        click(R.id.line_disaster_position);
        PlaceGeocoder.down = true;
        ((MapView) activity.findViewById(R.id.map_view)).getMap()
                .moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.3, 121.5), 15));
        TestServer.waitFor(() -> text(R.id.txt_address).isEmpty());
        click(R.id.txt_ok);
        assertEquals("", text(R.id.txt_address2));
    }
}
