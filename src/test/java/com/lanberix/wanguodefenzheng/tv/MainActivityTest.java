/*
 * Tests MainActivity's update check against a local GameServer, following either the activity it
 * starts once it finishes or the dialogs it shows on errors. answerDialog waits for each new
 * dialog, checks its title and message and presses a button, so chained calls trace retries: each
 * retry asks again and shows a fresh dialog if it fails again.
 */
package com.lanberix.wanguodefenzheng.tv;

import static host.TvStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import host.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every dialog message ends with this contact line, with or without a space before it.
     */
    private static final String QQ_LINE = "如有问题，请您联系客服QQ:123456789。";
    private GameServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String nextActivity(MainActivity main) throws InterruptedException {
        return nextIntent(main).getComponent().getClassName();
    }

    private static Intent nextIntent(MainActivity main) throws InterruptedException {
        waitFor(main::isFinishing);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Waits for a dialog other than previous, checks its message and presses one of its buttons. */
    private static Dialog answerDialog(Dialog previous, String message, int button) throws InterruptedException {
        // The latest dialog stays the previous one until MainActivity shows another, so waiting
        // for a change catches a retry's new dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void updateCheckStartsTheDownloadOrTheGame() throws Exception {
        server = new GameServer("LanbeRix", 2, new byte[10]);
        // The server offers versionCode 2 and the app has 1, so the answer is need and
        // MainActivity starts LoadingActivity with the apk url and both version names.
        Intent next = nextIntent(launch());
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://update.example/apk/2.apk", next.getStringExtra("url"));
        assertEquals("1.0.0", next.getStringExtra("preVersionName"));
        assertEquals("2.0.0", next.getStringExtra("currVersionName"));
        server.stop();

        server = new GameServer("LanbeRix", 1, new byte[10]);
        assertEquals(UnityPlayerActivity.class.getName(), nextActivity(launch()));
    }

    @Test
    public void errorsShowADialogWhoseRetryAsksAgainAndExitCloses() throws Exception {
        // The server serves only channel Other, so the app, which asks for LanbeRix, gets fail and
        // shows the server's content text; the negative button then exits.
        server = new GameServer("Other", 1, new byte[10]);
        MainActivity main = launch();
        Dialog dialog = answerDialog(null, "渠道LanbeRix暂无更新服务。 " + QQ_LINE, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());

        server.stop();
        // Version 2 is needed but the null apk gives an empty url, which the app reports as
        // failing to get the update address.
        server = new GameServer("LanbeRix", 2, null);
        main = launch();
        // Retry asks again and fails the same way, showing a second dialog.
        dialog = answerDialog(dialog, "更新地址获取失败。您可前往应用商店手动更新。 " + QQ_LINE, DialogInterface.BUTTON_POSITIVE);
        dialog = answerDialog(dialog, "更新地址获取失败。您可前往应用商店手动更新。 " + QQ_LINE, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());

        server.stop();
        main = launch();
        // With no server the request cannot connect, so each retry shows the network error again
        // until a server is back.
        dialog = answerDialog(dialog, "网络出错，请您检查网络并重试。" + QQ_LINE, DialogInterface.BUTTON_POSITIVE);
        dialog = answerDialog(dialog, "网络出错，请您检查网络并重试。" + QQ_LINE, DialogInterface.BUTTON_POSITIVE);
        server = new GameServer("LanbeRix", 1, new byte[10]);
        answerDialog(dialog, "网络出错，请您检查网络并重试。" + QQ_LINE, DialogInterface.BUTTON_POSITIVE);
        assertEquals(UnityPlayerActivity.class.getName(), nextActivity(main));
    }

    @Test
    public void aBadLocalVersionShowsTheVersionErrorWhoseRetryReadsItAgain() throws Exception {
        server = new GameServer("LanbeRix", 1, new byte[10]);
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // versionCode 0 at launch makes the app report its local version as broken; it is 1 before
        // the retry, which reads it afresh and finds the game up to date.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(packageName).versionCode = 0;
        MainActivity main = launch();
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(packageName).versionCode = 1;
        answerDialog(null, "获得本地版本信息出错，请您重试。" + QQ_LINE, DialogInterface.BUTTON_POSITIVE);
        assertEquals(UnityPlayerActivity.class.getName(), nextActivity(main));
    }
}
