/*
 * Runs the SDK's update flow through SdkHost and its server: the example activity's startup check
 * offers a release, taking the offer downloads it into the public download folder, and an install
 * intent follows. The server's release fields (version, name, file, whether its length is sent)
 * set up each scenario, and its recorded actions show how the file was fetched. Dialogs are read
 * through ShadowDialog and toasts through SdkHost.toast, each waited for with SdkHost.await.
 */
package com.belnedor.sdk.util;

import static com.game.ysgj3.start.SdkHost.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceUtil;
import com.game.ysgj3.start.SdkExample;
import com.game.ysgj3.start.SdkHost;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The update check GMcenter.onCreate runs for the example, against the stand-in server's release. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    private SdkHost host;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        host = new SdkHost();
    }

    @After
    public void stopServer() {
        host.stop();
    }

    /**
     * Null unless the newest dialog is an AlertDialog still showing, so waiting for null means the
     * dialog has closed.
     */
    private static AlertDialog offer() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
    }

    @Test
    public void mandatoryUpdateDownloadsTheReleaseInPartsThenAsksToInstallIt() throws Exception {
        host.server.releaseVersion = 2;
        host.server.releaseName = "ysgj3_2.apk";
        File folder = new File(Environment.getExternalStorageDirectory(), "download");
        folder.mkdirs(); // the device's public download folder
        // The byte comparison at the end passes only if this old content is fully replaced, not
        // appended to or partly kept.
        Files.write(new File(folder, "ysgj3_2.apk").toPath(), new byte[20000]); // an earlier, longer download of that name
        SdkExample example = host.example();
        await("the update offer", () -> offer() != null);
        AlertDialog offer = offer();
        assertEquals(ResourceUtil.getString(app, "game_sdk_soft_update_title"), shadowOf(offer).getTitle());
        // With the negative button not visible, the offer can only be taken.
        assertNotEquals(View.VISIBLE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the click the showing dialog carries the updating title, so progress stays in a
        // dialog.
        assertEquals(ResourceUtil.getString(app, "game_sdk_soft_updating"), shadowOf(offer()).getTitle());

        Intent[] install = new Intent[1];
        // getNextStartedActivity consumes the queue, so the first ACTION_VIEW intent seen is kept
        // in install[0] across polls and other started activities are skipped.
        await("the install", () -> {
            Intent started = shadowOf(example).getNextStartedActivity();
            install[0] = started != null && Intent.ACTION_VIEW.equals(started.getAction()) ? started : install[0];
            return install[0] != null;
        });
        File apk = new File(folder, "ysgj3_2.apk");
        assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(host.server.releaseFile, Files.readAllBytes(apk.toPath()));
        // Ten recorded part requests show the release was fetched in parts rather than in one
        // response.
        assertEquals(10, host.server.actions.stream().filter(a -> a.startsWith("download bytes=")).count());
    }

    /** The update is taken, but its file can't be had: the progress dialog closes on the download error. */
    private void takeTheUpdateThatFails() {
        // The wait needs both the error toast and the progress dialog closed, so a toast with the
        // dialog still up does not count.
        offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String downError = ResourceUtil.getString(app, "game_sdk_win_tool_down_error");
        await("the download error", () -> downError.equals(SdkHost.toast()) && offer() == null);
    }

    @Test
    public void aReleaseGoneAfterTheOfferOrSentWithoutItsLengthEndsTheDownloadWithItsError() throws Exception {
        host.server.releaseVersion = 2;
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
        SdkExample example = host.example();
        await("the update offer", () -> offer() != null);
        host.server.releaseName = "ysgj3_3.apk"; // the offered link now answers 404 to each part
        takeTheUpdateThatFails();

        host.server.releaseLengthSent = false;
        // With the length withheld, a fresh UpdateChecker run with GMcenter's app and coop ids
        // produces a second offer, which must also end in the download error.
        new UpdateChecker(example).checkUpdate(GMcenter.getConfigInfo().getAppId(), GMcenter.getConfigInfo().getCoopId());
        await("the update offer", () -> offer() != null);
        takeTheUpdateThatFails();
    }

    @Test
    public void apkDownloadTellsOfItsEndOnlyForItsOwnSuccess() throws Exception {
        // Clears the static singleton so getInstance builds a downloader for this test's activity
        // instead of reusing one from an earlier test.
        Field instance = ApkDownloader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SdkExample example = host.example();
        ApkDownloader downloader = ApkDownloader.getInstance(example);
        List<String> heard = new ArrayList<>();
        downloader.setDownloadListener(new ApkDownloader.DownloadListener() {
            public void onProgress(int value) {
            }

            public void onComplete() {
                heard.add("complete");
            }
        });
        long id = downloader.download(example, "http://api.gamesdk.example/download/ysgj3.apk");
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Marks this download failed in the shadow DownloadManager before any completion broadcast
        // arrives.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        for (long done : new long[]{id + 1, id}) { // another download's end, then this one's failure
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, done));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Neither broadcast may reach onComplete, one naming another id and the other a failed
        // download, and the success toast must not appear.
        assertEquals("[]", heard.toString());
        assertNotEquals(ResourceUtil.getString(app, "game_sdk_win_tool_down_success"), SdkHost.toast());
    }

    @Test
    public void updateCheckWithoutNetworkToastsTheNetError() throws Exception {
        // Binding port 0 and closing the socket leaves a port number with no listener, so the
        // update check's proxied connection is refused.
        try (ServerSocket nobody = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(nobody.getLocalPort()));
        }
        host.example();
        String netError = ResourceUtil.getString(app, "game_sdk_win_net_error");
        await("the net-error toast", () -> netError.equals(SdkHost.toast()));
    }
}
