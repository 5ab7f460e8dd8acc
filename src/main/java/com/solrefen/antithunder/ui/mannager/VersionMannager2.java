/*
 * Checks a server for a newer app version on a background thread and reports the result to the
 * main thread through handlerChild, which shows an update prompt, download progress or a "latest
 * version" toast. The check stores the parsed record in the shared version field. initDialog,
 * downloadFile and downApk all read that field, so a check must have succeeded before they run.
 * The update button requests storage permissions and hands the download URL to DownloadService
 * through a bound connection. A second path, showDownloadDialog, streams the APK itself to
 * APP_LOCAL_PATH with a progress bar, then launches the installer.
 */
package com.solrefen.antithunder.ui.mannager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solrefen.antithunder.MainAppication;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.utils.AppUtil;
import com.solrefen.antithunder.utils.DownloadService;
import com.solrefen.antithunder.utils.JsonPare;
import com.solrefen.antithunder.utils.RxPermissions;
import com.solrefen.antithunder.utils.SharePreferenceUtil;
import com.solrefen.antithunder.utils.UrlLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import rx.functions.Action1;

/**
 * 版本管理器(使用系统Dialog)
 */
public class VersionMannager2 {
    /**
     * The APK goes in the root of external storage; downApk writes this path and installAPK reads
     * it.
     */
    public static final String APP_LOCAL_PATH = Environment.getExternalStorageDirectory().toString() + "/AntiThunder.apk";
    /**
     * Assumed APK size of 10,485,760 bytes, used only as the progress denominator: a 5 MiB file
     * finishes near 50, and a file over 10 MiB goes past 100.
     */
    public static final int APK_LENGTH = 1024 * 1024 * 10;

    /**
     * Message codes for handlerChild. WHAT_CANCEL_UPDATE matches no branch in handleMessage, so
     * nothing is shown when the device is offline.
     */
    public static final int WHAT_HAVE_NEW_VERSION = 300;
    public static final int WHAT_DOWNLOADING = 305;
    public static final int WHAT_NO_NEW_VERSION = 400;
    public static final int WHAT_CANCEL_UPDATE = 439;
    public static final int WHAT_DOWN_COMPLETE = 696;
    private Handler handlerParent;
    /**
     * Written by the check thread and read by the dialogs and downloads; it is null until a check
     * parses a record.
     */
    AppVersion version;


    Context context;
    Activity activity;
    /**
     * The server version number narrowed to float; the skip button stores it as the skipped
     * version.
     */
    float newVersion;

    /**
     * context is used for dialogs, toasts, preferences and service binding; activity is used only
     * to build RxPermissions.
     */
    public VersionMannager2(Context context, Handler handlerParent, Activity activity) {
        this.context = context;
        this.handlerParent = handlerParent;
        this.activity = activity;
    }

    public void getNewVersion() {
        getNewVersion(true);
    }

