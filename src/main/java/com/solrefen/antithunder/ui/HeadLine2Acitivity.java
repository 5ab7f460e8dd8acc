/*
 * Shows a PDF whose address arrives in the launching intent's "news" extra. Once storage
 * permissions are granted, it derives a local path from the address's last segment. An existing
 * file is loaded at once; otherwise it is downloaded first. Both routes post to the handler, which
 * loads the file on success and, on failure, downloads again up to RETRY_COUNT times before
 * showing an error toast.
 */
package com.solrefen.antithunder.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.solrefen.antithunder.MainAppication;
import com.solrefen.antithunder.R;
import com.solrefen.antithunder.utils.DownloadUtils;
import com.solrefen.antithunder.utils.RxPermissions;

import java.io.File;

import rx.functions.Action1;

public class HeadLine2Acitivity extends Activity {

    private Context context;
    private PDFView pdfView;
    String url;
    /**
     * Counts failures over this activity's lifetime and is never reset, so the retry cap applies
     * per activity, not per download.
     */
    private int retryCount = 0;
    private final int RETRY_COUNT = 1; //pdf加载失败后重新加载次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainAppication.getInstance().addActivity(this);
        context = this;
        setContentView(R.layout.activity_web2);
        // The launching intent must carry a "news" string extra; it is kept in a field so the
        // failure path can download it again.
        url = getIntent().getExtras().getString("news");
        pdfView = (PDFView) findViewById(R.id.pdfView);
        //权限判断
        new RxPermissions(this).request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // A denial only shows an explanatory dialog; nothing is downloaded and the
                        // PDF view stays empty.
                        if (!granted) {
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                            builder1.setTitle("提示");
                            builder1.setMessage("PDF打开失败，请到设置里开启手机读取权限！");
                            builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder1.create().show();
                        } else {
                            downloadFile(url);
                        }
                    }
                });
    }

    /**
     * Bound to the thread that creates the activity, so the PDF view is touched only there,
     * whichever thread sends the message.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // msg.obj carries the local file path.
                if (msg.what == MSG_SUCCESS) {
                    String filePath = msg.obj.toString();
                    pdfView.fromFile(new File(filePath)).load();
                } else if (msg.what == MSG_FAILED) {
                    // With RETRY_COUNT 1, the first failure makes retryCount 1 and triggers a new
                    // download; a second failure makes it 2 and only shows the network toast.
                    retryCount++;
                    if (retryCount <= RETRY_COUNT) {
                        Toast.makeText(context, "PDF加载失败，为你重新加载", Toast.LENGTH_SHORT).show();
                        downloadFile(url);
                    } else {
                        Toast.makeText(context, "PDF加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Arbitrary codes; they only need to differ from each other because this handler receives just
     * these two.
     */
    private static final int MSG_SUCCESS = 888;
    private static final int MSG_FAILED = 444;

    /**
     * 下载PDF文件，已存在则直接加载
     */
    public void downloadFile(String url) {
        // Takes the text after the last slash, e.g. dir/sub/x.pdf gives x.pdf; with no slash
        // lastIndexOf returns -1 and the whole url is used.
        String pdfName = url.substring(url.lastIndexOf("/") + 1, url.length());
        String downloadPath = Environment.getExternalStorageDirectory() + DownloadUtils.getDownloadDir();
        // The existence check finds earlier downloads only if this path matches where
        // DownloadUtils saves them; a file with the same name is reused as is.
        String filePath = downloadPath + File.separator + pdfName;
        if (!new File(filePath).exists()) {
            DownloadUtils.get().download(url, DownloadUtils.getDownloadDir(), new DownloadUtils.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String filePath) {
                    Message message = new Message();
                    message.what = MSG_SUCCESS;
                    message.obj = filePath;
                    System.out.println(filePath);
                    handler.sendMessage(message);
                }

                @Override
                public void onDownloading(int progress) {

                }

                @Override
                public void onDownloadFailed() {
                    handler.sendEmptyMessage(MSG_FAILED);
                }
            });
        } else {
            // Cache hit: the same success message is posted, so loading still happens in
            // handleMessage.
            Message message = new Message();
            message.what = MSG_SUCCESS;
            message.obj = filePath;
            System.out.println(filePath);
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
