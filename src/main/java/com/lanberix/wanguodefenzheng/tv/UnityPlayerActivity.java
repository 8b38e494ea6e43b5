/*
 * Hosts the Unity player full screen and lets the game start Alipay or WeChat payments whose
 * outcome is reported back to Unity. The game calls lanbeRixALiPay or lanbeRixWXPay, which store
 * the order fields, fetch a signed order from the pay server over HTTP GET, and hand it to the
 * payment SDK. Alipay's result returns through mhandler and WeChat's through onResp. Every outcome
 * ends in successPay, failPay or cancelPay, which send a JSON string to Unity's DataBack object. A
 * 500 ms timer started in onCreate keeps reapplying system UI flags until realGameStart cancels
 * it, and the lifecycle and input overrides forward to the player.
 */
package com.lanberix.wanguodefenzheng.tv;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alipay.aliphonepay.PayResult;
import com.alipay.sdk.app.PayTask;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import utils.OkhttpManager;

public class UnityPlayerActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate and used as the whole content view; every forwarding method null-checks
     * it, so events that arrive before creation or after teardown are ignored rather than
     * crashing.
     */
    protected UnityPlayer mUnityPlayer;

    private int VIEW_SYSTEM_UI_FLAG_VISIBLE = 0;
    private int VIEW_SYSTEM_UI_FLAG_LOW_PROFILE = 1;
    private int VIEW_SYSTEM_UI_FLAG_HIDE_NAVIGATION = 2;
    private int VIEW_SYSTEM_UI_FLAG_FULLSCREEN = 4;
    private int VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE = 256;
    private int VIEW_SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = 512;
    private int VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = 1024;
    private int VIEW_SYSTEM_UI_FLAG_IMMERSIVE = 2048;
    private int VIEW_SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 4096;

    private int WINDOW_FLAG_FULLSCREEN = 1024;
    private int WINDOW_FLAG_FORCE_NOT_FULLSCREEN = 2048;
    private int WINDOW_FLAG_LAYOUT_IN_SCREEN = 256;
    private int WINDOW_FLAG_TRANSLUCENT_STATUS = 67108864;
    private int WINDOW_FLAG_TRANSLUCENT_NAVIGATION = 134217728;
    private int WINDOW_FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS = -2147483648;

    /**
     * Only written to the log in onCreate, so log output can be matched to a build.
     */
    private String _currTestVersion = "HWT1 v1.0.0";

    /**
     * Reset to false in onCreate and set to true by realGameStart.
     */
    private boolean _isGameStart = false;
    /**
     * The order fields are shared by both payment paths and overwritten on each call, so a result
     * message always carries the order id stored most recently. If a second payment starts before
     * the first reports, both results are tagged with the second id.
     */
    private String _orderId;
    private String _prjName;
    private String _title;
    private String _titleDetail;
    private String _pcode;
    private String _pid;
    private String _priceFenStr;
    private String _queryUrl;

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api = null;

    private Timer timer;
    /**
     * Message codes for mhandler: REFRESH comes from the UI timer and SDK_PAY_FLAG from the Alipay
     * worker thread. They must stay distinct because the switch in handleMessage is the only
     * router.
     */
    public final int REFRESH = 0x001;
    //支付宝支付结果
    private final int SDK_PAY_FLAG = 5;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to requestPermission.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1002;

    @SuppressLint("HandlerLeak")
    public Handler mhandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH:
                    applyUIStates();
                    break;
                //支付宝支付
                case SDK_PAY_FLAG: {
                    Log.w("ITP", "UnityPlayerActivity.java mHandler msg.what: " + msg.what);
                    // msg.obj is the map returned by PayTask.payV2 and is placed there by the
                    // worker thread in aliOrder.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" counts as success. Every other status, whatever it is,
                    // goes to failPay with a generic message, so Unity never sees the raw status.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.w("ITP", "PayDemoActivity.java 支付成功。 payResult: " + payResult);
                        successPay();
                    } else {
                        Log.w("ITP", "PayDemoActivity.java 支付失败。 payResult: " + payResult);
                        failPay("订单支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle icicle) {
        Log.w("ITP", "-----------onCreate() start t1.13 v1.0.0");
        // requestWindowFeature has to run before any content is set, which is why it precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Log.w("ITP", "onCreate() start ");

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        Log.w("ITP", "_currTestVersion: " + _currTestVersion);

        _isGameStart = false;
        this.mUnityPlayer = new UnityPlayer(this);
        setContentView(this.mUnityPlayer);
        // Focus on the player view lets key events reach it without a tap first.
        this.mUnityPlayer.requestFocus();
        // Must run after mUnityPlayer exists, because it attaches the listener to that view and
        // starts the refresh timer.
        addUiVisibilityChangeListener();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Log.w("ITP", "onCreate() end. ");
    }

    /**
     * Entry point for Alipay: stores the order, then aliOrder requests a signed order string.
     * priceFenStr is passed through unchanged as the pricefen query value.
     */
    public void lanbeRixALiPay(String orderId, String prjName, String title, String titleDetail, String pcode, String pid, String priceFenStr, String queryUrl) {
        _orderId = orderId;
        _prjName = prjName;
        _title = title;
        _titleDetail = titleDetail;
        _pcode = pcode;
        _pid = pid;
        _priceFenStr = priceFenStr;
        _queryUrl = queryUrl;

        Log.w("ITP", "调起支付宝支付订单 _orderId: " + _orderId);
        aliOrder();
    }

    public void lanbeRixWXPay(String orderId, String prjName, String title, String titleDetail, String pcode, String pid, String priceFenStr, String queryUrl) {
        _orderId = orderId;
        _prjName = prjName;
        _title = title;
        _titleDetail = titleDetail;
        _pcode = pcode;
        _pid = pid;
        _priceFenStr = priceFenStr;
        _queryUrl = queryUrl;

        // The WeChat API object is created lazily on the first WeChat payment and then reused.
        // Until then onNewIntent skips handleIntent.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            api.handleIntent(this.getIntent(), this);
        }

        Log.w("ITP", "调起微信支付订单 _orderId: " + _orderId);
        weiXinUnifiedOrder();
    }

    private void aliOrder() {
        // Values are concatenated into the query string as given, so the server sees exactly the
        // strings the game passed.
        String url = "http://pay.example/apppay/aliunifiedorder?orderid=" + _orderId +"&prjname=" + _prjName + "&pcode=" + _pcode + "&pricefen=" + _priceFenStr + "&pid=" + _pid + "&title=" + _title + "&titledetail=" + _titleDetail;

        // The permission request is fired and the order request goes out immediately after it,
        // without waiting for the user's answer.
        requestPermission();//支付宝 获取电话信息权限


        OkhttpManager.getInstance().doGet(url, new OkhttpManager.OKHttpCallBack() {
            @Override
            public void onSucess(String infoString) {
                Log.w("ITP", "UnityPlayerActivity.java  onSucess() infoString: " + infoString);
                try {
                    JSONObject json = new JSONObject(infoString);
                    if(json.has("code")) {
                        int code = json.getInt("code");
                        // Only code 0 proceeds to payment. Any other code forwards the server's
                        // msg to Unity as the failure text, and a missing msg key throws and ends
                        // in the catch with the parse-error text.
                        if (code == 0) {
                            final String orderInfo = json.getString("orderinfo");
                            Log.w("ITP", "PayDemoActivity.java showSdkVersion() orderInfo: " + orderInfo);
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(UnityPlayerActivity.this);
                                    //这里进行的是同步调用
                                    Map<String, String> result = alipay.payV2(orderInfo,true);
                                    Log.i("msp", result.toString());
                                    Log.w("ITP", "PayDemoActivity.java showSdkVersion() msp result.toString(): " + result.toString());
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mhandler.sendMessage(msg);
                                }
                            };
                            // 在子线程中调起支付
                            Log.w("ITP", "PayActivity.java  onSucess() payThread start");
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            String msg = json.getString("msg");
                            Log.w("ITP", "后台有错误。 msg: " + msg);
                            failPay(msg);
                        }

                    } else {
                        Log.w("ITP","返回错误JSON格式错误");
                        failPay("返回错误JSON格式错误");
                    }
                } catch (Exception e) {
                    Log.w("ITP", "JSON结果处理 infoString：" + infoString);
                    Log.w("ITP", "JSON结果处理 异常：" + e.getMessage());
                    failPay("订单解析有误,请您重试。");
                }
            }

            @Override
            public void onFail(int code, String error) {
                Log.w("ITP", "PayActivity.java  onFail() error: " + error);
                failPay("没有获取订单,请您重试。");
            }
        });
    }

    private void weiXinUnifiedOrder() {
        // Same query as aliOrder plus tradetype=APP, requesting a prepay order that the WeChat SDK
        // can open.
        String url = "http://pay.example/apppay/weixinunifiedorder?orderid=" + _orderId +"&prjname=" + _prjName + "&pcode=" + _pcode + "&pricefen=" + _priceFenStr + "&pid=" + _pid + "&title=" + _title + "&titledetail=" + _titleDetail + "&tradetype=APP";

        OkhttpManager.getInstance().doGet(url, new OkhttpManager.OKHttpCallBack() {
            @Override
            public void onSucess(String infoString) {
                Log.w("ITP", "UnityPlayerActivity.java  onSucess() infoString: " + infoString);
                try {
                    JSONObject json = new JSONObject(infoString);
                    if(json.has("code")) {
                        int code = json.getInt("code");
                        // alert is read before the code check, so a response without an alert key
                        // throws and ends as the generic failPay at the bottom, even when code is
                        // 0.
                        String alert = json.getString("alert");
                        // Any non-negative code is accepted, unlike the Alipay path, which
                        // requires exactly 0. For example, code 1 with all fields present still
                        // sends the request.
                        if (code >= 0) {
                            PayReq req = new PayReq();
                            req.appId = json.getString("appid");
                            req.partnerId = json.getString("partnerid");
                            req.prepayId = json.getString("prepayid");
                            req.nonceStr = json.getString("noncestr");;
                            req.timeStamp = json.getString("timestamp");;
                            req.packageValue  = json.getString("package");;
                            req.sign = json.getString("sign");;
                            req.extData = "app data";

                            api.registerApp("YOUR_WECHAT_APP_ID");
                            // sendReq only opens WeChat; the outcome arrives later in onResp,
                            // after onNewIntent passes the returning intent to api.
                            api.sendReq(req);
                            Log.w("ITP", "PayActivity.java  api.sendReq() DONE");
                            // Returning here is what keeps a successful dispatch from falling
                            // through to the failPay below. Every other route, whether a negative
                            // code, a missing code key or an exception, ends there.
                            return;
                        } else {
                            Log.w("ITP", "返回错误 alert: " + alert);
                        }
                    } else {
                        Log.w("ITP","返回错误 code key not exist");
                    }
                } catch (Exception e) {
                    Log.w("ITP", "JSON结果处理 infoString：" + infoString);
                    Log.w("ITP", "JSON结果处理 异常：" + e.getMessage());
                }
                failPay("订单获取错误");
            }

            @Override
            public void onFail(int code, String error) {
                Log.w("ITP", "PayActivity.java  onFail() error: " + error);
                failPay("订单调取失败");
            }
        });
    }

    private void requestPermission() {
        // The dialog appears only if either permission is missing, and both are requested together
        // even when one is already granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            /*
             * 第二个参数是一个字符串数组，里面是你需要申请的权限 可以设置申请多个权限
             * 最后一个参数是标志你这次申请的权限，是一个请求码，可以根据自己的需求写
             */
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_CODE);
        } else {
            Log.w("ITP","支付宝 SDK 已有所需的权限");
        }
    }

    /**
     * Static so it only needs a Context. LENGTH_LONG gives the permission warnings time to be
     * read.
     */
    private static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                // An empty result array means the dialog was dismissed without a choice. Otherwise
                // the first denied entry shows one toast and stops the loop. Neither case cancels
                // the payment already in progress.
                if (grantResults.length == 0) {
                    showToast(this, "您取消了授权，需要授权才能支付");
                } else {
                    for (int i : grantResults) {
                        if (i == PackageManager.PERMISSION_DENIED) {
                            showToast(this, "您取消了部分授权，需要授权才能支付");
                            break;
                        }
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void cancelPay() {
        // Used only by onResp, so a CANCEL status reaches Unity only for WeChat payments; Alipay
        // non-success is always reported as FAIL.
        UnityPlayer.UnitySendMessage("DataBack","payLanbeRixBack",turnToPayCancelStr("支付取消",_orderId));
    }

    private void failPay(String msg) {
        UnityPlayer.UnitySendMessage("DataBack","payLanbeRixBack",turnToPayFailStr(msg,_orderId));
    }

    private void successPay() {
        UnityPlayer.UnitySendMessage("DataBack","payLanbeRixBack",turnToPaySuccessStr(_orderId));
    }

    /**
     * Builds the success payload for Unity, for example orderId "A1" gives
     * {"result":"SUCCESS","recordid":"A1"}. A JSON build error falls back to a fixed FAIL string,
     * so Unity still receives parseable JSON.
     */
    private String turnToPaySuccessStr(String recordid) {
        JSONObject json=new JSONObject();
        try{
            json.put("result","SUCCESS");
            json.put("recordid",recordid);

            Log.w("ITP","toPaySuccessStr() result: " + json.toString());
            return json.toString();
        }catch(JSONException e){
            e.printStackTrace();
        }
        return "{\"result\":\"FAIL\",\"msg\":\"json build error.\"}";
    }

    /**
     * Empty strings leave their keys out. For example, msg "订单获取错误" and recordid "" give
     * {"result":"FAIL","msg":"订单获取错误"}, while a non-empty recordid adds "recordid".
     */
    private String turnToPayFailStr(String msg, String recordid) {
        JSONObject json=new JSONObject();
        try{
            json.put("result","FAIL");
            if(!msg.equals("")) {
                json.put("msg", msg);
            }
            if(!recordid.equals("")) {
                json.put("recordid", recordid);
            }
            Log.w("ITP","toPayFailStr() result: " + json.toString());
            return json.toString();
        }catch(JSONException e){
            e.printStackTrace();
        }
        return "{\"result\":\"FAIL\",\"msg\":\"json build error.\"}";
    }

    /**
     * Same shape as the fail payload but with result CANCEL, and its fallback string also says
     * CANCEL so Unity can still tell the outcome apart.
     */
    private String turnToPayCancelStr(String msg, String recordid) {
        JSONObject json=new JSONObject();
        try{
            json.put("result","CANCEL");
            if(!msg.equals("")) {
                json.put("msg", msg);
            }
            if(!recordid.equals("")) {
                json.put("recordid", recordid);
            }
            Log.w("ITP","toPayCancelStr() result: " + json.toString());
            return json.toString();
        }catch(JSONException e){
            e.printStackTrace();
        }
        return "{\"result\":\"CANCEL\",\"msg\":\"json build error.\"}";
    }

    /**
     * Stops the UI refresh timer. cancel ends future ticks, purge drops the cancelled task, and
     * nulling the field makes a repeat call a no-op.
     */
    public void realGameStart() {
        _isGameStart = true;

        Log.w("ITP","realGameStart()");
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        Log.w("ITP","realGameStart() TimerCancel");
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.w("ITP","WXPayEntryActivity onResp() onPayFinish, errCode = " + resp.errCode);
        // Success requires both a pay-type response and ERR_OK. Every other combination, such as a
        // user cancel, an SDK error or a non-pay response, is reported as CANCEL rather than FAIL.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Log.w("ITP","-----------支付成功。 resp.errCode： " + resp.errCode);
            successPay();
        } else {
            cancelPay();
        }
    }

    private void addUiVisibilityChangeListener() {
        // On older API levels neither the listener nor the timer is installed, so applyUIStates
        // never runs there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mUnityPlayer.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    applyUIStates();
                }
            });

            // Ticks every 500 ms after a 500 ms delay on the Timer's own thread and only posts
            // REFRESH to mhandler, because the window must be touched on the main thread. It keeps
            // running until realGameStart cancels it.
            this.timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = REFRESH;
                    mhandler.sendMessage(message);
                }
            };
            this.timer.schedule(task, 500, 500);
        }
    }

    /**
     * On KitKat and above it returns a combined mask; below that, only the low-profile flag.
     */
    private static int getLowProfileFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return 5894;
        }
        return View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    /**
     * Reads the decor view's current flags, clears every bit in getLowProfileFlag's mask and
     * writes the rest back, leaving any other flags untouched. It runs both on visibility changes
     * and on each timer tick.
     */
    private void applyUIStates() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
            uiOptions &= ~getLowProfileFlag();
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }


    // Quit Unity
    @Override
    protected void onDestroy ()
    {
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.quit();
        }

        super.onDestroy();
    }

    // Pause Unity
    @Override
    protected void onPause() {
        super.onPause();
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.pause();
        }
    }

    // Resume Unity
    @Override
    protected void onResume()
    {
        super.onResume();
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.resume();
        }
    }

    // Low Memory Unity
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.lowMemory();
        }
    }

    // Trim Memory Unity
    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the running-critical level reaches the player. Lower trim levels stop at super.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            if (this.mUnityPlayer != null) {
                this.mUnityPlayer.lowMemory();
            }
        }
    }

    // Forward configuration changes to Unity.
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.configurationChanged(newConfig);
        }
    }

    // Notify Unity of the focus change.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.windowFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events go straight to the player. Down and up events go through
        // super, which routes them to onKeyDown and onKeyUp, and those inject them.
        if (this.mUnityPlayer == null || event.getAction() != KeyEvent.ACTION_MULTIPLE) {
            return super.dispatchKeyEvent(event);
        }
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With no player the key is reported as unhandled (false), so the platform's default
        // handling is skipped by nothing here.
        return this.mUnityPlayer != null ? this.mUnityPlayer.injectEvent(event) : false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.mUnityPlayer != null ? this.mUnityPlayer.injectEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.mUnityPlayer != null ? this.mUnityPlayer.injectEvent(event) : false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent keeps getIntent current, which lanbeRixWXPay passes to
        // handleIntent when it first creates api.
        setIntent(intent);
        // api is only created once a WeChat payment has been started
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return this.mUnityPlayer != null ? this.mUnityPlayer.injectEvent(event) : false;
    }
}
