/*
 * Runs the SDK example from start to finish inside Robolectric as one long script. It configures
 * the GameSdkServer app and release, starts the example through SdkHost, and then walks the
 * screens in the order the SDK opens them, printing each view tree and the example's heard list.
 * run holds the order of the whole session. jobs handles the dialogs that follow login, and pay
 * covers the cashier and the pay screen. The helpers find the update dialog, press its buttons and
 * print screens. Each step that depends on a reply waits on the main looper through await before
 * it reads results, because the replies come back after the tap.
 */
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
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.data.UserDataStore;
import com.belnedor.sdk.dialog.NoticeDialog;
import com.belnedor.sdk.util.HttpTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.server.GameSdkServer;

/**
 * The game SDK's example run with the stand-in server, as a person uses it: init, the login
 * screen, register (with the quick-register offer), login, role info and bar URLs, logout, QQ
 * sign-in (the sign-in service's replies handed to the page, which the stand-in can't be). Also the
 * splash, the update the server offers (download and install), the notice, real-name, bind phone,
 * the float ball and bar, and exit. Prints each screen and what the example's listeners heard. Not
 * part of the test suite: run it with
 * `mvn -q test -Dtest=SdkLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkLauncher {

	/**
	 * The steps depend on each other, because each screen is reached from the state the previous
	 * step left. Moving a step, for example logging in before register, changes which dialog
	 * dialog() finds.
	 */
	@Test
	public void run() throws Exception {
		// Sends Robolectric's Log output to the console, so the SDK's own log lines appear between
		// the printed screens.
		ShadowLog.stream = System.out;
		// The finally block calls host.stop, which clears the proxy properties set here even when
		// a step throws.
		SdkHost host = new SdkHost();
		try {
			// These config values are set before host.example() runs, so they are already in place
			// when the SDK's init asks the server.
			GameSdkServer.App app = host.server.apps.get(1001);
			app.config.put("gonggaostatus", 1);
			app.config.put("isopenshiming", 3);
			app.config.put("isbandingphone", 2);
			// This id and name pair is the one jobs types as the accepted id; the other id typed
			// there is not in this map.
			host.server.identities.put("110105199003071239", "张三");
			// These two values are read back later: releaseName builds the notice's .apk link and
			// the path of the downloaded file that jobs checks.
			host.server.releaseVersion = 2;
			host.server.releaseName = "ysgj3_2.apk";
			// the device's public download folder, which the update writes to
			new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
			SdkExample example = host.example();
			// The splash is taken as the first dialog shown in the run, so nothing may show a
			// dialog before host.example() returns.
			Dialog splash = ShadowDialog.getShownDialogs().get(0);
			say("the splash: showing " + splash.isShowing() + " ==");
			AppLauncher.printView(splash.getWindow().getDecorView(), "");
			// Init counts as done once the example's listener has heard anything at all.
			await("init", () -> !example.heard.isEmpty());
			say("init: " + example.heard);
			await("the splash closing", () -> !splash.isShowing());
			// The offer is searched for by its title only after the splash closes, because several
			// dialogs are shown over the run.
			await("the update offer", () -> update(example) != null);
			say("the update offer: \"" + shadowOf(update(example)).getMessage() + "\", later button: "
					+ (update(example).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE));

			// next() builds the activity the example started most recently, here the login
			// activity; dialog() then picks the dialog fragment showing in it.
			Activity login = next(example);
			DialogFragment dialog = dialog(login);
			screen("the login screen", dialog);

			tap(dialog, "tv_register_now");
			DialogFragment register = dialog(login);
			// Register replaces the login dialog inside the same activity; a non-empty user-name
			// field shows that the quick-register reply has arrived.
			await("the quick-register offer", () -> ((TextView) view(register, "et_user_name")).length() > 0);
			screen("the register screen, filled in by quick register", register);
			tap(register, "btn_register");
			// The toast is read only after registerSuccessed is heard, so it is the latest toast
			// at that moment.
			await("register", () -> example.heard.contains("registerSuccessed"));
			say("register: toast \"" + toast() + "\", heard " + example.heard);

			// After register the example starts a new login activity, so it is fetched again
			// rather than reusing login.
			Activity login2 = next(example);
			DialogFragment dialog2 = dialog(login2);
			screen("the login screen after register", dialog2);
			tap(dialog2, "btn_login");
			// The heard line has more text after its prefix (PayActivityTest expects
			// "loginSuccessed 1 player01"), so startsWith is used.
			await("login", () -> example.heard.stream().anyMatch(h -> h.startsWith("loginSuccessed")));
			say("login: toast \"" + toast() + "\", heard " + example.heard);

			// The account is looked up by the name GMcenter reports and may be null, which is why
			// the await below checks account != null first.
			GameSdkServer.Account account = host.server.accounts.get(example.center.getUsername());
			await("role info and bar URLs", () -> account != null && !account.role.isEmpty() && example.center.getBbsUrl() != null);
			say("server: role of " + account.username + " " + account.role + ", sessions " + host.server.sessions);
			say("bar URLs: " + example.center.getBbsUrl() + " | " + example.center.getMoreappUrl() + " | " + example.center.getPaylogUrl());

			// jobs and pay run while the person is still logged in; logout is tapped only after
			// both have finished.
			jobs(host, example);
			pay(host, example, account);

			example.logoutButton.performClick();
			await("logout", () -> example.heard.stream().anyMatch(h -> h.startsWith("logoutSuccessed")));
			// Logout is checked on both sides: the listener's line, and then the server's sessions
			// map becoming empty.
			await("the server's logout", () -> host.server.sessions.isEmpty());
			say("logout: heard " + example.heard + ", server sessions " + host.server.sessions);

			// QQ sign-in: the sign-in service's replies (it is not rebuilt) handed to the page's callbacks
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			SdkHost.waitAfterCheckLogin();
			// After logout, tapping login opens a third login activity.
			example.loginButton.performClick();
			Activity login3 = next(example);
			DialogFragment dialog3 = dialog(login3);
			// ticked reads the auto-login flag that UserDataStore stored, not the state of the
			// checkbox.
			say("the login screen after logout: auto-login ticked " + ticked(dialog3) + "; the person ticks it and taps QQ");
			tap(dialog3, "ll_auto_login");
			tap(dialog3, "ll_qq_login");
			DialogFragment page = dialog(login3);
			screen("the QQ sign-in page", page);
			// The sign-in page fragment is also the callback for its HTTP requests, so its replies
			// can be delivered to it directly.
			HttpTask.ResponseCallback qq = (HttpTask.ResponseCallback) page;
			Thread.sleep(600); // the sign-in outlasts checkLogin's 500 ms guard, which reads the real clock
			// The three replies are delivered in this order: the token first, then the openid
			// reply, then the profile. Each is tagged with the request code the callback receives.
			qq.onSuccess(31, "access_token=T0K3N&expires_in=7776000&refresh_token=R3FR");
			qq.onSuccess(32, "callback( {\"client_id\":\"qq1001\",\"openid\":\"0PEN1D\"} );");
			qq.onSuccess(35, "{\"ret\":0,\"nickname\":\"小企鹅\"}");
			// A QQ login shows up in the heard line under a qq_ prefix.
			await("QQ login", () -> example.heard.stream().anyMatch(h -> h.startsWith("loginSuccessed 1 qq_")));
			say("QQ login: toast \"" + toast() + "\", heard " + example.heard);
			say("server actions: " + host.server.actions);
			say("server accounts: " + host.server.accounts.keySet() + ", sessions " + host.server.sessions);

			// The back key opens the exit dialog as a dialog fragment; isFinishing shows whether
			// tapping its positive button closed the example.
			example.onBackPressed();
			DialogFragment exit = dialog(example);
			screen("the exit dialog (back key)", exit);
			tap(exit, "game_sdk_dialog_positiveButton");
			say("exit: heard " + example.heard + ", finishing " + example.isFinishing());
		} finally {
			host.stop();
		}
	}

	/**
	 * After login: the notice (its page's .apk link and ac=dismiss link followed), real-name (a wrong id, then the
	 * right one), the bind-phone tip and dialog (with the code the server texted), the float ball and
	 * one of its bar pages, then the update taken: download and install.
	 */
	private static void jobs(SdkHost host, SdkExample example) throws Exception {
		// The account is read in the awaits below, where its realName and phone fields show the
		// server's side.
		GameSdkServer.Account account = host.server.accounts.get(example.center.getUsername());
		DialogFragment notice = null;
		// The notice is picked by its type rather than through dialog(), which returns whichever
		// dialog fragment is showing last. If there is more than one NoticeDialog, the last one
		// wins.
		for (Fragment fragment : example.getFragmentManager().getFragments()) {
			notice = fragment instanceof NoticeDialog ? (DialogFragment) fragment : notice;
		}
		screen("the notice after login", notice);
		// The notice's web_view holds the system WebView as its first child, the same layout that
		// SdkHost.cashier relies on.
		WebView page = (WebView) ((ViewGroup) view(notice, "web_view")).getChildAt(0);
		say("notice page " + shadowOf(page).getLastLoadedUrl());
		// The client is called directly, as a tap on a link in the page would call it; the toast
		// and the download manager's request count are printed to show what the .apk address
		// caused.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://api.gamesdk.example/download/" + host.server.releaseName);
		say("the page's .apk link: toast \"" + toast() + "\", queued with the download manager "
				+ shadowOf((DownloadManager) example.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		// ac=dismiss is added to the page's own address, so the client sees the same page with the
		// dismiss action.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, shadowOf(page).getLastLoadedUrl() + "&ac=dismiss");
		say("the notice's dismiss link: showing " + (notice.getDialog() != null && notice.getDialog().isShowing()));

		DialogFragment realName = dialog(example);
		screen("the real-name tip", realName);
		type(realName, "et_name", "张三");
		type(realName, "et_id_number", "110105199013071232");
		// The toast count is taken before the tap, so the await waits for a new toast rather than
		// the last one already shown.
		int toasts = ShadowToast.shownToastCount();
		tap(realName, "btn_identity_auth");
		await("the real-name reply", () -> ShadowToast.shownToastCount() > toasts);
		say("real-name with an id whose month is 13: toast \"" + toast() + "\"");
		// Only the id number is typed again; the name field keeps the text it already has.
		type(realName, "et_id_number", "110105199003071239");
		tap(realName, "btn_identity_auth");
		// Done once the server has recorded the real name and the real-name dialog is no longer
		// the one showing.
		await("real-name", () -> account.realName != null && dialog(example) != realName);
		say("real-name: toast \"" + toast() + "\", server " + account.realName + " " + account.idCard);

		DialogFragment tip = dialog(example);
		screen("the bind-phone tip", tip);
		tap(tip, "btn_bind_tel");
		DialogFragment bind = dialog(example);
		screen("the bind-phone dialog", bind);
		type(bind, "et_tel", "13800138000");
		tap(bind, "btn_send_code");
		// The server records the code it sends in texted, keyed by phone number, and the code is
		// typed from there.
		await("the texted code", () -> host.server.texted.containsKey("13800138000"));
		type(bind, "et_identifying_code", host.server.texted.get("13800138000"));
		tap(bind, "btn_bind_tel");
		// Success is read from the SDK's config, not from the server, so this checks that the
		// client side has taken the reply.
		await("bind phone", () -> GMcenter.getConfigInfo().getTelBound() == 1);
		say("bind phone: toast \"" + toast() + "\", server " + account.phone + ", dialog showing " + (dialog(example) != null));

		// The ball is taken as the parent view of its icon, and that parent is the view clicked
		// below.
		View ball = (View) example.findViewById(ResourceUtil.getId(example, "game_sdk_float_view_icon_imageView")).getParent();
		say("the float ball: " + (ball.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
		ball.performClick();
		// The float bar opens as a popup window, so its view is the content of the latest popup.
		ViewGroup bar = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		say("the float bar (ball tapped) ==");
		AppLauncher.printView(bar, "");
		// Bar entries are found by their tag; the one tagged ps opens a web page dialog.
		bar.findViewWithTag("ps").performClick();
		DialogFragment pack = dialog(example);
		screen("a bar page", pack);
		say("its page " + shadowOf((WebView) ((ViewGroup) view(pack, "web_view")).getChildAt(0)).getLastLoadedUrl());
		tap(pack, "iv_dismiss");

		// The update offer, showing since startup, is accepted only here, after the other jobs are
		// done.
		press(update(example), AlertDialog.BUTTON_POSITIVE);
		Intent[] install = new Intent[1];
		await("the download and the install", () -> {
			// This drains the started activities and keeps the first one with ACTION_VIEW, the
			// install. An array holds it because the lambda cannot assign a local variable.
			for (Intent started; install[0] == null && (started = shadowOf(example).getNextStartedActivity()) != null; ) {
				install[0] = Intent.ACTION_VIEW.equals(started.getAction()) ? started : null;
			}
			return install[0] != null;
		});
		// The download writes into the folder that run created, and its bytes are compared with
		// the server's release file.
		File file = new File(Environment.getExternalStorageDirectory(), "download/" + host.server.releaseName);
		say("install: " + install[0] + " " + install[0].getData() + ", the file as the server's " + Arrays.equals(Files.readAllBytes(file.toPath()), host.server.releaseFile));
	}

	/** The update offer (the alert dialog with the update title), or null. */
	private static AlertDialog update(Activity activity) {
		// Matches on the title string from the SDK's resources and on isShowing, so an offer that
		// has been dismissed gives null.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof AlertDialog && ResourceUtil.getString(activity, "game_sdk_soft_update_title")
					.equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle())) && shown.isShowing()) {
				return (AlertDialog) shown;
			}
		}
		return null;
	}

	private static void press(AlertDialog dialog, int button) {
		// Idles the main looper after the click, so the button's handlers have run before the
		// caller looks at anything.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean ticked(DialogFragment login) {
		return UserDataStore.isAutoLogin(login.getActivity());
	}

	private static void say(String line) {
		System.out.println("== " + line);
	}

	/**
	 * getDialog() must be non-null here, so the fragment passed in has to be showing a dialog.
	 */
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
		// Balances are in fen, so 1000 is 10元.
		account.balance = 1000;
		say("server: the platform credits " + account.username + " 10元 (balances in fen: " + account.balance + ")");
		// Without this wait, checkLogin's 500 ms guard could make the pay tap be ignored.
		SdkHost.waitAfterCheckLogin();
		example.payButton.performClick();
		android.webkit.WebView web = SdkHost.cashier(dialog(example));
		say("the cashier loads " + org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
		say("its page's links: " + SdkHost.links(web));
		// balancepay loads a new address, so links() fetches the page again instead of returning
		// the cached list.
		say("tap " + SdkHost.tapLink(web, "ac=balancepay") + "; the page's links: " + SdkHost.links(web));
		say("tap " + SdkHost.tapLink(web, "zfb_callback"));
		await("paid", () -> example.heard.contains("payGoBack"));
		say("heard " + example.heard + ", server balance " + account.balance + ", orders " + host.server.orders.keySet());

		SdkHost.waitAfterCheckLogin();
		example.payButton.performClick();
		web = SdkHost.cashier(dialog(example));
		// 10元 minus the first payment leaves the 4元 this line is printed with.
		say("the cashier again (4元 left): links " + SdkHost.links(web));
		say("tap " + SdkHost.tapLink(web, "quickpay_alipay"));
		await("Alipay's answer", () -> example.heard.contains("paySuccessed -1 cp2"));
		say("tap " + SdkHost.tapLink(web, "quickpay_heepaywx"));
		// Heepay opens an activity, which starts the plugin for a result. The plugin's PayActivity
		// is created from that intent, and its result is handed back with receiveResult.
		Activity heePay = next(example);
		org.robolectric.shadows.ShadowActivity.IntentForResult plugin = org.robolectric.Shadows.shadowOf(heePay).getNextStartedActivityForResult();
		Activity pluginPay = org.robolectric.Robolectric.buildActivity(com.heepay.plugin.api.HeepayPlugin.PayActivity.class, plugin.intent).create().get();
		say(heePay.getClass().getSimpleName() + " started the Heepay plugin with " + plugin.intent.getStringExtra("param"));
		org.robolectric.Shadows.shadowOf(heePay).receiveResult(plugin.intent, org.robolectric.Shadows.shadowOf(pluginPay).getResultCode(),
				org.robolectric.Shadows.shadowOf(pluginPay).getResultIntent());
		say("tap " + SdkHost.tapLink(web, "quickpay_zaltedex"));
		await("the wallet's download page", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.quararex.youni.sdk.DownloadWebPage);
		java.util.ArrayList<android.view.View> close = new java.util.ArrayList<android.view.View>();
		// The wallet's download page is closed through the view that carries this text.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(close, "关闭", android.view.View.FIND_VIEWS_WITH_TEXT);
		close.get(0).performClick();
		// The count is used rather than contains, because the line is already in heard from
		// Alipay's answer; three is what the run expects once the wallet has answered.
		await("the wallet's answer", () -> example.heard.stream().filter(h -> h.equals("paySuccessed -1 cp2")).count() == 3);
		say("tap " + SdkHost.tapLink(web, "op=close"));
		say("heard " + example.heard);

		example.rechargeButton.performClick();
		Activity payScreen = next(example);
		TextView balance = (TextView) payScreen.findViewById(com.belnedor.sdk.center.ResourceUtil.getId(payScreen, "game_sdk_tv_yue"));
		// The balance text is filled from a server reply, so it is awaited before printing.
		await("the balance", () -> balance.length() > 0);
		say("the pay screen (" + payScreen.getClass().getSimpleName() + ") ==");
		AppLauncher.printView(payScreen.getWindow().getDecorView(), "");
		android.widget.CheckBox useBalance = (android.widget.CheckBox) payScreen.findViewById(com.belnedor.sdk.center.ResourceUtil.getId(payScreen, "game_sdk_tv_useyue"));
		TextView due = (TextView) payScreen.findViewById(com.belnedor.sdk.center.ResourceUtil.getId(payScreen, "game_sdk_tv_paymoney"));
		// Tapped twice to print both states of the due amount; use-balance ends in the state it
		// started in.
		useBalance.performClick();
		say("tap use-balance: " + useBalance.isChecked() + ", due " + due.getText());
		useBalance.performClick();
		say("tap use-balance: " + useBalance.isChecked() + ", due " + due.getText());
		payScreen.findViewById(com.belnedor.sdk.center.ResourceUtil.getId(payScreen, "game_sdk_btn_pay")).performClick();
		// The pay button opens the cashier inside the pay screen, not in the example.
		web = SdkHost.cashier(dialog(payScreen));
		say("its cashier loads " + org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
		say("tap " + SdkHost.tapLink(web, "quickpay_alipay"));
		await("Alipay's answer", () -> "支付失败".equals(toast()));
		say("toast \"" + toast() + "\"");
		// The cashier is closed before back is tapped; back then finishes the screen.
		tap(dialog(payScreen), "iv_dismiss");
		payScreen.findViewById(com.belnedor.sdk.center.ResourceUtil.getId(payScreen, "game_sdk_btn_back")).performClick();
		say("back: heard " + example.heard + "; server actions " + host.server.actions);
	}
}
