/*
 * Downloads an update package from the URL passed in the launching intent, shows progress, then
 * hands the file to the system installer. onCreate reads the url and the two version names and
 * asks for storage permission. The download starts at once when write access is already granted,
 * or from onRequestPermissionsResult after the user answers. A worker thread streams the response
 * into a fixed file at the external storage root, posting view updates through runOnUiThread and
 * status codes through handler. The handler acts only on the finish and failure codes: it calls
 * installApk or closes the activity.
 */
package com.lanberix.wanguodefenzheng.tv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadingActivity extends Activity {
    /**
     * Filled from the intent extras; a missing extra leaves the field null, which the intro text
     * then prints as "null".
     */
    private String _preVersionName = "";
    private String _currVersionName = "";

    private TextView _introtext;
    private TextView _progresstext;
    private ImageView _bar;
    /**
     * Fixed prefix of the intro text; each progress update appends the percentage to it instead of
     * rebuilding it.
     */
    private String _intro;

    /**
     * Request code that onRequestPermissionsResult matches before it starts the deferred download.
     */
    private final int REQUEST_EXTERNAL_STORAGE = 1;
    private String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        Log.w("ITP","onCreate() start ");

        _introtext = findViewById(R.id.introtext);
        _progresstext = findViewById(R.id.progresstext);
        _bar = findViewById(R.id.bar);

        Intent intent = this.getIntent();
        String url = intent.getStringExtra("url");
        _preVersionName = intent.getStringExtra("preVersionName");
        _currVersionName = intent.getStringExtra("currVersionName");
        Log.w("ITP","LoadingActivity onCreate() url:" + url);

        _intro = "版本更新中,v" + _preVersionName + "->v" + _currVersionName + ",请您不要断开网络.";
        _introtext.setText(_intro + "0%");

        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A permission request is made only when write access is missing, and in that case the
        // download starts later from onRequestPermissionsResult, so exactly one of the two paths
        // starts it.
        verifyStoragePermissions(this);
        if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            downLoaderApk(url);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //用户回答存储权限后再下载，拒绝时写文件失败，提示更新失败
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            downLoaderApk(getIntent().getStringExtra("url"));
        }
    }

    private void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Runs the transfer on a new thread because network I/O is not allowed on the main thread; the
     * method returns at once, and results come back only through runOnUiThread and handler.
     */
    private void downLoaderApk(final String apkUrl) {
        Log.w("ITP","downLoaderApk() url: " + apkUrl);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                HttpURLConnection connection = null;
                // createNewFile returns false without error when the file already exists, and the
                // FileOutputStream below truncates any earlier download.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/apkDownLoad.apk");
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    URL url = new URL(apkUrl);

                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setReadTimeout(5000);
                    connection.setConnectTimeout(5000);
                    // Asking for identity encoding keeps the body uncompressed, so
                    // getContentLength reports the real byte count used for the percentage.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    //获取文件大小
                    int length = connection.getContentLength();
                    bis = new BufferedInputStream(connection.getInputStream());
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    byte[] data = new byte[1024];
                    int len;
                    //获取当前下载量
                    int total = 0;
                    // Total size in whole KB for the label; for example, 2,048,000 bytes gives
                    // 2000.
                    int lengthUI = length /1024;
                    while ((len = bis.read(data)) != -1) {
                        bos.write(data, 0, len);
                        total += len;
                        // Copied into final locals because the anonymous Runnable can capture only
                        // final variables and runs later, after total has moved on.
                        final int totalUI = total;
                        final int contentKBUI = lengthUI;
                        // Percentage of bytes received: with length 2,048,000 and total 512,000
                        // this is 25. With no length header, getContentLength gives -1, the ratio
                        // turns negative, and the clamp below makes it 0.
                        final int process = (int) (total * 1.0 / length * 1.0 * 100);
                        // Clamping to 0..100 also keeps progress values apart from the 150 and 200
                        // status codes that handleMessage acts on.
                        final int processUI = process <=0?0:(process >=100?100:process);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                _progresstext.setText(totalUI /1024 + "KB/" + contentKBUI +"KB");
                                _introtext.setText(_intro + "(" + processUI + "%)");
                                // The bar width follows the percentage through horizontal scale;
                                // for example, 25% gives scaleX 0.25.
                                float processFlo = processUI*1.0f/ 100f *1.0f;
                                _bar.setScaleX(processFlo);
                            }
                        });

                        // Progress messages carry 0..100 in arg2, and handleMessage ignores them.
                        Message msg = handler.obtainMessage();
                        msg.arg2 = processUI;
                        handler.sendMessage(msg);
                    }
                    // Buffered bytes are flushed before completion is announced, so the installer
                    // is started only after the whole body has been written out.
                    bos.flush();
                    Log.w("ITP", "downLoaderApk() 下载完成");
                    Message msg = handler.obtainMessage();
                    msg.arg2 = 200;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Any failure, such as a bad URL, a timeout or a write error, sends 150, which
                    // shows a toast and closes the activity.
                    Log.w("ITP", "---downLoaderApk() 下载失败 e.getMessage(): " + e.getMessage());
                    Message msg = handler.obtainMessage();
                    msg.arg2 = 150;
                    handler.sendMessage(msg);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // Each close is guarded because a stream is still null when the failure came
                    // before it was opened.
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * 异步显示子线程的结果
     */
    private Handler handler = new Handler() {
        // The handler is created during construction on the main thread, so this runs there and
        // can start activities and show toasts.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int result = msg.arg2;
            if (result == 200) {
                Log.w("ITP","handleMessage() 下载完成");
                installApk();
            } else if (result == 150) {
                Log.w("ITP","handleMessage() 下载失败");
                Toast.makeText(LoadingActivity.this, "更新失败！",Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    private void installApk() {
        Log.w("ITP","installApk() 开始安装。");
        // Rebuilds the same path the download wrote to; if the two differ, this check reports a
        // missing package.
        File file = new File(Environment.getExternalStorageDirectory() + "/" + "apkDownLoad.apk");
        if (!file.exists()) {
            Log.w("ITP","installApk() 安装包不存在。");
            Toast.makeText(this, "安装包不存在",Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = null;
        String fileName = file.toString();
        Log.w("ITP","-----installApk() fileName: " + fileName);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.w("ITP","installApk() 开始 Build.VERSION.SDK_INT>=24。fileName: " + fileName);
                File apkFile = new File(fileName);
                uri = FileProvider.getUriForFile(this,"com.lanberix.wanguodefenzheng.tv.fileprovider", apkFile);
                intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(new File(fileName));
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setDataAndType(uri,"application/vnd.android.package-archive");
            Log.w("ITP","installApk() 开始。");
            startActivity(intent);
            // Finishing after the hand-off removes this screen from the back stack.
            finish();
        } catch (Exception e) {
            Log.w("ITP","installApk() 覆盖安装失败。msg: " + e.getMessage());
            Toast.makeText(this, "更新失败！",Toast.LENGTH_SHORT).show();
            finish();
        }

    }
}