    /**
     * isInitiative marks a user-started check: it shows the "no new version" toast and ignores a
     * stored skip. A background check stays silent unless a newer, unskipped version exists.
     */
    public void getNewVersion(final boolean isInitiative) {
        new Thread() {
            @Override
            public void run() {
                if (!AppUtil.checkNetworkStatus(context)) {
                    handlerChild.sendEmptyMessage(WHAT_CANCEL_UPDATE);
                } else {
                    String url = UrlLib.getNewAppVersion(MainAppication.getInstance().getPackageName());
                    // Posts with a null body; the response bytes pass through JsonPare before Gson
                    // maps them to AppVersion.
                    byte[] bytes = AppUtil.postViaHttpConnection(null, url);
                    try {
                        String json = JsonPare.pareJson(bytes);
                        Gson gson = new Gson();

                        version = gson.fromJson(json, AppVersion.class);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        if (isInitiative) {
                            handlerChild.sendEmptyMessage(WHAT_NO_NEW_VERSION);
                        }
                        return;
                    }
                    if (version == null) {
                        if (isInitiative) {
                            handlerChild.sendEmptyMessage(WHAT_NO_NEW_VERSION);
                        }
                    } else {
                        boolean isSkip = SharePreferenceUtil.isSkipVersion(context, version.getVersionnumber());
                        if (isInitiative)//如果是主动检测版本更新则忽略是否被跳过的状态
                            isSkip = false;
                        // Compares the server's double against the installed version code. For
                        // example, server 12 and installed 11, not skipped, brings up the prompt;
                        // server 11 only toasts, and only when isInitiative is true.
                        if (version.getVersionnumber() > AppUtil.getAppVersionCode(MainAppication.getInstance()) && !isSkip) {
                            newVersion = (float) version.getVersionnumber();
                            handlerChild.sendEmptyMessage(WHAT_HAVE_NEW_VERSION);
                        } else {
                            if (isInitiative) {
                                handlerChild.sendEmptyMessage(WHAT_NO_NEW_VERSION);
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread from handlerChild and dereferences version, so it needs a prior
     * successful check.
     */
    public void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("软件更新");
        builder.setMessage("当前版本" + AppUtil.getAppVersionName(context) + "，检测到新版本" + version.getVersionlabel() + "，是否下载更新？");
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // downloadFile runs only when the subscriber receives true; otherwise a second
                // dialog tells the user to enable the permission in settings.
                RxPermissions rxPermissions = new RxPermissions(activity);
                rxPermissions
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                if (granted) {
                                    downloadFile();
                                } else {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
                                    builder1.setTitle("提示");
                                    builder1.setMessage("请到设置里开启手机读取权限，否则会更新失败！");
                                    builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder1.create().show();
                                }
                            }
                        });

            }
        });
        builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("跳过本次", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Later background checks for this same version number are then suppressed, while
                // user-started checks still show it.
                SharePreferenceUtil.setSkipVersion(context, newVersion);
            }
        });
        builder.create().show();
    }

    /**
     * Reads the stream in 1 KB chunks and posts WHAT_DOWNLOADING after writing each chunk, so the
     * progress bar from showDownloadDialog must already exist.
     */
    private void downApk() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    URL url = new URL(version.getDownloadurl());
                    InputStream is = url.openStream();

                    File f = new File(VersionMannager2.APP_LOCAL_PATH);
                    if (f.exists()) {
                        f.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(f);
                    int count = 0;
                    byte[] buffer = new byte[1024];//每次读取1KB
                    int len = 0;
                    while ((len = is.read(buffer)) > 0) {
                        // cancelUpdate is checked after a read but before the write, so a cancel
                        // drops the chunk just read and leaves a partial file on disk.
                        if(cancelUpdate)
                        {
                            break;
                        }
                        count += len;
                        // Example: after 3,145,728 bytes, 3145728 / 10485760 = 0.3, giving 30.
                        progress = (int) (((float) count / APK_LENGTH) * 100);
                        // 写入文件
                        fos.write(buffer, 0, len);
                        // arg1 carries the same percentage, but handleMessage reads the progress
                        // field instead.
                        Message message = new Message();
                        message.what = WHAT_DOWNLOADING;
                        message.arg1 = progress;
                        handlerChild.sendMessage(message);
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                    // After a cancel, no completion message is sent, so the installer never
                    // starts.
                    if(!cancelUpdate)//下载完成
                    {
                        Log.i("mytag", "下载完毕");
                        handlerChild.sendEmptyMessage(WHAT_DOWN_COMPLETE);
                    }


                } catch (Exception e) {
                    // On any failure, the stack trace is printed, no message is sent, and the
                    // progress dialog stays open.
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * Gson fills these fields by name from the JSON keys packagename, versionnumber, versionlabel
     * and downloadurl.
     */
    class AppVersion{
        String packagename;
        double versionnumber;
        String versionlabel;
        String downloadurl;

        public String getPackagename() {
            return packagename;
        }

        public void setPackagename(String packagename) {
            this.packagename = packagename;
        }

        public double getVersionnumber() {
            return versionnumber;
        }

        public void setVersionnumber(double versionnumber) {
            this.versionnumber = versionnumber;
        }

        public String getVersionlabel() {
            return versionlabel;
        }

        public void setVersionlabel(String versionlabel) {
            this.versionlabel = versionlabel;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public void setDownloadurl(String downloadurl) {
            this.downloadurl = downloadurl;
        }
    }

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

        /**
         * Double.parseDouble throws NumberFormatException for non-numeric text and
         * NullPointerException when Edition is null.
         */
        public double getEditionDouble() {
            return Double.parseDouble(Edition);
        }

        public String getURL() {
            return URL;
        }
    }

    /*
       使用DownLoadService
     */
    public void downloadFile() {
        // BIND_AUTO_CREATE creates the service if needed. Once connected, the binder is cast to
        // DownBinder and told to download version's URL. No progress dialog is shown on this path.
        ServiceConnection downloadServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A null binder leaves the download unstarted and shows no toast.
                if (service != null) {
                    DownloadService.DownBinder downBinder = (DownloadService.DownBinder) service;
                    downBinder.toDownload(context,version.getDownloadurl());//开始下载
                    Toast.makeText(context, "正在下载更新包", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

        // Binding is asynchronous, so the download starts later, in onServiceConnected.
        context.bindService(new Intent(context, DownloadService.class), downloadServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Set only by the cancel button on the UI thread and read by the downApk thread.
     */
    boolean cancelUpdate = false;
    Dialog downLoadDialog;
    private ProgressBar progressBar;
    /**
     * Percentage written by the download thread and read by handlerChild.
     */
    int progress = 0;

    /**
     * The progress bar is created before downApk starts, so the first WHAT_DOWNLOADING message
     * finds it already set.
     */
    protected void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("正在更新...");
        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.downloaddialog, null);
        progressBar = (ProgressBar) v.findViewById(R.id.updateProgress);
        progressBar.setProgress(0);
        builder.setView(v);

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelUpdate = true;
            }
        });
        downLoadDialog = builder.create();
        downLoadDialog.show();
        downApk();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object.
     * Construct it on the main thread so the dialogs and toasts run there.
     */
    Handler handlerChild = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_HAVE_NEW_VERSION) {
                initDialog();
            } else if (msg.what == WHAT_DOWNLOADING) {
                progressBar.setProgress(progress);
            } else if (msg.what == WHAT_DOWN_COMPLETE) {
                // The dialog is dismissed before installAPK, which ends the process.
                downLoadDialog.dismiss();
                installAPK();
            } else if (msg.what == WHAT_NO_NEW_VERSION) {
                Toast.makeText(context, "已经是最新版本: " + AppUtil.getAppVersionName(context), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void installAPK() {
        File apkfile = new File(APP_LOCAL_PATH);
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        context.startActivity(i);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
