/*
 * Decides at startup whether to launch the game or download an update. visitVersion reads the
 * installed version code, the version name and the channel meta-data. It then either shows a retry
 * dialog when no version code was found, or asks the update server through updateVersionCode. That
 * method parses the JSON reply into VersionCodeBean, compares the server's version code with the
 * installed one and picks one UpdateCallback branch. The branches open LoadingActivity with the
 * download URL and version names, start UnityPlayerActivity, or show a retry dialog whose retry
 * button repeats the request.
 */
package com.lanberix.wanguodefenzheng.tv;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.google.gson.Gson;

import utils.OkhttpManager;

public class MainActivity extends Activity {

    /**
     * Default channel; getVersionInfo replaces it with the "channel" meta-data value, which is
     * null when that key is absent.
     */
    private String CURR_CHANNEL = "LanbeRix";
    private String QQ = "123456789";

    /**
     * Stays 0 when the package lookup fails, which visitVersion treats as a version error.
     */
    private int _versionCode = 0;
    private String _versionCodeStr = "";
    private String _versionName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Log.w("ITP", "-----------MainActivity onCreate() start m1.0");
        visitVersion ();
    }

    private void startUnityGame() {
        Log.w("ITP", "startUnityGame()");
        Intent intent = new Intent(this,UnityPlayerActivity.class);
        startActivity(intent);
        finish();
    }

    private void visitVersion () {
        Log.w("ITP", "visitVersion()");

        getVersionInfo();

        Log.w("ITP", "visitVersion() CURRCHANNEL: " + CURR_CHANNEL);

        // A code of 0 or less means there is no usable installed version, so no request is sent
        // and the user can only retry the lookup or quit.
        if(_versionCode <= 0) {
            showVersionError();
        } else{
            getUpdateInfo();
        }
    }

    private void getUpdateInfo() {
        Log.w("ITP", "getUpdateInfo()");
        String url = "http://update.example/update/get/?channel=" + CURR_CHANNEL + "&versioncode=" + _versionCode + "&versionname=" + _versionName;
        updateVersionCode(MainActivity.this, new UpdateCallback() {

            @Override
            public void newUpdate(VersionCodeBean versionCodeBean) {
                Log.w("ITP", "newUpdate() 需要更新");
                // Even on the update path the server can report "fail"; its content text then
                // becomes the dialog message and no download starts.
                if(versionCodeBean.getResult().equals("fail")) {
                    showNetError (versionCodeBean.getContent());
                } else if (versionCodeBean.getUrl().equals("")) {
                    showNetError ("更新地址获取失败。您可前往应用商店手动更新。");
                }  else {
                    // These extras are the ones LoadingActivity reads in onCreate: the old name
                    // comes from the package and the new one from the server reply.
                    Intent intent = new Intent(MainActivity.this,LoadingActivity.class);
                    intent.putExtra("url",versionCodeBean.getUrl());
                    intent.putExtra("preVersionName",_versionName);
                    intent.putExtra("currVersionName",versionCodeBean.getVersionName());
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void dontUpdate(VersionCodeBean versionCodeBean) {
                Log.w("ITP", "dontUpdate() 不需要更新");
                if(versionCodeBean.getResult().equals("fail")) {
                    showNetError (versionCodeBean.getContent());
                } else{
                    startUnityGame();
                }
            }

            @Override
            public void failUpdate() {
                Log.w("ITP", "failUpdate() 失败");
                // Null selects the generic network-error message in showNetError.
                showNetError (null);
            }


        }, url);
    }


    private void getVersionInfo () {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            _versionCode = packageInfo.versionCode;
            _versionCodeStr = "" + packageInfo.versionCode;
            _versionName = packageInfo.versionName;
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            CURR_CHANNEL = appInfo.metaData.getString("channel");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showVersionError (){
        final AlertDialog.Builder builderV = new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert);
        builderV.setTitle("提示");
        builderV.setMessage("获得本地版本信息出错，请您重试。如有问题，请您联系客服QQ:" + QQ + "。");

        builderV.setCancelable(false);
        builderV.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Retry repeats the whole check and re-reads the package info before any request.
                visitVersion();
            }
        });
        builderV.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.w("ITP","infoToPersonUpdate() 退出");
                dialog.dismiss();
                finish();
            }
        });

        // Posted through runOnUiThread so the dialog is created on the UI thread, whichever thread
        // calls this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.w("ITP","showNetError() run() start");
                builderV.create().show();
                Log.w("ITP","showNetError() run() show end");
            }
        });
    }

    private void showNetError (String alertMsg){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle("提示");
        if (alertMsg == null) {
            builder.setMessage("网络出错，请您检查网络并重试。如有问题，请您联系客服QQ:" + QQ + "。");
        }else {
            builder.setMessage(alertMsg + " 如有问题，请您联系客服QQ:" + QQ + "。");
        }

        builder.setCancelable(false);
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Retry repeats only the server request and reuses the version fields already
                // read.
                getUpdateInfo();
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.w("ITP","infoToPersonUpdate() 退出");
                dialog.dismiss();
                finish();
            }
        });

        // Uses the same UI-thread posting as showVersionError, so the dialog shows whichever
        // thread the update callbacks run on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.w("ITP","showNetError() run() start");
                builder.create().show();
                Log.w("ITP","showNetError() run() show end");
            }
        });
    }

    /**
     * The three outcomes of the version check: an update is needed, no update is needed or the
     * server reported failure, or there is no usable reply.
     */
    public interface UpdateCallback {
        void newUpdate(VersionCodeBean versionCodeBean);

        void dontUpdate(VersionCodeBean versionCodeBean);

        void failUpdate();
    }


    public void updateVersionCode(Context context, final UpdateCallback updateCallback, String url) {
        // Snapshot of the installed code, held in a final local so the anonymous callback can
        // compare against it.
        final int preVersionCode = _versionCode;

        OkhttpManager.getInstance().doGet(url, new OkhttpManager.OKHttpCallBack() {
            @Override
            public void onSucess(String infoString) {
                Log.w("ITP", "updateVersionCode() onSucess() infoString: " + infoString);
                Gson gson = new Gson();
                VersionCodeBean versionCodeBean = null;
                Log.w("ITP", "onSucess() json ");
                int currVersionCode;
                try {
                    versionCodeBean = gson.fromJson(infoString,VersionCodeBean.class);
                    Log.w("ITP", "onSucess() versionCodeBean: " + versionCodeBean);
                    // Integer.parseInt throws NumberFormatException when versionCode is missing or
                    // not a number, and the catch below routes that case.
                    currVersionCode = Integer.parseInt(versionCodeBean.getVersionCode());
                } catch (RuntimeException e) {
                    //回答不是 JSON 或没有 versionCode：fail 时仍显示服务器的说明，否则按网络出错
                    if (versionCodeBean != null && "fail".equals(versionCodeBean.getResult())) {
                        updateCallback.dontUpdate(versionCodeBean);
                    } else {
                        updateCallback.failUpdate();
                    }
                    return;
                }

                // A "need" result forces an update whatever the codes say. Otherwise the server
                // code decides: with installed code 5, a server code of 7 updates, while 5 or 3 do
                // not.
                if (versionCodeBean.getResult().equals("need")) {
                    updateCallback.newUpdate(versionCodeBean);
                } else if (currVersionCode == preVersionCode) {
                    Log.w("ITP", "onSucess() 不需要更新 preVersionCode: " + preVersionCode);
                    Log.w("ITP", "onSucess() 不需要更新 currVersionCode: " + currVersionCode);
                    updateCallback.dontUpdate(versionCodeBean);
                } else if(currVersionCode > preVersionCode) {
                    Log.w("ITP", "onSucess() 需要更新 preVersionCode: " + preVersionCode);
                    Log.w("ITP", "onSucess() 需要更新 currVersionCode: " + currVersionCode);
                    updateCallback.newUpdate(versionCodeBean);
                } else{
                    Log.w("ITP", "onSucess() else preVersionCode: " + preVersionCode);
                    Log.w("ITP", "onSucess() else currVersionCode(): " + currVersionCode);
                    updateCallback.dontUpdate(versionCodeBean);
                }
            }

            @Override
            public void onFail(int code, String error) {
                // Any transport failure ends in the generic network-error dialog, whatever its
                // code or error text.
                updateCallback.failUpdate();
            }
        });
    }
}
