/*
 * Tests PayActivity against GameSdkServer with a new SdkHost for each test. Setup adds player01
 * with 400 fen, starts the example and logs in through the login dialog, and teardown stops the
 * host. One test traces the balance and use-balance amounts into the cashier's address and an
 * Alipay order. The other checks the messages shown when the server does not know the session or
 * no session is saved.
 */
package com.belnedor.sdk;

import static com.game.ysgj3.start.SdkHost.await;
import static com.game.ysgj3.start.SdkHost.cashier;
import static com.game.ysgj3.start.SdkHost.dialog;
import static com.game.ysgj3.start.SdkHost.next;
import static com.game.ysgj3.start.SdkHost.tap;
import static com.game.ysgj3.start.SdkHost.tapLink;
import static com.game.ysgj3.start.SdkHost.toast;
import static com.game.ysgj3.start.SdkHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.data.UserDataStore;
import com.game.ysgj3.start.SdkExample;
import com.game.ysgj3.start.SdkHost;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PayActivity, opened by the SDK example's GMcenter.pay(context, rmb, name): balance, use-balance, its cashier, back. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    private SdkHost host;
    private SdkExample example;

    @Before
    public void startServer() throws Exception {
        host = new SdkHost();
        // 400 fen is the 4.0元 that the pay screen is expected to show.
        host.server.add("player01", "secret1").balance = 400;
        example = host.example();
        await("init", () -> !example.heard.isEmpty());
        DialogFragment login = dialog(next(example));
        type(login, "et_account", "player01");
        type(login, "et_password", "secret1");
        tap(login, "btn_login");
        await("login", () -> example.heard.contains("loginSuccessed 1 player01"));
    }

    @After
    public void stopServer() {
        host.stop();
    }

    private Activity payScreen() {
        example.rechargeButton.performClick();
        return next(example);
    }

    private TextView view(Activity screen, String id) {
        return (TextView) screen.findViewById(ResourceUtil.getId(screen, id));
    }

    @Test
    public void balanceUseBalanceAndTheCashiersAlipayOrderThenBack() throws Exception {
        Activity screen = payScreen();
        await("the balance", () -> view(screen, "game_sdk_tv_yue").length() > 0);
        assertEquals("4.0元", view(screen, "game_sdk_tv_yue").getText().toString());
        // Use-balance starts ticked: 30元 minus the 4元 balance gives 26.00元. Unticking shows the
        // full 30.0元, and ticking again returns to 26.00元.
        assertEquals("26.00元", view(screen, "game_sdk_tv_paymoney").getText().toString());
        view(screen, "game_sdk_tv_useyue").performClick();
        assertEquals("30.0元", view(screen, "game_sdk_tv_paymoney").getText().toString());
        view(screen, "game_sdk_tv_useyue").performClick();
        assertEquals("26.00元", view(screen, "game_sdk_tv_paymoney").getText().toString());

        view(screen, "game_sdk_btn_pay").performClick();
        WebView web = cashier(dialog(screen));
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // The cashier's address carries the final state: usebalance=1 because the box is ticked
        // again, and money is the full 30.0, not the 26 due.
        assertEquals("1", page.getQueryParameter("usebalance"));
        assertEquals("30.0", page.getQueryParameter("money"));
        tapLink(web, "quickpay_alipay");
        // The Alipay answer on this screen is the payerr toast, yet the order request is still
        // expected to have reached the server.
        await("Alipay's answer", () -> ResourceUtil.getString(screen, "game_sdk_win_tool_payerr").equals(toast()));
        assertTrue(host.server.actions.contains("order"));

        tap(dialog(screen), "iv_dismiss");
        view(screen, "game_sdk_btn_back").performClick();
        assertTrue(example.heard.contains("payGoBack"));
        // Back reports payGoBack to the example and finishes the pay screen.
        assertTrue(screen.isFinishing());
        // the Alipay order's notify address names the action the gateway's notification asks for
        String order = ((PayActivity) screen).getOrderInfo("300元宝", "PRODUCT INFO", "30.0", "SY100000");
        // The address between notify_url=" and the next quote is parsed, and its ac parameter must
        // be notify.
        assertEquals("notify", Uri.parse(order.split("notify_url=\"")[1].split("\"")[0]).getQueryParameter("ac"));
    }

    @Test
    public void aSessionTheServerDoesNotKnowOrNoneAtAllIsTold() {
        // Clearing only the server's sessions keeps the SDK's saved session id, so the screen
        // still asks for the balance and gets an error.
        host.server.sessions.clear();
        payScreen();
        await("the balance error", () -> ResourceUtil.getString(example, "game_sdk_win_tool_query_balance_error").equals(toast()));

        // With no saved session id the screen shows the no-login hint without asking the server,
        // so getyue is counted only once, from the first open.
        UserDataStore.clearSessionId(example);
        payScreen();
        assertEquals(ResourceUtil.getString(example, "game_sdk_hint_no_login"), toast());
        assertEquals(1, Collections.frequency(host.server.actions, "getyue"));
    }
}
