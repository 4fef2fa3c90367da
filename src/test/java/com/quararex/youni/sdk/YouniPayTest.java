package com.quararex.youni.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zaltedex.smc.sdk.common.enums.TransStatus;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class YouniPayTest {

    private final List<String> answers = new ArrayList<String>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            assertEquals(7, msg.what);
            answers.add((String) msg.obj);
        }
    };
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void switchServerOutOfReachFailsTheVersionCheck() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        new YouniPay(activity).pay("{}", 7, handler);
        await(() -> !answers.isEmpty());
        assertEquals("检测版本失败", new JSONObject(answers.get(0)).getString("msg"));
    }

    @Test
    public void walletMissingShowsTheDownloadPageAndClosingItCancels() throws Exception {
        server = StandInServer.start();
        new YouniPay(activity).pay("{}", 7, handler);
        await(() -> ShadowDialog.getLatestDialog() instanceof DownloadWebPage);
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        View close = find(page, "关闭");
        WebView web = (WebView) ((ViewGroup) close.getParent()).getChildAt(1);
        assertEquals(YouniPay.guideUrl, shadowOf(web).getLastLoadedUrl());
        assertTrue(answers.isEmpty());

        close.performClick();
        await(() -> !answers.isEmpty());
        assertFalse(page.isShowing());
        assertEquals("用户已取消", new JSONObject(answers.get(0)).getString("msg"));
    }

    @Test
    public void installedWalletAnswersUnpaidThroughItsService() throws Exception {
        server = StandInServer.start();
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = server.walletPackage;
        wallet.versionCode = server.walletVersion;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.quararex.youni.wallet", "com.quararex.youni.sdk.PayService"),
                Robolectric.buildService(PayService.class).create().get().onBind(null));

        new YouniPay(activity).pay("{\"orderNo\":\"A1\"}", 7, handler);
        await(() -> !answers.isEmpty());
        TransStatus status = TransStatus.getByCode(new JSONObject(answers.get(0)).getString("transStatus"));
        assertEquals(TransStatus.FAIL, status);
        assertFalse(status.isSuccess());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void transStatusIsFoundByItsCode() {
        assertEquals(TransStatus.SUCC, TransStatus.getByCode("01"));
        assertEquals(TransStatus.RISKAUDITFAILED, TransStatus.getByCode("11"));
        assertNull(TransStatus.getByCode("12"));
        assertNull(TransStatus.getByCode(null));
    }

    /** Runs the main looper until the condition holds (the version check and the pay run on threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View find(Dialog page, String text) {
        ArrayList<View> found = new ArrayList<View>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
