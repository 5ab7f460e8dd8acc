/*
 * Downloads a URL on a new thread for each call into external storage plus saveDir, naming the
 * file after the URL's last segment. Progress percentages go to the listener after each chunk,
 * then either success with the absolute path or failure after the file is deleted. All listener
 * calls run on the worker thread, so UI updates must be posted elsewhere.
 */
package com.solrefen.antithunder.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file on a worker thread into a folder under external storage, named after the
 * URL's last segment, reporting progress and the result to an OnDownloadListener.
 */
public class DownloadUtils {

    /**
     * Lazily made shared instance; it holds no fields, so downloads share no state.
     */
    private static DownloadUtils downloadUtils;

    public static DownloadUtils get() {
        if (downloadUtils == null) {
            downloadUtils = new DownloadUtils();
        }
        return downloadUtils;
    }

    /**
     * The app's download folder, relative to external storage.
     */
    public static String getDownloadDir() {
        // Meant to be passed as saveDir; the leading "/" matters because download appends it
        // directly to the storage path.
        return "/AntiThunder/download";
    }

    /**
     * Saves url as external storage + saveDir + "/" + the URL's last segment; a failed download
     * leaves no file behind.
     */
    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        new Thread() {
            @Override
            public void run() {
                File dir = new File(Environment.getExternalStorageDirectory() + saveDir);
                // Everything after the last "/": ".../app.apk" becomes "app.apk", and a query
                // string would stay part of the name.
                File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(url).openConnection();
                    con.setConnectTimeout(10 * 1000);
                    con.setReadTimeout(20 * 1000);
                    // A non-200 status is turned into an exception so it takes the same failure
                    // path as I/O errors.
                    if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("HTTP " + con.getResponseCode());
                    }
                    // -1 when the server sends no length; then no progress is reported.
                    long total = con.getContentLength();
                    // The folder is created only after a 200 reply.
                    dir.mkdirs();
                    InputStream in = con.getInputStream();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[2048];
                    long sum = 0;
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Worked in long so the multiply can't overflow: 5000 of 20000 bytes
                            // gives 25.
                            listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                    out.close();
                    in.close();
                    listener.onDownloadSuccess(file.getAbsolutePath());
                } catch (Exception e) {
                    Log.w("mytag", "DownloadUtils " + url + ": " + e);
                    // Removes a partly written file; if none was created, delete just returns
                    // false.
                    file.delete();
                    listener.onDownloadFailed();
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }.start();
    }

    public interface OnDownloadListener {

        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
