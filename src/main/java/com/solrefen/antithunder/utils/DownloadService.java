package com.solrefen.antithunder.utils;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import com.solrefen.antithunder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class DownloadService extends Service {


    //成员变量
    public static final String FILE_ROOT = "ling";
    /**
     * Extra key carrying the download URL in the retry broadcast.
     */
    public static final String KEY_UPDATE_INFO = "update_info";

    /**
     * Action of the retry broadcast: the failure notification sends it and downloadReceiver,
     * registered in onCreate, listens for it.
     */
    private final static String ACTION_DOWNLOAD = "ACTION_UPDATE_SERVICE_DOWNLOAD";

    /**
     * 遇到错误次数
     */
    private int errorCount = 0;
    /**
     * 非WIFI情况下，提示用户，是否使用流量进行下载
     */
    private String download_message =
            "当前正处于移动网络环境下" + ",下载该文件会消耗你的数据流量。" + "\n\n" + "确定使用数据流量下载?";
    /**
     * 同个版本，下载失败达到两次时，
     * 我们将跳转到应用市场，让用户自己去应用市场进行下载
     */
    private String update_service_goto_market = "下载失败，正在为你跳转到应用市场更新";

    /**
     * 本服务已接受下载请求的链接
     */
    private final Set<String> requestedUrls = new HashSet<>();

    public DownloadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver stays registered for the whole life of the service so a tap on a failure
        // notification can reach it; onDestroy unregisters it.
        registerReceiver(downloadReceiver, new IntentFilter(ACTION_DOWNLOAD));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder delegates to this same service instance.
        return new DownBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
    }


    /**
     * Handles the retry tap from a failure notification; it runs on the main thread, so it can
     * start the AsyncTask directly.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ACTION_DOWNLOAD.equals(intent.getAction())) {

                String url = intent.getStringExtra(KEY_UPDATE_INFO);
                if (url == null || !requestedUrls.contains(url)) {
                    return;
                }

                // One counter is shared by all URLs. The first retry makes it 1 and downloads
                // again; the second makes it 2 and goes to the market, as does every later retry.
                errorCount++;

                if (errorCount <= 1) {
                    // 点击重试即同意下载：服务没有窗口，不能弹出询问对话框
                    executeDownload(context, url);
                } else {
                    Toast.makeText(context, update_service_goto_market, Toast.LENGTH_SHORT).show();
                    // Null when neither the market link nor the web page resolves to an activity;
                    // then only the toast appears.
                    Intent in = gotoMarketIntent(context);
                    if (in != null) {
                        // Needed because the activity is started from a receiver context, which
                        // has no task of its own.
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(in);
                    }
                }

            }
        }
    };

    public class DownBinder extends Binder {

        public void toDownload(Context context, String downUrl) {
            DownloadService.this.toDownload(context, downUrl);
        }

    }

    /**
     * 开启新线程下载安装
     *
     * @param context context
     * @param downUrl 下载链接
     */
    private void toDownload(Context context, final String downUrl) {
        // An empty URL is not recorded, yet the download is still tried. doInBackground then
        // returns null, and the retry broadcast that follows is ignored because the URL is not in
        // requestedUrls.
        if (!TextUtils.isEmpty(downUrl)) {
            requestedUrls.add(downUrl);
        }
        // Order matters: Wi-Fi is checked first, because isNetConnected would also be true on
        // Wi-Fi and would show the dialog needlessly.
        if (isWifiConnected(context)) {
            executeDownload(context, downUrl);
        } else {
            if (isNetConnected(context)) {
                // The dialog is built on the caller-supplied context, since the service has no
                // window of its own; the download starts only from the positive button.
                new AlertDialog.Builder(context).setTitle(R.string.prompt).setMessage(download_message)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                executeDownload(context, downUrl);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }

    }

    /**
     * AsyncTask can run only once, so execute is called only while the shared task is still
     * PENDING. A request made while a download is running or finishing is dropped.
     */
    private void executeDownload(final Context context, String downUrl) {
        DownloadTask downloadTask = DownloadTask.getInstance(this, context);
        if (downloadTask.getStatus() == AsyncTask.Status.PENDING) {
            downloadTask.execute(downUrl);
        }
    }

    /**
     * 根据APK文件路径，生成安装APK的Intent
     *
     * @param apkFile APK文件路径
     */
    public static Intent getInstallAPKIntent(Context context, String apkFile) {
        // Null is returned when the path is empty.
        Intent installAPKIntent = null;
        if (!TextUtils.isEmpty(apkFile)) {
            try {
                installAPKIntent = new Intent(Intent.ACTION_VIEW);
                //修改权限
                String[] command = {"chmod", "777", apkFile};
                ProcessBuilder builder = new ProcessBuilder(command);
                builder.start();
                // The authority is the package name plus ".provider"; it must match a FileProvider
                // declared for this app whose paths include the download folder.
                Uri fileUri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider",
                        new File(apkFile));
                installAPKIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                installAPKIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Lets the installer read the content URI without needing storage permission
                // itself.
                installAPKIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installAPKIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return installAPKIntent;
    }

    /**
     * 前往应用市场
     */
    public static Intent gotoMarketIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // First tries the store's own market: scheme for this package.
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            // Fallback web page keyed by the same package name, used when no app handles market
            // links.
            intent.setData(
                    Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=" + context.getPackageName()));
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent = null;
            }
        }
        return intent;
    }

    /**
     * 获取下载的文件路径
     */
    public static File getDownloadDir() {
        // Public folder FILE_ROOT/download, created on first use; download() writes each APK here.
        File file = Environment.getExternalStoragePublicDirectory(FILE_ROOT + "/download");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 是否连接wifi
     *
     * @param context context
     * @return true / false
     */
    public static boolean isWifiConnected(Context context) {
        // True only when the active network is of Wi-Fi type; a null context or no active network
        // gives false.
        boolean isWifi = false;
        if (context != null) {
            ConnectivityManager connMgr =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isWifi = true;
            }
        }
        return isWifi;
    }

    /**
     * 是否有网络
     *
     * @param context context
     * @return true / false
     */
    public static boolean isNetConnected(Context context) {
        boolean isNet = false;
        if (context != null) {
            ConnectivityManager connMgr =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // Needs an active network that is both connected and in the CONNECTED state; otherwise
            // false.
            if (networkInfo != null
                    && networkInfo.isConnected()
                    && networkInfo.getState() == NetworkInfo.State.CONNECTED) isNet = true;
        }
        return isNet;
    }

    /**
     * 下载任务
     */
    private static class DownloadTask extends AsyncTask<String, Long, String> {

        /**
         * Context of the caller that created the task; used for notifications, strings and
         * starting the installer.
         */
        private Context mContext;

        /**
         * Size in bytes of each read from the response stream.
         */
        public static final int BUFFER_SIZE = 2048;

        /**
         * Fixed id, so every progress update replaces one notification; finish notifications use
         * time-based ids and appear beside it.
         */
        public static final int NOTIFICATION_ID_PROGRESS = 10000;

        private NotificationManagerCompat mNotificationManagerCompat;

        /**
         * Created on the first progress update and set back to null in onPostExecute, which marks
         * whether a progress notification is showing.
         */
        private NotificationCompat.Builder mNotificationBuilder;

        /**
         * The single shared task. It is cleared in onPostExecute so the next request builds a
         * fresh one, because a finished AsyncTask cannot be run again.
         */
        private static DownloadTask mDownloadTask = null;

        /**
         * True from the start of doInBackground until onPostExecute; read through isDownloading.
         */
        private boolean downloading = false;

        /**
         * Time of the last progress notification, used to throttle updates; 0 means none has been
         * shown yet.
         */
        private long lastTime;

        /**
         * Kept so a failure notification can carry the URL back to the retry receiver.
         */
        private String downUrl;

        private DownloadService downloadService;

        private DownloadTask(DownloadService downloadService, Context context) {
            this.downloadService = downloadService;
            mContext = context;
            mNotificationManagerCompat = NotificationManagerCompat.from(mContext);
        }

        /**
         * Returns the existing task whatever arguments are passed, so while one exists a later
         * caller's service and context are ignored.
         */
        public static DownloadTask getInstance(DownloadService downloadService, Context context) {
            DownloadTask downloadTask;
            if (mDownloadTask != null) {
                downloadTask = mDownloadTask;
            } else {
                downloadTask = new DownloadTask(downloadService, context);
                mDownloadTask = downloadTask;
            }
            return downloadTask;
        }

        @Override
        protected void onPreExecute() {
            // Shows an indeterminate bar before any bytes arrive; the 0 max and 0 progress are
            // ignored in that mode.
            showProgressNotification(0, 0, true);
        }

        @Override
        protected String doInBackground(String... urls) {
            downloading = true;
            String path = null;
            // Exactly one URL is accepted; any other count returns null, which onPostExecute
            // treats as a failure.
            if (urls != null && urls.length == 1) {
                downUrl = urls[0];
                if (TextUtils.isEmpty(downUrl)) {
                    Log.w("Dajia", "download url is null.");
                } else {
                    path = download(downUrl);
                }
            }
            return path;
        }

        private String download(String downloadUrl) {
            HttpURLConnection conn;
            InputStream in = null;
            FileOutputStream out = null;
            try {
                conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                conn.setRequestMethod("GET");
                conn.setDoOutput(false);
                // Connect and read timeouts are 5000 ms each; a longer stall throws, is caught
                // below and gives null.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");
                // Asks the server not to compress, so the bytes counted in the loop can be
                // compared with the Content-Length.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.connect();
                // -1 when the server sends no length.
                long length = conn.getContentLength();
                in = conn.getInputStream();
                File file = getDownloadDir();
                String apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
                File apkFile = new File(file, apkName);
                out = new FileOutputStream(apkFile);
                int count;
                long total = 0;
                byte[] buffer = new byte[BUFFER_SIZE];
                // Sends a starting update; onProgressUpdate shows it because lastTime is still 0.
                publishProgress(0L, 0L, System.currentTimeMillis());
                while ((count = in.read(buffer)) != -1) {
                    total += count;
                    out.write(buffer, 0, count);
                    // Publishes after every chunk; onProgressUpdate decides which updates reach
                    // the notification.
                    publishProgress(length, total, System.currentTimeMillis());
                }
                // Success when the length is unknown (-1) or all of it arrived. For example,
                // length 1000 with total 600 falls through and returns null, leaving the partial
                // file in place.
                if (length < 0 || total == length) {
                    return apkFile.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The output stream is closed before the input; an error while closing is only
                // logged and does not change the result.
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            if (values != null && values.length == 3) {
                // Keeps the notification from being reposted for every 2048-byte chunk. With
                // updates at t, t+200 and t+600 ms, only t and t+600 are shown.
                if (values[2] - lastTime > 500) {
                    lastTime = values[2];
                    // Narrowed to int because the notification progress API takes int values.
                    showProgressNotification(values[0].intValue(), values[1].intValue());
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Clears the shared task so the next executeDownload builds a new one.
            mDownloadTask = null;
            downloading = false;
            lastTime = 0;

            // Removes the ongoing progress notification before the result is shown.
            if (mNotificationBuilder != null) {
                mNotificationManagerCompat.cancel(NOTIFICATION_ID_PROGRESS);
                mNotificationBuilder = null;
            }
            if (!TextUtils.isEmpty(result)) {
                // Works from a non-Activity context because getInstallAPKIntent sets
                // FLAG_ACTIVITY_NEW_TASK.
                mContext.startActivity(getInstallAPKIntent(mContext, result));
            } else {
                showFailedNotification();
            }
        }

        /**
         * 下载失败
         */
        private void showFailedNotification() {
            // Tapping the notification broadcasts ACTION_DOWNLOAD with the failed URL, which
            // downloadReceiver in the running service picks up.
            Intent intent = new Intent(ACTION_DOWNLOAD);
            intent.putExtra(KEY_UPDATE_INFO, downUrl);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
            showFinishNotification(mContext.getString(R.string.update_service_download_fail),
                    mContext.getString(R.string.update_service_click_retry), pendingIntent);
        }

        /**
         * 任务结束后，设置notification的显示效果
         *
         * @param title 标题
         * @param content 显示内容
         * @param pendingIntent 点击产生的事件
         */
        public void showFinishNotification(String title, String content, PendingIntent pendingIntent) {
            // The time doubles as the notification id, so each finish notification is new and does
            // not replace the progress one.
            long when = System.currentTimeMillis();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setLargeIcon(
                    BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo)).setContentTitle(
                    title).setContentText(content).setContentIntent(pendingIntent).setTicker(title).setAutoCancel(
                            true).setSmallIcon(R.drawable.logo).setWhen(when);
            // The cast keeps the low 32 bits of the millisecond time as the id.
            mNotificationManagerCompat.notify((int) when, builder.build());
        }

        /**
         * @param max 总长度
         * @param progress 当前进度
         */
        public void showProgressNotification(int max, int progress) {
            // Shorthand for a determinate bar.
            showProgressNotification(max, progress, false);
        }

        /**
         * @param max 总长度
         * @param progress 当前进度
         */
        public void showProgressNotification(int max, int progress, boolean indeterminate) {

            // Built once and reused, so each update replaces the same notification. It is ongoing
            // so it cannot be swiped away, and a tap opens this app's launcher activity.
            if (mNotificationBuilder == null) {
                mNotificationBuilder = new NotificationCompat.Builder(mContext);
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
                        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .setPackage(mContext.getPackageName()),
                        0);
                mNotificationBuilder.setLargeIcon(
                        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo)).setContentTitle(
                        mContext.getString(R.string.update_service_notification_title)).setContentIntent(
                        pendingIntent).setTicker(mContext.getString(
                        R.string.update_service_notification_title)).setSmallIcon(R.drawable.logo)
                        .setOngoing(true)
                        .setWhen(System.currentTimeMillis());
            }

            // When indeterminate is true, max and progress are ignored by the bar but still appear
            // in the text below.
            mNotificationBuilder.setProgress(max, progress, indeterminate);
            // Text reads as the received size, a slash, then the total size, each in short
            // human-readable units.
            mNotificationBuilder.setContentText(
                    Formatter.formatShortFileSize(mContext, progress)
                            + "/"
                            + Formatter.formatShortFileSize(mContext, max));

            mNotificationManagerCompat.notify(NOTIFICATION_ID_PROGRESS, mNotificationBuilder.build());
        }

        /**
         * Reports whether doInBackground has started and onPostExecute has not yet run.
         */
        public boolean isDownloading() {
            return downloading;
        }
    }

}
