/*
 * Runs as a short-lived bottom panel whose only output is the file path the caller passed in the
 * "photoPath" extra. The camera route has the camera app write straight to that path through a
 * FileProvider content URI. The gallery route copies the picked image into the same path in
 * onActivityResult. Either way the path comes back as "photo". A non-OK result from either app
 * closes the panel with no result set, and the overridden finish() makes every close slide out.
 */
package com.solrefen.antithunder.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import com.solrefen.antithunder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photo picker shown from the bottom: takes a photo with the camera into the "photoPath" extra, or
 * copies one picked from the gallery there, and returns that path as the "photo" extra.
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell the two routes apart; only PICK_PHOTO needs
     * extra work there.
     */
    static final int TAKE_PHOTO = 1;
    static final int PICK_PHOTO = 2;

    /**
     * Destination file read once in onCreate; both routes end with the image at this path, so the
     * caller must always supply it.
     */
    String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        // Slide-in only; the matching slide-out is played in finish().
        overridePendingTransition(R.anim.slide_in_from_bottom, 0);
        photoPath = getIntent().getStringExtra("photoPath");
        // Giving the panel itself a click listener makes it clickable, so taps inside it are
        // consumed there and don't reach onTouchEvent's cancel.
        findViewById(R.id.pop_layout).setOnClickListener(this);
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_pick_photo).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                File file = new File(photoPath);
                // getUriForFile throws IllegalArgumentException when no provider with this
                // authority covers the file's folder, so the path must lie under one it shares.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The camera app gets no write access to the content URI without these grant
                // flags.
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(camera, TAKE_PHOTO);
                break;
            case R.id.btn_pick_photo:
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pick, PICK_PHOTO);
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    /**
     * A touch outside the panel cancels.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true marks the event as handled.
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel in the camera or gallery ends here, and the caller sees the default
        // RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        try {
            if (requestCode == PICK_PHOTO) {
                // Copies the picked content URI into photoPath in 8 KB chunks, so both routes
                // leave the image at the same place.
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(photoPath);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            }
            // Also reached after the camera, which has already written the file, so only the path
            // needs returning.
            Intent result = new Intent();
            result.putExtra("photo", photoPath);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            // A failed copy sets no result, so the caller again sees RESULT_CANCELED.
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the exit plays the slide-down instead of the default
        // transition.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }
}
