/*
 * Drives YouniPay.pay from an activity and reads each outcome from JSON strings delivered to a
 * main-looper Handler with what 7. Scenarios vary what pay meets: a refused proxy port, a server
 * with no wallet installed (a download page dialog), and an installed wallet whose binding
 * Robolectric answers with the SDK's PayService or the test's Wallet binder. Pay runs on other
 * threads, so await pumps the main looper until the expected answer appears.
 */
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
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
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
    /**
     * Every pay call passes 7, so the assertion checks the request code comes back as msg.what;
     * answers keeps results in arrival order.
     */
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
        // Tests that start no server leave it null; the proxy properties are cleared in any case
        // since they are JVM-wide.
        if (server != null) {
            server.stop();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void switchServerOutOfReachFailsTheVersionCheck() throws Exception {
        // Closed right after binding, the socket leaves a loopback port with no listener, so the
        // version check's proxied connection fails.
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
        // The web view is the close button's sibling at index 1 and must have loaded guideUrl.
        WebView web = (WebView) ((ViewGroup) close.getParent()).getChildAt(1);
        assertEquals(YouniPay.guideUrl, shadowOf(web).getLastLoadedUrl());
        // No answer is sent while the page is open; closing it produces the cancel answer.
        assertTrue(answers.isEmpty());

        close.performClick();
        await(() -> !answers.isEmpty());
        assertFalse(page.isShowing());
        assertEquals("用户已取消", new JSONObject(answers.get(0)).getString("msg"));
    }

    @Test
    public void installedWalletAnswersUnpaidThroughItsService() throws Exception {
        server = StandInServer.start();
        installWallet();
        // Binding the wallet's PayService component is answered with the SDK's own PayService
        // binder, built through Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.quararex.youni.wallet", "com.quararex.youni.sdk.PayService"),
                Robolectric.buildService(PayService.class).create().get().onBind(null));

        new YouniPay(activity).pay("{\"orderNo\":\"A1\"}", 7, handler);
        await(() -> !answers.isEmpty());
        // The answer's transStatus code is mapped back through getByCode; this service answers
        // FAIL, and no dialog appears on this path.
        TransStatus status = TransStatus.getByCode(new JSONObject(answers.get(0)).getString("transStatus"));
        assertEquals(TransStatus.FAIL, status);
        assertFalse(status.isSuccess());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachPaymentIsAnsweredByTheWalletServiceBoundForIt() throws Exception {
        server = StandInServer.start();
        installWallet();
        // as on Android: unbinding calls no onServiceDisconnected
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        YouniPay youni = new YouniPay(activity);

        // a paid order unbinds; the next payment reaches the service bound then
        payThrough(youni, new Wallet("A"));
        payThrough(youni, new Wallet("B"));
        // A's answer is index 0 and B's index 1; msg B shows the second payment reached the newly
        // bound binder rather than A.
        assertEquals("B", new JSONObject(answers.get(1)).getString("msg"));

        // the wallet ends while it pays; the next payment still goes through
        Wallet silent = new Wallet(null);
        youni.pay("{}", 7, handler);
        bind(silent);
        // Once the call has reached the wallet, every bound connection is told it disconnected, as
        // if the wallet ended mid-payment.
        await(() -> silent.paid);
        for (android.content.ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            connection.onServiceDisconnected(WALLET);
        }
        await(() -> answers.size() == 3);
        assertEquals("有你客户端已退出", new JSONObject(answers.get(2)).getString("msg"));
        payThrough(youni, new Wallet("C"));
        assertEquals("C", new JSONObject(answers.get(3)).getString("msg"));

        // a call into a wallet that has ended fails the payment, and the next one goes through
        payThrough(youni, new Wallet("dead"));
        // A DeadObjectException from registerCallback ends the payment with the same text as a
        // disconnect.
        assertEquals("有你客户端已退出", new JSONObject(answers.get(4)).getString("msg"));
        payThrough(youni, new Wallet("D"));
        assertEquals("D", new JSONObject(answers.get(5)).getString("msg"));
    }

    private void installWallet() {
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = server.walletPackage;
        wallet.versionCode = server.walletVersion;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);
    }

    /**
     * Must match the component the SDK binds; bind maps it to a given binder.
     */
    private static final ComponentName WALLET = new ComponentName("com.quararex.youni.wallet", "com.quararex.youni.sdk.PayService");

    private static void bind(IBinder wallet) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(WALLET, wallet);
    }

    /**
     * The binder is set before pay because the bind pay makes is answered with whatever was set
     * then; waiting for one more answer ties it to this payment.
     */
    private void payThrough(YouniPay youni, Wallet wallet) throws InterruptedException {
        int before = answers.size();
        bind(wallet);
        youni.pay("{}", 7, handler);
        await(() -> answers.size() > before);
    }

    /** The wallet's pay service as a test drives it: answers with its name, says nothing (null), or has ended ("dead"). */
    private static class Wallet extends IYouniPayApi.Stub {
        private final String name;
        private IBizCallback callback;
        /**
         * Set in pay and polled by await on the test thread, hence volatile.
         */
        volatile boolean paid;

        Wallet(String name) {
            this.name = name;
        }

        @Override
        public long registerCallback(IBizCallback cb) throws RemoteException {
            // A dead wallet fails at registration, before pay is reached.
            if ("dead".equals(name)) {
                throw new DeadObjectException();
            }
            callback = cb;
            return 1;
        }

        @Override
        public void unregisterCallback(long id) {
        }

        @Override
        public void pay(String json, String packageName) throws RemoteException {
            paid = true;
            if (name != null) {
                // Answers at once with transStatus 02 and the wallet's name as msg, which the
                // tests read back to tell wallets apart.
                callback.onComplete("{\"transStatus\":\"02\",\"msg\":\"" + name + "\"}");
            }
        }
    }

    @Test
    public void transStatusIsFoundByItsCode() {
        // Codes 01 and 11 map to named statuses; an unknown code such as 12, or null, gives null
        // rather than throwing.
        assertEquals(TransStatus.SUCC, TransStatus.getByCode("01"));
        assertEquals(TransStatus.RISKAUDITFAILED, TransStatus.getByCode("11"));
        assertNull(TransStatus.getByCode("12"));
        assertNull(TransStatus.getByCode(null));
    }

    /** Runs the main looper until the condition holds (the version check and the pay run on threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition, fails with "timed out" once the 10-second deadline has passed,
        // otherwise idles the main looper and sleeps 10 ms.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View find(Dialog page, String text) {
        ArrayList<View> found = new ArrayList<View>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // found.get(0) throws if no view has the text, failing the test at the lookup.
        return found.get(0);
    }
}
