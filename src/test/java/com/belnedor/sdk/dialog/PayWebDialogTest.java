/*
 * Takes GMcenter.pay from the example's pay button to the web cashier and follows what each link
 * in it does. pay() adds player01 with a balance, starts the example, logs in on the login screen,
 * presses pay and returns the cashier's WebView. Tests then read the cashier URL, tap links in the
 * page through tapLink, and check the heard lines, the account's balance on the server, and the
 * pay activities started along the way. Failed payments are awaited by counting equal heard lines,
 * so a second failure for the same order is told apart from the first.
 */
package com.belnedor.sdk.dialog;

import static com.game.ysgj3.start.SdkHost.await;
import static com.game.ysgj3.start.SdkHost.cashier;
import static com.game.ysgj3.start.SdkHost.dialog;
import static com.game.ysgj3.start.SdkHost.next;
import static com.game.ysgj3.start.SdkHost.tap;
import static com.game.ysgj3.start.SdkHost.tapLink;
import static com.game.ysgj3.start.SdkHost.toast;
import static com.game.ysgj3.start.SdkHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.belnedor.sdk.HeePayActivity;
import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.data.UserDataStore;
import com.game.ysgj3.start.SdkExample;
import com.game.ysgj3.start.SdkHost;
import com.heepay.plugin.api.HeepayPlugin;
import com.quararex.youni.sdk.PayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** GMcenter.pay through the SDK example: the web cashier (PayWebDialog), its links and channels. */
@RunWith(RobolectricTestRunner.class)
public class PayWebDialogTest {
    private SdkHost host;
    private SdkExample example;

    @Before
    public void startServer() throws Exception {
        host = new SdkHost();
    }

    @After
    public void stopServer() {
        host.stop();
    }

    /** The player logs in to player01 on the login screen; a little later the game may ask to pay. */
    private void logIn(Activity loginScreen) {
        // Runs only after init has opened the login screen; the wait at the end lets the game's
        // next call, such as pay, follow the login.
        DialogFragment login = dialog(loginScreen);
        type(login, "et_account", "player01");
        type(login, "et_password", "secret1");
        tap(login, "btn_login");
        await("login", () -> example.heard.contains("loginSuccessed 1 player01"));
        SdkHost.waitAfterCheckLogin();
    }

    /** The example started, logged in to player01 (balance in fen); its pay button's cashier. */
    private WebView pay(int balance) {
        // add returns the server's account, whose balance is set before the example starts.
        host.server.add("player01", "secret1").balance = balance;
        example = host.example();
        await("init", () -> !example.heard.isEmpty());
        logIn(next(example));
        example.payButton.performClick();
        // cashier() takes the WebView from the dialog the pay button opened.
        return cashier(dialog(example));
    }

    private void awaitHeard(String heard, int times) {
        // Waits for the exact line to have been heard exactly this many times, so a second failure
        // for the same order needs a second entry.
        await(heard, () -> example.heard.stream().filter(heard::equals).count() == times);
    }

    @Test
    public void payAsksForTheLoginFirstAndClosedPayOnlyTellsSo() {
        host.server.add("player01", "secret1");
        // closepay is 1 in app 1001's config, so the center must refuse payment once logged in.
        host.server.apps.get(1001).config.put("closepay", 1);
        example = host.example();
        await("init", () -> !example.heard.isEmpty());
        assertTrue(next(example) instanceof LoginActivity);
        SdkHost.waitAfterCheckLogin();
        // Paying before the login opens another login screen and no dialog on the example.
        example.payButton.performClick();
        Activity login = next(example);
        assertTrue(login instanceof LoginActivity);
        assertNull(dialog(example));

        logIn(login);
        example.payButton.performClick();
        // Once logged in, pay only shows the closepay toast; no dialog opens and no "pay" action
        // reaches the server.
        assertEquals(ResourceUtil.getString(example, "game_sdk_win_account_closepay"), toast());
        assertNull(dialog(example));
        assertFalse(host.server.actions.contains("pay"));
    }

