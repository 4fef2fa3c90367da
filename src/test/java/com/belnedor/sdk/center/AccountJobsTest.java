/*
 * Drives the SDK's account screens as a player would, through the SdkExample activity that SdkHost
 * starts, while host.server keeps accounts, sessions and a list of the actions it was asked for.
 * Each test gets a new SdkHost in startServer and stops it in stopServer. Most tests begin with
 * start(), which waits for the example's first heard line to be a successful init and returns the
 * login dialog that init opened. Taps and typing go through SdkHost's static helpers. Results are
 * read back from the example's heard list, the last toast, and what the server or UserDataStore
 * holds afterwards.
 */
package com.belnedor.sdk.center;

import static com.game.ysgj3.start.SdkHost.await;
import static com.game.ysgj3.start.SdkHost.dialog;
import static com.game.ysgj3.start.SdkHost.next;
import static com.game.ysgj3.start.SdkHost.tap;
import static com.game.ysgj3.start.SdkHost.toast;
import static com.game.ysgj3.start.SdkHost.type;
import static com.game.ysgj3.start.SdkHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.data.UserDataStore;
import com.belnedor.sdk.dialog.RegisterDialog;
import com.belnedor.sdk.util.HttpTask;
import com.game.ysgj3.start.SdkExample;
import com.game.ysgj3.start.SdkHost;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.GameSdkServer;
import standin.server.StandInServer;

