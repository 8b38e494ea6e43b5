/*
 * Tests LoadingActivity under Robolectric against a local GameServer, whose proxy settings send
 * the update.example urls to it. download builds the activity with MainActivity's extras, checks
 * that storage is asked for and that nothing is written before the answer, answers and waits until
 * the activity finishes. Each test must set server first, since stopServer stops it after every
 * test.
 */
package com.lanberix.wanguodefenzheng.tv;

import static host.TvStart.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import host.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    private GameServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Both storage permissions, in the order the activity requests them and the test answers them.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Starts the download of url on a first run, where the user is asked for storage, and answers with result. */
    private static LoadingActivity download(String url, int result) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
                .putExtra("url", url).putExtra("preVersionName", "1.0.0").putExtra("currVersionName", "2.0.0");
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        assertArrayEquals(STORAGE, shadowOf(loading).getLastRequestedPermission().requestedPermissions);
        // Gives a download that started too early 300 ms to create the file, so the check below
        // would catch it.
        Thread.sleep(300);
        assertFalse("downloaded before the user answered", new File(Environment.getExternalStorageDirectory(), "apkDownLoad.apk").exists());
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting in Robolectric as well keeps a later permission check by the activity in
            // line with the granted result passed below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        loading.onRequestPermissionsResult(1, STORAGE, new int[] {result, result});
        waitFor(loading::isFinishing);
        return loading;
    }

    @Test
    public void downloadsTheApkAndHandsItToTheInstaller() throws Exception {
        byte[] apk = new byte[5000];
        // A fixed seed gives the same 5000 bytes on every run.
        new Random(1).nextBytes(apk);
        server = new GameServer("LanbeRix", 2, apk);
        LoadingActivity loading = download("http://update.example/apk/2.apk", PackageManager.PERMISSION_GRANTED);

        assertEquals("版本更新中,v1.0.0->v2.0.0,请您不要断开网络.(100%)",
                ((TextView) loading.findViewById(R.id.introtext)).getText().toString());
        // 5000 bytes show as 4KB of 4KB: 5000 / 1024 is 4.88, so the size is cut to whole
        // kilobytes, not rounded.
        assertEquals("4KB/4KB", ((TextView) loading.findViewById(R.id.progresstext)).getText().toString());
        assertEquals(1f, loading.findViewById(R.id.bar).getScaleX(), 0f);
        File file = new File(Environment.getExternalStorageDirectory(), "apkDownLoad.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Intent install = shadowOf(loading).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The installer gets the file as a content uri of the app's FileProvider, which is why
        // read permission on the uri must be granted below.
        assertEquals("content://com.lanberix.wanguodefenzheng.tv.fileprovider/external/apkDownLoad.apk",
                install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNotEquals(0, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void aFailedDownloadSaysSoAndCloses() throws Exception {
        server = new GameServer("LanbeRix", 2, new byte[10]);
        // The server offers version 2, so /apk/3.apk gets a 404, and storage is refused as well.
        LoadingActivity loading = download("http://update.example/apk/3.apk", PackageManager.PERMISSION_DENIED);

        assertEquals("更新失败！", ShadowToast.getTextOfLatestToast());
        shadowOf(loading).getNextStartedActivity(); // the permission request
        // Nothing after the permission request was started, so no installer opened.
        assertNull(shadowOf(loading).getNextStartedActivity());
    }
}