    @Test
    public void cashierCarriesThePayValuesAndItsBalancePaymentReportsPaid() throws Exception {
        WebView web = pay(1000);
        // The cashier is a page on api.gamesdk.example whose query carries the order, the app id
        // 1001, coopid 1 and the login's session id.
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("api.gamesdk.example", page.getHost());
        String[] expected = {"ac", "pay", "usebalance", "1", "money", "6.0", "productname", "60元宝", "cporderid", "cp1",
                "callbackurl", "http://game.example/paid", "userdata", "r1001", "appid", "1001", "coopid", "1",
                "sessionid", UserDataStore.getSessionId(example)};
        for (int i = 0; i < expected.length; i += 2) {
            // The parameter name is the failure message, so a mismatch names the parameter that
            // differs.
            assertEquals(expected[i], expected[i + 1], page.getQueryParameter(expected[i]));
        }
        // Taps the balance-pay link and then the callback link naming order cp1; the order is
        // reported paid and the payGoBack callback follows.
        tapLink(web, "ac=balancepay");
        tapLink(web, "zfb_callback-cporderid-cp1&");
        assertTrue(example.heard.contains("paySuccessed 1 cp1"));
        assertTrue(example.heard.contains("payGoBack"));
        // The 600 taken off 1000 matches money 6.0 in the cashier URL, counted in hundredths.
        assertEquals(400, host.server.accounts.get("player01").balance);
    }

    @Test
    public void alipayAndHeepayLinksAnswerUnpaid() throws Exception {
        WebView web = pay(0);
        // The quickpay_alipay link reports order cp1 unpaid once.
        tapLink(web, "quickpay_alipay");
        awaitHeard("paySuccessed -1 cp1", 1);

        // The quickpay_heepaywx link starts HeePayActivity with five of the link's query values
        // copied into the intent extras.
        Uri link = Uri.parse(tapLink(web, "quickpay_heepaywx"));
        Activity heePay = next(example);
        for (String name : new String[]{"token_id", "agent_id", "billno", "paytype", "cporderid"}) {
            assertEquals(link.getQueryParameter(name), heePay.getIntent().getStringExtra(name));
        }
        ShadowActivity.IntentForResult plugin = shadowOf(heePay).getNextStartedActivityForResult();
        // The plugin's activity is built from the intent HeePayActivity started for a result, and
        // its result code and data are handed back.
        Activity pluginPay = Robolectric.buildActivity(HeepayPlugin.PayActivity.class, plugin.intent).create().get();
        shadowOf(heePay).receiveResult(plugin.intent, shadowOf(pluginPay).getResultCode(), shadowOf(pluginPay).getResultIntent());
        // That answer is a second unpaid report for cp1, and HeePayActivity finishes.
        awaitHeard("paySuccessed -1 cp1", 2);
        assertTrue(heePay.isFinishing());

        Activity badToken = Robolectric.buildActivity(HeePayActivity.class,
                new Intent(example, HeePayActivity.class).putExtra("token_id", "x1").putExtra("cporderid", "cp9")).create().get();
        assertTrue(example.heard.contains("paySuccessed -1 cp9")); // the failed order, by its id
        assertTrue(badToken.isFinishing());
    }

    @Test
    public void zaltedexLinkPaysThroughTheWalletWhoseAnswerIsUnpaid() throws Exception {
        PackageInfo wallet = new PackageInfo();
        // The wallet package is installed with the package name and version host.standIn expects.
        wallet.packageName = host.standIn.walletPackage;
        wallet.versionCode = host.standIn.walletVersion;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);
        ComponentName service = new ComponentName("com.quararex.youni.wallet", "com.quararex.youni.sdk.PayService");
        // bindService for the wallet's PayService component now reaches the binder of a PayService
        // built in the test.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(service), service,
                Robolectric.buildService(PayService.class).create().get().onBind(null));
        WebView web = pay(0);
        tapLink(web, "quickpay_zaltedex");
        awaitHeard("paySuccessed -1 cp1", 1);
        // After the wallet's unpaid answer the cashier dialog is still the one on screen.
        assertTrue(dialog(example) instanceof PayWebDialog);
    }
}