/** The account jobs through the SDK example, with the stand-in server, as a person does them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private SdkHost host;
    private SdkExample example;
    /**
     * The application context is the one the SDK writes its preferences to, so UserDataStore and
     * file "abc" can be read from it directly.
     */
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
     * Looks up an SDK string resource by name, so expected toasts and messages follow the resource
     * text rather than a copy of it.
     */
    private String text(String name) {
        return ResourceUtil.getString(app, name);
    }

    /** The example started and set up; the login screen it asked for. */
    private DialogFragment start() {
        // The first heard entry must be exactly "init onSuccess 0"; any failure code or other
        // first line fails the test here, before the login screen is used.
        example = host.example();
        await("init", () -> !example.heard.isEmpty());
        assertEquals("init onSuccess 0", example.heard.get(0));
        // next(example) gives the activity the example started next (the login screen), and
        // dialog() the dialog showing on it.
        return dialog(next(example));
    }

    private void awaitHeard(String heard) {
        // Matches by prefix, so "loginSuccessed 1 player01" also accepts a heard line that carries
        // more words after the name.
        await(heard, () -> example.heard.stream().anyMatch(h -> h.startsWith(heard)));
    }

    @Test
    public void initFailsWithoutAppIdAndWithTheServerOutOfReach() throws Exception {
        // Removing the app id meta-data makes init fail with code 1 and the formatted message
        // naming the missing key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("128SY_APPID");
        example = host.example();
        await("init", () -> !example.heard.isEmpty());
        assertEquals("init onFailure 1 " + String.format(text("game_sdk_get_appid_error"), "128SY_APPID"), example.heard.get(0));

        // The key is put back as 1001, the id host.server.apps knows, so the second init gets as
        // far as the network.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putInt("128SY_APPID", 1001);
        // Every request to api.gamebox.example now answers 502; the SDK reports that as code 408
        // with its time-out text, not as the HTTP status.
        host.standIn.handle("api.gamebox.example", exchange -> StandInServer.reply(exchange, 502, "no route to the server"));
        // forgetCenter runs between the two starts, so the second example's first heard line is
        // the result of a fresh init.
        SdkHost.forgetCenter();
        example = host.example();
        await("init", () -> !example.heard.isEmpty());
        assertEquals("init onFailure 408 " + text("game_sdk_net_time_out"), example.heard.get(0));
    }

    @Test
    public void accountLoginChecksFieldsThenPasswordThenLogsInFromTheSavedList() {
        host.server.add("player01", "secret1");
        DialogFragment login = start();
        // An empty account is refused on the device with the accinfo toast before any request is
        // made.
        type(login, "et_account", "");
        tap(login, "btn_login");
        assertEquals(text("game_sdk_win_account_accinfo"), toast());
        type(login, "et_account", "player01");
        // A two-character password is refused on the device with the passinfo toast; the assertion
        // on host.server.actions proves no login request was sent.
        type(login, "et_password", "ab");
        // Tapping the eye icon shows the password and swaps the icon to the game_sdk_show_password
        // drawable.
        tap(login, "iv_show_password");
        assertEquals(ResourceUtil.getDrawableId(app, "game_sdk_show_password"),
                shadowOf(((ImageView) view(login, "iv_show_password")).getDrawable()).getCreatedFromResId());
        tap(login, "btn_login");
        assertEquals(text("game_sdk_win_account_passinfo"), toast());
        assertFalse(host.server.actions.contains("login"));

        // "wrong12" passes the local checks, so this time the server answers, with a failure: -1
        // is heard and no session id is saved.
        type(login, "et_password", "wrong12");
        tap(login, "btn_login");
        awaitHeard("loginSuccessed -1");
        assertEquals(text("game_sdk_win_login_fail"), toast());
        assertEquals("", UserDataStore.getSessionId(app));

        // As after each login end in these tests, the host's wait runs before the example's login
        // button is used again.
        SdkHost.waitAfterCheckLogin();
        example.loginButton.performClick();
        login = dialog(next(example));
        type(login, "et_account", "");
        // The account field is emptied first; picking a saved entry must then fill it.
        tap(login, "iv_account_list");
        ListView saved = (ListView) view(login, "lv_account_list");
        // The dropdown of saved accounts holds two entries here, and entry 0 is player01.
        assertEquals(2, saved.getCount());
        // The tap goes to the tv_name view inside the adapter's row for entry 0, which fills
        // et_account and hides the list again.
        saved.getAdapter().getView(0, null, saved).findViewById(ResourceUtil.getId(app, "tv_name")).performClick();
        assertEquals("player01", ((TextView) view(login, "et_account")).getText().toString());
        assertEquals(View.GONE, saved.getVisibility());
        type(login, "et_password", "secret1");
        tap(login, "btn_login");
        awaitHeard("loginSuccessed 1 player01");
        // File "abc" holds the session id under "sessionid"; the server's sessions map must tie
        // that exact id to player01.
        SharedPreferences abc = app.getSharedPreferences("abc", Context.MODE_PRIVATE);
        assertEquals("player01", host.server.sessions.get(abc.getString("sessionid", null)));
        assertEquals(text("game_sdk_win_login_back") + "player01", toast());
    }

    @Test
    public void roleInfoAndBarUrlsReachTheServerThenLogoutEndsTheSession() throws Exception {
        host.server.add("player01", "secret1");
        DialogFragment login = start();
        type(login, "et_account", "player01");
        type(login, "et_password", "secret1");
        tap(login, "btn_login");
        awaitHeard("loginSuccessed 1 player01");
        GameSdkServer.Account account = host.server.accounts.get("player01");
        // Role info and the bar URLs arrive after the login without any further tap, so the test
        // waits for both before comparing.
        await("role info and bar URLs", () -> !account.role.isEmpty() && example.center.getBbsUrl() != null);
        assertEquals("r1001", account.role.get("roleid"));
        assertEquals("Hero", account.role.get("rolename"));
        // The bbs, moreapp and paylog URLs the center exposes are the ones the server holds for
        // app 1001.
        assertEquals(host.server.apps.get(1001).bbsUrl, example.center.getBbsUrl());
        assertEquals(host.server.apps.get(1001).moreappUrl, example.center.getMoreappUrl());
        assertEquals(host.server.apps.get(1001).paylogUrl, example.center.getPaylogUrl());

        // Logout is heard and the local state cleared before performClick returns; only the
        // server's session removal is awaited.
        example.logoutButton.performClick();
        assertTrue(example.heard.contains("logoutSuccessed 1"));
        assertEquals("", UserDataStore.getSessionId(app));
        assertEquals(0, example.center.getIsLogin());
        await("the server's logout", () -> host.server.sessions.isEmpty());
    }

    @Test
    public void registerShowsTheAgreementTakesTheQuickRegisterOfferAndLogsIn() {
        DialogFragment login = start();
        // tapOn keeps the login activity, and the register dialog is then looked up on that same
        // activity.
        DialogFragment register = dialog(tapOn(login, "tv_register_now"));
        // The register form fills et_user_name with a name the server offers; the test waits for
        // it and keeps it to check the new account.
        await("the quick-register offer", () -> ((TextView) view(register, "et_user_name")).length() > 0);
        String name = ((TextView) view(register, "et_user_name")).getText().toString();
        // The agreement link starts an activity whose "url" extra is the app's "agreement" config
        // value.
        tap(register, "tv_user_agreement");
        Intent agreement = shadowOf(register.getActivity()).getNextStartedActivity();
        assertEquals(host.server.apps.get(1001).config.get("agreement"), agreement.getStringExtra("url"));
        // The agreement box starts ticked, so this first tap unticks it: registering is then
        // refused with the agreement toast and no "reg" request reaches the server.
        tap(register, "iv_read_agreement");
        tap(register, "btn_register");
        assertEquals(text("game_sdk_win_dialog_registration_agreement"), toast());
        assertFalse(host.server.actions.contains("reg"));

        // A second tap ticks the box again, and the same register tap now goes through.
        tap(register, "iv_read_agreement");
        SdkHost.waitAfterCheckLogin(); // a registration ends in checkLogin
        tap(register, "btn_register");
        awaitHeard("registerSuccessed");
        assertTrue(host.server.accounts.containsKey(name));
        assertEquals(name, UserDataStore.getUsername(app));

        // After registering, the example opens the login screen again with the new name in
        // et_account, and tapping login without typing a password logs that name in.
        DialogFragment again = dialog(next(example));
        assertEquals(name, ((TextView) view(again, "et_account")).getText().toString());
        tap(again, "btn_login");
        awaitHeard("loginSuccessed 1 " + name);
    }

    @Test
    public void aGameThatHandsItsListenerToLoginOnlyHearsTheLogin() {
        host.server.add("player01", "secret1");
        DialogFragment login = start();
        // With the listener cleared, the only listener left is the one handed to login(example,
        // example) further down.
        example.center.setLoginListener(null); // as a game that never sets one
        // The ll_qq_login page is opened and closed through fl_back, then the player logs out,
        // before login is called again with the example as listener.
        tap(dialog(tapOn(login, "ll_qq_login")), "fl_back");
        example.logoutButton.performClick();
        example.center.login(example, example);
        login = dialog(next(example));
        type(login, "et_account", "player01");
        type(login, "et_password", "secret1");
        tap(login, "btn_login");
        awaitHeard("loginSuccessed 1 player01");
    }

    @Test
    public void loginReplyThatIsNoJsonFailsTheLogin() {
        host.server.add("player01", "secret1");
        DialogFragment login = start();
        // From here on the server answers 200 with HTML; the login treats the unparsable body as a
        // failed login (-1 and the fail toast).
        host.standIn.handle("api.gamebox.example", exchange -> StandInServer.reply(exchange, 200, "<html>busy</html>"));
        type(login, "et_account", "player01");
        type(login, "et_password", "secret1");
        tap(login, "btn_login");
        awaitHeard("loginSuccessed -1");
        assertEquals(text("game_sdk_win_login_fail"), toast());
    }

    @Test
    public void registerRecreatedByTheSystemOpensTheAgreementAndRegisters() {
        example = host.example();
        await("init", () -> !example.heard.isEmpty());
        // Idling the main looper lets the login screen's start be recorded, so
        // getNextStartedActivity can hand its intent to Robolectric.
        shadowOf(Looper.getMainLooper()).idle();
        // The login screen is built by Robolectric from that intent rather than by the example, so
        // the test owns its controller and can recreate it.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(example).getNextStartedActivity()).setup();
        tap(dialog(screen.get()), "tv_register_now");
        // After recreate the register dialog is a new instance restored by the fragment manager,
        // so it must be found again below.
        screen.recreate(); // a configuration change the login screen doesn't take itself (its locale, say)
        // A one-slot array lets the await lambda below read the dialog found in the loop, since a
        // lambda may only use effectively final locals.
        DialogFragment[] register = new DialogFragment[1];
        for (Fragment fragment : screen.get().getFragmentManager().getFragments()) {
            // Keeps the last RegisterDialog among the restored fragments; other fragments leave
            // the slot as it was.
            register[0] = fragment instanceof RegisterDialog ? (DialogFragment) fragment : register[0];
        }
        tap(register[0], "tv_user_agreement");
        // The restored dialog still starts the agreement activity with the configured "url", from
        // the recreated activity.
        assertEquals(host.server.apps.get(1001).config.get("agreement"), shadowOf(screen.get()).getNextStartedActivity().getStringExtra("url"));
        await("the quick-register offer", () -> ((TextView) view(register[0], "et_user_name")).length() > 0);
        SdkHost.waitAfterCheckLogin();
        tap(register[0], "btn_register");
        awaitHeard("registerSuccessed");
    }

    /** Taps a sign-in entry of the login screen; the sign-in page it opens. */
    private HttpTask.ResponseCallback signInPage(String entry) {
        // start() runs here, so each sign-in test begins from a fresh init and login screen.
        DialogFragment page = dialog(tapOn(start(), entry));
        SdkHost.waitAfterCheckLogin(); // the sign-in ends in checkLogin
        // The sign-in page must itself implement HttpTask.ResponseCallback; the class name is the
        // failure message, naming the page that does not.
        assertTrue(page.getClass().getName(), page instanceof HttpTask.ResponseCallback);
        return (HttpTask.ResponseCallback) page;
    }

    /**
     * The activity is read before the tap, so the caller still has the screen to look up the next
     * dialog on once the tapped dialog has changed.
     */
    private Activity tapOn(DialogFragment dialog, String id) {
        Activity activity = dialog.getActivity();
        tap(dialog, id);
        return activity;
    }

    @Test
    public void qqSignInLogsInAsQqAccount() {
        HttpTask.ResponseCallback page = signInPage("ll_qq_login");
        // Three replies are fed to the page under request codes 31, 32 and 35; the account logged
        // in is "qq_" plus the openid value of the second reply.
        page.onSuccess(31, "access_token=T0K3N&expires_in=7776000&refresh_token=R3FR");
        page.onSuccess(32, "callback( {\"client_id\":\"qq1001\",\"openid\":\"0PEN1D\"} );");
        page.onSuccess(35, "{\"ret\":0,\"nickname\":\"小企鹅\"}");
        awaitHeard("loginSuccessed 1 qq_0PEN1D");
        assertTrue(host.server.sessions.containsValue("qq_0PEN1D"));
        // The welcome toast uses the nickname from the last reply, not the account name.
        assertEquals(text("game_sdk_win_login_back") + "小企鹅", toast());
    }

    @Test
    public void qqSignInRefusedTellsTheLoginFailed() {
        HttpTask.ResponseCallback page = signInPage("ll_qq_login");
        // An error body under code 31 ends the sign-in; the fail toast is posted, so the looper is
        // idled before it is read.
        page.onSuccess(31, "callback( {\"error\":100019,\"error_description\":\"code to access token error\"} );");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text("game_sdk_win_login_fail"), toast());
    }

    @Test
    public void weiboSignInLogsInAsSAccount() {
        HttpTask.ResponseCallback page = signInPage("ll_sina_login");
        // Two replies, under 17 and 36, log in the account "s_" plus the uid value of the first.
        page.onSuccess(17, "{\"access_token\":\"T0K3N\",\"expires_in\":\"157679999\",\"uid\":\"5550001\"}");
        page.onSuccess(36, "{\"id\":5550001,\"name\":\"微博用户\"}");
        awaitHeard("loginSuccessed 1 s_5550001");
        assertTrue(host.server.sessions.containsValue("s_5550001"));
    }

    @Test
    public void weChatResultSavesTheWxAccount() {
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        // The package manager is given an activity in package com.tencent.mm with a launcher
        // filter, so the SDK finds that app and starts it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(weChat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(weChat, launcher);
        Activity login = tapOn(start(), "ll_wechat_login");
        // The ll_wechat_login entry starts that app for a result; the test answers with extras
        // action, uid and name.
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mm", started.getComponent().getPackageName());
        Intent result = new Intent().putExtra("action", "onComplete").putExtra("uid", "oWx123").putExtra("name", "微信用户");
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, result);
        // The result alone saves the account as "wx_" plus the uid, login type "4" and the given
        // name as nickname, then finishes the login screen.
        assertEquals("wx_oWx123", UserDataStore.getUsername(app));
        assertEquals("4", UserDataStore.getLoginType(app));
        assertEquals("微信用户", UserDataStore.getNickname(app));
        assertTrue(login.isFinishing());
    }
}
