/*
 * Compares a remote version number with the installed app version and, when the remote one is
 * higher, offers to download and install the new APK. getNewVersion fetches on a background thread
 * and posts codes to handlerChild, which shows the prompt. Accepting opens the progress dialog and
 * starts downApk, whose chunks post progress, and completion triggers installAPK. The cancelUpdate
 * flag is shared by the dialog buttons, the handler and the download thread. The no-network,
 * failed-parse, not-newer and postpone paths send WHAT_CANCEL_UPDATE to the caller's handler when
 * one was given.
 */
package com.solrefen.antithunder.ui.mannager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.JsonPare;
import com.solrefen.antithunder.utils.UrlLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class VersionMannager {

    /**
     * Filled by Gson by field name, so the response JSON must use the keys Edition and URL.
     */
    class Version {
        String Edition;
        String URL;

        public void setEdition(String edition) {
            Edition = edition;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        public String getEdition() {
            return Edition;
        }

        public double getEditionDouble(){
            // Parses the edition for a numeric comparison; a non-numeric edition throws
            // NumberFormatException.
            return Double.parseDouble(Edition) ;
        }


        public String getURL() {
            return URL;
        }
    }

    /**
     * Kept so the completion message can dismiss the progress dialog before installing.
     */
    Dialog downLoadDialog;
    //下载完成
    public static final int WHAT_DOWN_COMPLETE = 696;
    //有新版本信息
    public static final int WHAT_HAVE_NEW_VERSION = 300;
    //下载中
    public static final int WHAT_DOWNLOADING = 305;
    //取消更新
    public static final int WHAT_CANCEL_UPDATE = 439;
    //已经是最新版本
    public static final int WHAT_NO_NEW_VERSION = 400;
    //版本文件的大小
    public static final int APK_LENGTH = 10 * 1024 * 1024;
    //版本文件路径
    public static final String APP_LOCAL_PATH = Environment.getExternalStorageDirectory().toString() + "/" + "AntiThunder" + ".apk";

    Version verstion;
    /**
     * Set by the download dialog's cancel button or by WHAT_CANCEL_UPDATE; the download loop
     * checks it before writing each chunk.
     */
    boolean cancelUpdate = false;
    /**
     * Written by the download thread and read on the handler's thread to move the progress bar.
     */
    int progress = 0;
    private ProgressBar progressBar;

    Context context;
    /**
     * May be null; in that case an up-to-date manual check shows a toast instead of notifying a
     * caller.
     */
    Handler handlerParent;

    public VersionMannager(Context context, Handler handler) {
        this.context = context;
        this.handlerParent = handler;
    }


    /**
     * 请求版本更新的url，判断线上版本号是否大于本地版本
     */
    public void getNewVersion() {
        // The no-argument form counts as a manual check, so an up-to-date result also posts
        // WHAT_NO_NEW_VERSION.
        getNewVersion(true);
    }

    /**
     * 请求版本更新的url, 判断线上版本是否大于本地版本
     *
     * @param isInitiative 是否是手动检查更新操作，false表示自动检查更新，true表示手动更新
     */
    public void getNewVersion(final boolean isInitiative) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                //如果网络不可用
                if (!AppUtil.checkNetworkStatus(context)) {
                    if (handlerParent != null) {
                        handlerParent.sendEmptyMessage(VersionMannager.WHAT_CANCEL_UPDATE);
                    }
                    return;
                }
                byte[] bytes = AppUtil.postViaHttpConnection(null, UrlLib.getNewVersion());
                try {
                    // Only NullPointerException is caught here; verstion is then set to null and
                    // handled like an unreachable network below.
                    String json = JsonPare.pareJson(bytes);
                    Gson gson = new Gson();
                    verstion = gson.fromJson(json, Version.class);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    verstion = null;
                }
                //请求失败或没有版本信息，同网络不可用
                if (verstion == null) {
                    if (handlerParent != null) {
                        handlerParent.sendEmptyMessage(VersionMannager.WHAT_CANCEL_UPDATE);
                    }
                    return;
                }
                // For example, remote "1.3" against installed "1.2" posts WHAT_HAVE_NEW_VERSION.
                // An equal or lower edition notifies the caller with cancel, and also posts
                // WHAT_NO_NEW_VERSION when isInitiative is true.
                if (verstion.getEditionDouble() > Double.valueOf(AppUtil.getAppVersionName(context))) {
                    handlerChild.sendEmptyMessage(VersionMannager.WHAT_HAVE_NEW_VERSION);
                } else {
                    if (isInitiative)
                        handlerChild.sendEmptyMessage(VersionMannager.WHAT_NO_NEW_VERSION);
                    if (handlerParent != null) {
                        handlerParent.sendEmptyMessage(VersionMannager.WHAT_CANCEL_UPDATE);
                    }
                }
            }
        }.start();
    }

    /**
     * Created without an explicit Looper, so it runs on the thread that built the manager; the
     * dialogs and toast it triggers start there.
     */
    Handler handlerChild = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == VersionMannager.WHAT_HAVE_NEW_VERSION) {
                initDialog();
            } else if (msg.what == VersionMannager.WHAT_DOWNLOADING) {
                // progressBar is set in showDownloadDialog before downApk starts, so it exists
                // when progress messages arrive.
                progressBar.setProgress(progress);
            } else if (msg.what == VersionMannager.WHAT_DOWN_COMPLETE) {
                downLoadDialog.dismiss();
                installAPK();
            } else if (msg.what == VersionMannager.WHAT_CANCEL_UPDATE) {
                // Setting the flag here also stops a running download loop at its next chunk.
                cancelUpdate = true;
                if (handlerParent != null) {
                    handlerParent.sendEmptyMessage(VersionMannager.WHAT_CANCEL_UPDATE);
                }
            } else if (msg.what == VersionMannager.WHAT_NO_NEW_VERSION) {
                if (handlerParent == null) {
                    Toast.makeText(context, "已经是最新版本: " + AppUtil.getAppVersionName(context), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * 初始化dialog
     */
    public void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("软件更新");
        builder.setMessage("检测到新版本,是否下载更新");
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Postponing goes through handlerChild, so cancelUpdate is set and the caller's
                // handler is notified in one place.
                handlerChild.sendEmptyMessage(VersionMannager.WHAT_CANCEL_UPDATE);
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * 开始下载新版本
     */
    private void downApk() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    URL url = new URL(verstion.getURL());
                    InputStream is = url.openStream();
                    File f = new File(APP_LOCAL_PATH);
                    // Any earlier file at the path is deleted before writing.
                    if (f.exists()) {
                        f.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(f);
                    byte[] buffer = new byte[1024];
                    int len;
                    int total = 0;
                    // Progress is measured against the fixed APK_LENGTH of 10 MiB, not the real
                    // file size: after 5242880 bytes, (5242880 / 10485760) * 100 gives 50.
                    while ((len = is.read(buffer)) > 0) {
                        // The cancel check comes before the write, so the chunk just read is
                        // dropped; the streams are still closed and no completion message is sent.
                        if (cancelUpdate)
                            break;
                        total += len;
                        progress = (int) (((total / (float) APK_LENGTH)) * 100);
                        fos.write(buffer, 0, len);
                        Message message = new Message();
                        message.what = WHAT_DOWNLOADING;
                        message.arg1 = progress;
                        handlerChild.sendMessage(message);
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                    if (!cancelUpdate) {
                        Log.i("mytag", "下载完毕");
                        handlerChild.sendEmptyMessage(WHAT_DOWN_COMPLETE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 下载新版本过程中显示的dialog
     */
    protected void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("正在更新...");
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.downloaddialog, null);
        progressBar = (ProgressBar) v.findViewById(R.id.updateProgress);
        progressBar.setProgress(0);
        builder.setView(v);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The running download loop sees this flag at its next chunk and stops without
                // posting WHAT_DOWN_COMPLETE.
                cancelUpdate = true;
            }
        });
        downLoadDialog = builder.create();
        downLoadDialog.show();
        downApk();
    }

    /**
     * 下载完毕，安装新的软件
     */
    private void installAPK() {
        File apkfile = new File(APP_LOCAL_PATH);
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A file URI with the package-archive MIME type opens the system installer;
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an Activity.
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        context.startActivity(i);
        // The app's own process is ended right after the installer is launched.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
