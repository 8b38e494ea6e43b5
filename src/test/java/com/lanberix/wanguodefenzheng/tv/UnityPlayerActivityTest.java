/*
 * Tests UnityPlayerActivity under Robolectric by reading the lines the UnityPlayer class logs
 * under its tag for every call it receives. Payment helpers clear the log, call the activity's pay
 * method and wait for the DataBack payLanbeRixBack message, whose JSON is compared whole. The
 * static paid flags of PayTask and WXAPIFactory choose success or cancel, so tearDown resets them
 * before the next test.
 */
package com.lanberix.wanguodefenzheng.tv;

import static host.TvStart.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import host.GameServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    // first the server, whose proxy settings keep Bugly's uploads on this machine
    private final GameServer server;
    private final ActivityController<UnityPlayerActivity> controller;
    private final UnityPlayerActivity game;

    /**
     * JUnit builds a new instance for each test, so each test gets its own server and a freshly
     * set-up activity.
     */
    public UnityPlayerActivityTest() throws IOException {
        server = new GameServer("LanbeRix", 1, null);
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        game = controller.get();
    }

    @After
    public void tearDown() {
        // realGameStart stops the system UI refresh, as the first test shows, so it does not run
        // on after the test.
        game.realGameStart();
        PayTask.paid = false;
        WXAPIFactory.paid = false;
        server.stop();
    }

    /** What the player was told, each call's first word. */
    private static List<String> playerCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // Keeps the first word of each line, so "injectEvent KeyEvent{...}" counts as
            // injectEvent.
            calls.add(item.msg.split(" ")[0]);
        }
        return calls;
    }

    /** Waits for the payment's answer to the game. */
    private static String answerToGame() throws InterruptedException {
        String prefix = "UnitySendMessage DataBack payLanbeRixBack ";
        waitFor(() -> ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().anyMatch(item -> item.msg.startsWith(prefix)));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        // The answer is the newest log line; what follows the prefix is the JSON.
        return logs.get(logs.size() - 1).msg.substring(prefix.length());
    }

    private String aliPay(String orderId, String priceFen) throws InterruptedException {
        // Clears the log so the answer of an earlier payment in the same test is not taken.
        ShadowLog.clear();
        game.lanbeRixALiPay(orderId, "prj", "title", "detail", "p1", "pid", priceFen, "query");
        return answerToGame();
    }

    /** Pays by WeChat; its answer comes to the running game as the host delivers intents. */
    private String weiXinPay(String orderId, String priceFen) throws Exception {
        ShadowLog.clear();
        game.lanbeRixWXPay(orderId, "prj", "title", "detail", "p1", "pid", priceFen, "query");
        Intent[] answer = new Intent[1];
        // Stops at WeChat's answer intent or at a first player message, as when the order fails
        // and no intent is sent.
        waitFor(() -> (answer[0] = shadowOf(game).getNextStartedActivity()) != null || !playerCalls().isEmpty());
        if (answer[0] != null) {
            assertEquals(UnityPlayerActivity.class.getName(),
                    game.getPackageManager().getActivityInfo(answer[0].getComponent(), 0).targetActivity);
            controller.newIntent(answer[0]);
        }
        return answerToGame();
    }

    @Test
    public void hostsThePlayerRefreshesTheSystemUiUntilTheGameStartsAndForwardsEvents() throws Exception {
        assertSame(game.mUnityPlayer, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
        assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View decor = game.getWindow().getDecorView();
        game.mUnityPlayer.setOnSystemUiVisibilityChangeListener(null); // only the refresh timer is left
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The refresh timer alone puts the flags back to 0.
        waitFor(() -> decor.getSystemUiVisibility() == 0);
        assertEquals(0, decor.getSystemUiVisibility());
        game.realGameStart();
        waitFor(() -> true);
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Over a second later the flag is still set, so after realGameStart the refresh no longer
        // runs.
        Thread.sleep(1100);
        waitFor(() -> true);
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());

        ShadowLog.clear();
        controller.pause().resume();
        game.onLowMemory();
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        game.onConfigurationChanged(new Configuration());
        game.onWindowFocusChanged(true);
        long now = SystemClock.uptimeMillis();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        game.dispatchKeyEvent(new KeyEvent(now, "ok", 0, 0));
        game.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        game.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
        controller.destroy();
        // Twelve calls: onLowMemory and the critical trim both give lowMemory while the UI_HIDDEN
        // trim gives none, and the three key events, the touch and the hover make five injectEvent
        // calls.
        assertEquals(List.of("pause", "resume", "lowMemory", "lowMemory", "configurationChanged", "windowFocusChanged",
                "injectEvent", "injectEvent", "injectEvent", "injectEvent", "injectEvent", "quit"), playerCalls());
    }

    @Test
    public void aliPayAsksForItsPermissionsAndReportsSuccessToTheGame() throws Exception {
        PayTask.paid = true;
        // With paid set, PayTask answers 9000 and the game gets SUCCESS with the order id.
        assertEquals("{\"result\":\"SUCCESS\",\"recordid\":\"A1\"}", aliPay("A1", "600"));
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(game).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aliPayReportsEachFailureToTheGame() throws Exception {
        // Unpaid, PayTask answers 6001, reported as a failed payment; a price of 0 fen passes the
        // server's amount error through; with no server the order cannot be fetched.
        assertEquals("{\"result\":\"FAIL\",\"msg\":\"订单支付失败\",\"recordid\":\"A2\"}", aliPay("A2", "600"));
        assertEquals("{\"result\":\"FAIL\",\"msg\":\"订单金额有误\",\"recordid\":\"A3\"}", aliPay("A3", "0"));
        server.stop();
        assertEquals("{\"result\":\"FAIL\",\"msg\":\"没有获取订单,请您重试。\",\"recordid\":\"A4\"}", aliPay("A4", "600"));
    }

    @Test
    public void refusedPaymentPermissionsAreToldToTheUser() {
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1002 with one of the two denied gives the partial refusal message.
        game.onRequestPermissionsResult(1002, permissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("您取消了部分授权，需要授权才能支付", ShadowToast.getTextOfLatestToast());
        // An empty result array, as Android gives when a request is interrupted, counts as
        // refusing everything.
        game.onRequestPermissionsResult(1002, permissions, new int[0]);
        assertEquals("您取消了授权，需要授权才能支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weiXinPayReportsSuccessToTheGame() throws Exception {
        WXAPIFactory.paid = true;
        assertEquals("{\"result\":\"SUCCESS\",\"recordid\":\"W1\"}", weiXinPay("W1", "600"));
    }

    @Test
    public void weiXinPayReportsCancelAndFailuresToTheGame() throws Exception {
        // Unpaid, WeChat's answer is a user cancel, reported as CANCEL.
        assertEquals("{\"result\":\"CANCEL\",\"msg\":\"支付取消\",\"recordid\":\"W2\"}", weiXinPay("W2", "600"));
        // For a price of 0 the server's alert is 订单金额有误, yet the game gets the app's own order
        // error text.
        assertEquals("{\"result\":\"FAIL\",\"msg\":\"订单获取错误\",\"recordid\":\"W3\"}", weiXinPay("W3", "0"));
        server.stop();
        assertEquals("{\"result\":\"FAIL\",\"msg\":\"订单调取失败\",\"recordid\":\"W4\"}", weiXinPay("W4", "600"));
    }
}
