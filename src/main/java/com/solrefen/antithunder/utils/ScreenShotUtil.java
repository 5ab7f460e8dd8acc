/*
 * Captures a View, or a WebView's whole page, into an ARGB_8888 bitmap and optionally lays it over
 * a stretched drawable background. It then compresses the image with AppUtil.compressByQuality,
 * writes it as PNG to one fixed share.png in the app's external-storage folder, and opens the
 * system share chooser through a FileProvider URI. Each showShare overload runs capture, then
 * saveBitmap, then shareImage in that order, because shareImage needs the path that saveBitmap
 * returns. Every share overwrites the same file.
 */
package com.solrefen.antithunder.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 用于app的屏幕截屏分享
 */
public class ScreenShotUtil {

    // 生成分享的新图片
    public static Bitmap addLenend(Bitmap targetBm, Bitmap legendBm, float x, float y) {
        // Draws targetBm at the origin and legendBm at (x, y) on a new bitmap the size of
        // targetBm, so any part of legendBm beyond those bounds is clipped. targetBm is recycled,
        // so the caller must not use it afterwards.
        Bitmap newBm = Bitmap.createBitmap(targetBm.getWidth(), targetBm.getHeight(), Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas canvas = new Canvas(newBm);
        canvas.drawBitmap(targetBm, 0, 0, null);
        canvas.drawBitmap(legendBm, x, y, null);
        targetBm.recycle();
        return newBm;
    }

    // 生成分享的新图片
    public static Bitmap addBitmap(Bitmap targetBm, Bitmap legendBm, float x, float y) {
        // Works the same way as addLenend: legendBm is drawn at (x, y) over a copy of targetBm,
        // and targetBm is recycled.
        Bitmap newBm = Bitmap.createBitmap(targetBm.getWidth(), targetBm.getHeight(), Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas canvas = new Canvas(newBm);
        canvas.drawBitmap(targetBm, 0, 0, null);
        canvas.drawBitmap(legendBm, x, y, null);
        targetBm.recycle();
        return newBm;
    }

    /**
     * 调用此方法自动分享需要截屏的图片
     * @param bitmap 需要分享的图片
     * @param context 上下文
     */
    public static void showShare(Bitmap bitmap, Context context) {
        // If saveBitmap fails it returns null, and shareImage then does nothing, so no chooser
        // appears.
        String imagePath = ScreenShotUtil.saveBitmap(bitmap,  context.getPackageName());
        shareImage(context, imagePath);
    }

    public static void showShare(View view, Context context){

        // Any failure, including running out of memory on a large capture, is caught as Throwable
        // and discarded, so the caller gets no signal.
        try {
            Bitmap bm= null;
            if(view instanceof WebView) {
                WebView webView=(WebView)view;
                float scale=webView.getScale();
                // The content height is multiplied by the current zoom scale so the bitmap covers
                // the whole page, not just the visible viewport. For example, a content height of
                // 2000 at scale 1.5 gives a bitmap 3000 pixels tall.
                int viewHeight=(int)(webView.getContentHeight()*scale);

                bm = Bitmap.createBitmap(webView.getWidth(), viewHeight, Bitmap.Config.ARGB_8888);
                Canvas bigCanvas= new Canvas(bm);
                webView.draw(bigCanvas);

            } else {
                // A view that has not been laid out has width or height 0, which makes
                // createBitmap throw; the catch below swallows that, and nothing is shared.
                bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas bigCanvas = new Canvas(bm);
                view.draw(bigCanvas);
            }

            //如果原来的图片太大，就压缩过再分享
            bm = AppUtil.compressByQuality(bm, 1024);

            String imagePath = ScreenShotUtil.saveBitmap(bm, context.getPackageName());
            shareImage(context, imagePath);
        } catch (Throwable e) {

        }
    }

    /**
     * 调用此方法自动分享需要截屏的图片
     * @param view 需要截屏的view
     * @param context 上下文
     * @param bgId 需要分享的背景
     */
    public static void showShare(View view, Context context, int bgId) {
        try {
            Bitmap bm= null;
            if (view instanceof WebView) {
                WebView webView = (WebView)view;
                float scale = webView.getScale();
                int viewHeight = (int)(webView.getContentHeight()*scale);

                bm = Bitmap.createBitmap(webView.getWidth(), viewHeight, Bitmap.Config.ARGB_8888);

                Canvas bigCanvas= new Canvas(bm);
                webView.draw(bigCanvas);

            } else {
                bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas bigCanvas= new Canvas(bm);
                view.draw(bigCanvas);

            }

            // The background is composited before compression, so the compressed image includes
            // it. addBackground recycles the raw capture.
            bm = AppUtil.compressByQuality(addBackground(bm, bgId, context), 1024);

            String imagePath = ScreenShotUtil.saveBitmap(bm, context.getPackageName());
            shareImage(context, imagePath);
        } catch (Throwable e) {

        }
    }


    private static String getExternalStoragePhotoDir(String packageName) {
        // The returned string ends with a separator, which saveBitmap relies on when it appends
        // the file name.
        String ROOT_DIR = "Android/data/" + packageName + "/photo/";

        return Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + File.separator
                + ROOT_DIR
                + File.separator;
    }

    /**
     * 保存Bitmap到文件。
     */
    private static String saveBitmap(Bitmap bitmap, String packageName) {
        String imgDir = getExternalStoragePhotoDir(packageName);
        String path = null;
        try {
            File dir = new File(imgDir);
            // The result of mkdirs is not checked. If the directory cannot be created, opening the
            // stream throws and the method returns null.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(imgDir, "share.png");
            try (FileOutputStream fileOs = new FileOutputStream(file)) {
                // For PNG the quality value has no effect, because the format is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOs);
                fileOs.flush();
            }
            path = imgDir + "share" + ".png";
        } catch (Exception e) {
            path = null;
        }
        return path;
    }


    /**
     *
     * @param bitmap 需要分享的图片
     */
    private static Bitmap addBackground(Bitmap bitmap, int resourceId, Context context) {
        //compose background with view
        Bitmap bgBitMap = BitmapFactory.decodeResource(context.getResources(),
                resourceId);
        // Each axis is scaled separately, so the background is stretched to exactly the capture's
        // size without keeping its aspect ratio. For example, a 500x1000 background under a
        // 1080x1920 capture gets factors of 2.16 and 1.92.
        float scaleWidth = ((float) bitmap.getWidth())
                / bgBitMap.getWidth();
        float scaleHeight = ((float) bitmap.getHeight())
                / bgBitMap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        bgBitMap = Bitmap
                .createBitmap(bgBitMap, 0, 0,
                        bgBitMap.getWidth(), bgBitMap.getHeight(),
                        matrix, true);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newBitmap);
        // The background is drawn first, so transparent pixels in the capture show it through.
        cv.drawBitmap(bgBitMap, 0, 0, null);// 在 0，0坐标开始画入
        cv.drawBitmap(bitmap, 0, 0, null);// 在 0，0坐标开始画入

        // Both inputs are recycled, so the bitmap passed in cannot be used after this call.
        bgBitMap.recycle();
        bitmap.recycle();
        return newBitmap;

    }

    /**
     * 分享内容
     *
     */
    private static void shareImage(Context context, String path) {
        if (path != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File file = new File(path);
            // The authority must match a declared provider and the file must lie in one of its
            // configured paths; otherwise getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            Intent chooser = Intent.createChooser(shareIntent,
                    "Share screen shot");
            // The chooser starts only if some activity can handle an image send; otherwise nothing
            // is shown.
            if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(chooser);
            }
        }
    }
}
