package com.game.ysgj3.start;

import static com.game.ysgj3.start.SdkHost.await;
import static com.game.ysgj3.start.SdkHost.dialog;
import static com.game.ysgj3.start.SdkHost.next;
import static com.game.ysgj3.start.SdkHost.tap;
import static com.game.ysgj3.start.SdkHost.toast;
import static com.game.ysgj3.start.SdkHost.type;
import static com.game.ysgj3.start.SdkHost.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.TextView;

import com.belnedor.sdk.data.UserDataStore;
import com.belnedor.sdk.util.HttpTask;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.server.GameSdkServer;

/**
 * The game SDK's example run with the stand-in server, as a person uses it: init, the login
 * screen, register (with the quick-register offer), login, role info and bar URLs, logout, QQ
 * sign-in (the sign-in service's replies handed to the page, which the stand-in can't be). Prints
 * each screen and what the example's listeners heard. Not part of the test suite: run it with
 * `mvn -q test -Dtest=SdkLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkLauncher {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		SdkHost host = new SdkHost();
		try {
			SdkExample example = host.example();
			await("init", () -> !example.heard.isEmpty());
			say("init: " + example.heard);

			Activity login = next(example);
			DialogFragment dialog = dialog(login);
			screen("the login screen", dialog);

			tap(dialog, "tv_register_now");
			DialogFragment register = dialog(login);
			await("the quick-register offer", () -> ((TextView) view(register, "et_user_name")).length() > 0);
			screen("the register screen, filled in by quick register", register);
			tap(register, "btn_register");
			await("register", () -> example.heard.contains("registerSuccessed"));
			say("register: toast \"" + toast() + "\", heard " + example.heard);

			Activity login2 = next(example);
			DialogFragment dialog2 = dialog(login2);
			screen("the login screen after register", dialog2);
			tap(dialog2, "btn_login");
			await("login", () -> example.heard.stream().anyMatch(h -> h.startsWith("loginSuccessed")));
			say("login: toast \"" + toast() + "\", heard " + example.heard);

			GameSdkServer.Account account = host.server.accounts.get(example.center.getUsername());
			await("role info and bar URLs", () -> account != null && !account.role.isEmpty() && example.center.getBbsUrl() != null);
			say("server: role of " + account.username + " " + account.role + ", sessions " + host.server.sessions);
			say("bar URLs: " + example.center.getBbsUrl() + " | " + example.center.getMoreappUrl() + " | " + example.center.getPaylogUrl());

			pay(host, example, account);

			example.logoutButton.performClick();
			await("logout", () -> example.heard.stream().anyMatch(h -> h.startsWith("logoutSuccessed")));
			await("the server's logout", () -> host.server.sessions.isEmpty());
			say("logout: heard " + example.heard + ", server sessions " + host.server.sessions);

			// QQ sign-in: the sign-in service's replies (it is not rebuilt) handed to the page's callbacks
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			example.loginButton.performClick();
			Activity login3 = next(example);
			DialogFragment dialog3 = dialog(login3);
			say("the login screen after logout: auto-login ticked " + ticked(dialog3) + "; the person ticks it and taps QQ");
			tap(dialog3, "ll_auto_login");
			tap(dialog3, "ll_qq_login");
			DialogFragment page = dialog(login3);
			screen("the QQ sign-in page", page);
			HttpTask.ResponseCallback qq = (HttpTask.ResponseCallback) page;
			qq.onSuccess(31, "access_token=T0K3N&expires_in=7776000&refresh_token=R3FR");
			qq.onSuccess(32, "callback( {\"client_id\":\"qq1001\",\"openid\":\"0PEN1D\"} );");
			qq.onSuccess(35, "{\"ret\":0,\"nickname\":\"小企鹅\"}");
			await("QQ login", () -> example.heard.stream().anyMatch(h -> h.startsWith("loginSuccessed 1 qq_")));
			say("QQ login: toast \"" + toast() + "\", heard " + example.heard);
			say("server actions: " + host.server.actions);
			say("server accounts: " + host.server.accounts.keySet() + ", sessions " + host.server.sessions);
		} finally {
			host.stop();
		}
	}

	private static boolean ticked(DialogFragment login) {
		return UserDataStore.isAutoLogin(login.getActivity());
	}

	private static void say(String line) {
		System.out.println("== " + line);
	}

	private static void screen(String name, DialogFragment dialog) {
		say(name + " (" + dialog.getClass().getSimpleName() + ") ==");
		AppLauncher.printView(dialog.getDialog().getWindow().getDecorView(), "");
	}

	/**
	 * The pay jobs, as a person pays: the cashier (GMcenter.pay) paid from the balance the platform
	 * credited, then its channels (Alipay, Heepay, the Youni wallet, whose download page the person
	 * closes); the pay screen (GMcenter.pay(context, rmb, name)): balance, use-balance, its cashier's
	 * Alipay order, back.
	 */
	private static void pay(SdkHost host, SdkExample example, GameSdkServer.Account account) throws Exception {
		account.balance = 1000;
		say("server: the platform credits " + account.username + " 10元 (balances in fen: " + account.balance + ")");
		SdkHost.waitAfterCheckLogin();
		example.payButton.performClick();
		android.webkit.WebView web = SdkHost.cashier(dialog(example));
		say("the cashier loads " + org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
		say("its page's links: " + SdkHost.links(web));
		say("tap " + SdkHost.tapLink(web, "ac=balancepay") + "; the page's links: " + SdkHost.links(web));
		say("tap " + SdkHost.tapLink(web, "zfb_callback"));
		await("paid", () -> example.heard.contains("payGoBack"));
		say("heard " + example.heard + ", server balance " + account.balance + ", orders " + host.server.orders.keySet());

		example.payButton.performClick();
		web = SdkHost.cashier(dialog(example));
		say("the cashier again (4元 left): links " + SdkHost.links(web));
		say("tap " + SdkHost.tapLink(web, "quickpay_alipay"));
		await("Alipay's answer", () -> example.heard.contains("paySuccessed -1 cp2"));
		say("tap " + SdkHost.tapLink(web, "quickpay_heepaywx"));
		Activity heePay = next(example);
		org.robolectric.shadows.ShadowActivity.IntentForResult plugin = org.robolectric.Shadows.shadowOf(heePay).getNextStartedActivityForResult();
		Activity pluginPay = org.robolectric.Robolectric.buildActivity(com.heepay.plugin.api.HeepayPlugin.PayActivity.class, plugin.intent).create().get();
		say(heePay.getClass().getSimpleName() + " started the Heepay plugin with " + plugin.intent.getStringExtra("param"));
		org.robolectric.Shadows.shadowOf(heePay).receiveResult(plugin.intent, org.robolectric.Shadows.shadowOf(pluginPay).getResultCode(),
				org.robolectric.Shadows.shadowOf(pluginPay).getResultIntent());
		say("tap " + SdkHost.tapLink(web, "quickpay_zaltedex"));
		await("the wallet's download page", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.quararex.youni.sdk.DownloadWebPage);
		java.util.ArrayList<android.view.View> close = new java.util.ArrayList<android.view.View>();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(close, "关闭", android.view.View.FIND_VIEWS_WITH_TEXT);
		close.get(0).performClick();
		await("the wallet's answer", () -> example.heard.stream().filter(h -> h.equals("paySuccessed -1 cp2")).count() == 3);
		say("tap " + SdkHost.tapLink(web, "op=close"));
		say("heard " + example.heard);

		example.rechargeButton.performClick();
		Activity payScreen = next(example);
		TextView balance = (TextView) payScreen.findViewById(com.belnedor.sdk.center.ResourceUtil.getId(payScreen, "game_sdk_tv_yue"));
		await("the balance", () -> balance.length() > 0);
		say("the pay screen (" + payScreen.getClass().getSimpleName() + ") ==");
		AppLauncher.printView(payScreen.getWindow().getDecorView(), "");
		android.widget.CheckBox useBalance = (android.widget.CheckBox) payScreen.findViewById(com.belnedor.sdk.center.ResourceUtil.getId(payScreen, "game_sdk_tv_useyue"));
		TextView due = (TextView) payScreen.findViewById(com.belnedor.sdk.center.ResourceUtil.getId(payScreen, "game_sdk_tv_paymoney"));
		useBalance.performClick();
		say("tap use-balance: " + useBalance.isChecked() + ", due " + due.getText());
		useBalance.performClick();
		say("tap use-balance: " + useBalance.isChecked() + ", due " + due.getText());
		payScreen.findViewById(com.belnedor.sdk.center.ResourceUtil.getId(payScreen, "game_sdk_btn_pay")).performClick();
		web = SdkHost.cashier(dialog(payScreen));
		say("its cashier loads " + org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
		say("tap " + SdkHost.tapLink(web, "quickpay_alipay"));
		await("Alipay's answer", () -> "支付失败".equals(toast()));
		say("toast \"" + toast() + "\"");
		tap(dialog(payScreen), "iv_dismiss");
		payScreen.findViewById(com.belnedor.sdk.center.ResourceUtil.getId(payScreen, "game_sdk_btn_back")).performClick();
		say("back: heard " + example.heard + "; server actions " + host.server.actions);
	}
}
