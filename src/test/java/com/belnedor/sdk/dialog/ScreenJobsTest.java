/*
 * Checks the screens the SDK shows around a logged-in game: the float ball and its bar, real-name
 * and phone-binding dialogs, the notice page with its APK downloads, the splash window and the
 * exit dialog. Most tests call logIn, which writes app 1001's config, adds player01 on the server
 * and stores the player's name, password, an earlier session and auto-login, so the example logs
 * in on start without the login screen. Later dialogs are read with dialog(example), and replies
 * that arrive after a tap are awaited by tapForToast through the toast count. The helpers ball(),
 * openBar() and page() find the views the tests tap.
 */
package com.belnedor.sdk.dialog;

import static com.game.ysgj3.start.SdkHost.await;
import static com.game.ysgj3.start.SdkHost.dialog;
import static com.game.ysgj3.start.SdkHost.tap;
import static com.game.ysgj3.start.SdkHost.toast;
import static com.game.ysgj3.start.SdkHost.type;
import static com.game.ysgj3.start.SdkHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.data.UserDataStore;
import com.belnedor.sdk.util.ApkDownloader;
import com.game.ysgj3.start.SdkExample;
import com.game.ysgj3.start.SdkHost;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.GameSdkServer;

/** Float ball and bar, real-name, bind phone, notice and exit, through the SDK example with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    private SdkHost host;
    private SdkExample example;
    private GameSdkServer.Account account;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        host = new SdkHost();
    }

    @After
    public void stopServer() {
        host.stop();
    }

    private String text(String name) {
        return ResourceUtil.getString(app, name);
    }

    /** The app's config as given; a returning player (saved session, auto-login) starts the example and is logged in. */
    private void logIn(Object... config) {
        // Arguments are key-value pairs, keys as Strings; an odd count throws on the missing
        // value.
        for (int i = 0; i < config.length; i += 2) {
            host.server.apps.get(1001).config.put((String) config[i], config[i + 1]);
        }
        account = host.server.add("player01", "secret1");
        UserDataStore.saveUsername(app, "player01");
        UserDataStore.savePassword(app, "secret1");
        // With a session, password and auto-login saved, the started example logs in by itself,
        // and the test waits for that login to be heard.
        UserDataStore.saveSessionId(app, "earlier");
        UserDataStore.setAutoLogin(app, true);
        example = host.example();
        await("login", () -> example.heard.contains("loginSuccessed 1 player01"));
    }

    private View ball() {
        // The ball is the parent of the float icon's image view in the example's own layout.
        return (View) example.findViewById(ResourceUtil.getId(app, "game_sdk_float_view_icon_imageView")).getParent();
    }

    private ViewGroup openBar() {
        ball().performClick();
        // The bar is the content of the latest popup window, opened by clicking the ball.
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static WebView page(DialogFragment dialog) {
        // The web_view container holds the WebView as its first child.
        return (WebView) ((ViewGroup) view(dialog, "web_view")).getChildAt(0);
    }

    /** Taps, then waits for the toast the server's reply brings. */
    private String tapForToast(DialogFragment dialog, String id) {
        // The toast comes with the server's reply, after the tap returns, so the count before the
        // tap tells when a new toast has been shown.
        int toasts = ShadowToast.shownToastCount();
        tap(dialog, id);
        await("a toast", () -> ShadowToast.shownToastCount() > toasts);
        return toast();
    }

    @Test
    public void floatBallShowsOnlyLoggedInWithItsSwitchOn() {
        // suspensionBall "0" keeps the ball hidden after login; switching it to "1" and asking
        // again shows it, and after logout it is hidden again.
        logIn("suspensionBall", "0");
        assertEquals(View.GONE, ball().getVisibility());
        GMcenter.getConfigInfo().setSuspensionBall("1");
        example.center.showFloatingView(example);
        assertEquals(View.VISIBLE, ball().getVisibility());
        example.center.logout();
        example.center.showFloatingView(example);
        assertEquals(View.GONE, ball().getVisibility());
    }

    @Test
    public void barItemsSwitchedOnOpenTheirPagesAndManageNeedsLogin() {
        logIn("pack", 0);
        String sid = UserDataStore.getSessionId(app);
        ViewGroup bar = null;
        // Each pair is a bar item's tag and the ac value its page loads: tag "p", for example,
        // loads ac=paylog with the login's session id, appid 1001 and coopid 1.
        String[][] pages = {{"a", "moreapp"}, {"p", "paylog"}, {"m", "manage"}, {"b", "bbs"}, {"cs", "contact&source=sdk"}};
        for (String[] item : pages) {
            bar = openBar();
            // With pack 0 the bar has five items, and the "ps" item is absent.
            assertEquals(5, bar.getChildCount());
            bar.findViewWithTag(item[0]).performClick();
            DialogFragment page = dialog(example);
            assertEquals("http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&&ac=" + item[1] + "&sessionid=" + sid
                    + "&appid=1001&coopid=1", shadowOf(page(page)).getLastLoadedUrl());
            tap(page, "iv_dismiss");
        }
        assertNull(bar.findViewWithTag("ps"));
        // The bar stays open while the login is cleared, so manage is tapped without a login: only
        // the no-login toast shows and no page opens.
        example.center.setIsLogin(0); // the bar that customer service left open, the login gone
        bar.findViewWithTag("m").performClick();
        // The toast is posted, so the looper is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text("game_sdk_hint_no_login"), toast());
        assertNull(dialog(example));
    }

    @Test
    public void realNameChecksIdAndNameThenTheServersAnswer() {
        // The server knows this id number under the name 张三; a different name with this id is
        // refused by the server.
        host.server.identities.put("110105199003071239", "张三");
        logIn("isopenshiming", 2, "isbandingphone", 2);
        DialogFragment auth = dialog(example);
        assertTrue(auth instanceof IdentityAuthDialog);
        type(auth, "et_name", "张三");
        // This number differs from the known one only in its last character and is refused on the
        // device, as is an empty name below.
        type(auth, "et_id_number", "110105199003071230");
        tap(auth, "btn_identity_auth");
        assertEquals(text("game_sdk_win_account_sfzinfo"), toast());
        type(auth, "et_name", "");
        type(auth, "et_id_number", "110105199003071239");
        tap(auth, "btn_identity_auth");
        assertEquals(text("game_sdk_win_account_realname"), toast());
        // Neither refusal sent a request: no "shiming" action yet.
        assertFalse(host.server.actions.contains("shiming"));

        String[][] refused = {{"Zhang", "110105199003071239", "game_sdk_win_account_realname"},
                {"张三", "110105199013071232", "game_sdk_win_account_sfzinfo"}, {"李四", "110105199003071239", "game_sdk_win_check_fail"}};
        for (String[] person : refused) {
            type(auth, "et_name", person[0]);
            type(auth, "et_id_number", person[1]);
            assertEquals(text(person[2]), tapForToast(auth, "btn_identity_auth"));
        }
        // All three went to the server, as the count of three actions shows, and each brought its
        // own toast.
        assertEquals(3, host.server.actions.stream().filter("shiming"::equals).count());

        // The id field still holds the known number from the last loop pass, so only the name is
        // changed.
        type(auth, "et_name", "张三");
        assertEquals(text("game_sdk_win_shiming_success"), tapForToast(auth, "btn_identity_auth"));
        assertEquals("张三", account.realName);
        assertTrue(UserDataStore.isRealNameVerified(app));
        // After the real-name success the next dialog is the bind tip, as isbandingphone is 2.
        assertTrue(dialog(example) instanceof BindTipDialog);
        tap(dialog(example), "btn_bind_tel");
        tap(dialog(example), "iv_dismiss"); // the bind form closed unbound: real-name mode 2 keeps the tip
        assertTrue(dialog(example) instanceof BindTipDialog);
    }

    @Test
    public void noticeTicksToggleOnTheirIcons() {
        // With both modes 3, the real-name dialog comes first and, once dismissed, a second dialog
        // with its own notice tick.
        logIn("isopenshiming", 3, "isbandingphone", 3);
        DialogFragment auth = dialog(example);
        tap(auth, "iv_is_notice");
        // The tick is saved at once and its icon turns to game_sdk_paychecked.
        assertTrue(UserDataStore.isAuthNoticeChecked(app));
        assertEquals(ResourceUtil.getDrawableId(app, "game_sdk_paychecked"),
                shadowOf(((ImageView) view(auth, "iv_is_notice")).getDrawable()).getCreatedFromResId());
        tap(auth, "iv_dismiss");
        tap(dialog(example), "iv_is_notice");
        assertTrue(UserDataStore.isBindNoticeChecked(app));
    }

    @Test
    public void bindTipLeadsToTheBindDialogWhichBindsWithTheTextedCode() {
        logIn("isbandingphone", 2);
        DialogFragment tip = dialog(example);
        assertTrue(tip instanceof BindTipDialog);
        tap(tip, "btn_bind_tel");
        DialogFragment bind = dialog(example);
        assertTrue(bind instanceof BindTelDialog);
        // The server keeps each texted code in its texted map by phone number.
        type(bind, "et_tel", "13800138000");
        assertEquals(text("game_sdk_win_account_sendsuc"), tapForToast(bind, "btn_send_code"));
        type(bind, "et_identifying_code", "0");
        // Code "0" is refused with the server's own message text.
        assertEquals("验证码错误", tapForToast(bind, "btn_bind_tel"));
        // The code the server texted to 13800138000 binds the number: the config, the stored flag
        // and the server's account all show it, and no dialog remains.
        type(bind, "et_identifying_code", host.server.texted.get("13800138000"));
        assertEquals(text("game_sdk_win_account_bindsuc"), tapForToast(bind, "btn_bind_tel"));
        assertEquals(1, GMcenter.getConfigInfo().getTelBound());
        assertTrue(UserDataStore.isPhoneBound(app));
        assertEquals("13800138000", account.phone);
        assertNull(dialog(example));
    }

    @Test
    public void noticeAfterLoginQueuesItsApkLinksAndClosesOnItsDismissLink() throws Exception {
        // ApkDownloader's static instance is cleared, so this test's downloads go through a new
        // downloader.
        Field downloader = ApkDownloader.class.getDeclaredField("instance");
        downloader.setAccessible(true);
        downloader.set(null, null);
        logIn("gonggaostatus", 1);
        DialogFragment notice = dialog(example);
        assertTrue(notice instanceof NoticeDialog);
        WebView page = page(notice);
        // With gonggaostatus 1 the notice opens after login and loads the configured gonggaourl.
        assertEquals(host.server.apps.get(1001).config.get("gonggaourl"), shadowOf(page).getLastLoadedUrl());

        String apk = "http://api.gamesdk.example/download/ysgj3.apk";
        // The page's WebViewClient is called directly with the APK link, as a tap in the page
        // would; the link is queued with DownloadManager and a toast names the file.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, apk);
        assertEquals(text("game_sdk_win_tool_down_ing") + " ysgj3.apk", toast());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request queued = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse(apk), shadowOf(queued).getUri());
        // the download service tells of progress (Robolectric's cursor gives the byte counts to getLong only: 0%)
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The progress toast is the downloading text, a space and a whole percentage.
        assertTrue(toast().matches(text("game_sdk_win_tool_down_ing") + " \\d+%"));

        // The notice's own URL with "&ac=dismiss" appended closes the dialog while the download
        // stays queued.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, shadowOf(page).getLastLoadedUrl() + "&ac=dismiss");
        assertNull(dialog(example));

        shadowOf(queued).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A completed status and the completion broadcast for download id 0 bring the success
        // toast and an install intent.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text("game_sdk_win_tool_down_success"), toast());
        Intent install;
        // Other activities may have been started before; the loop skips them until the ACTION_VIEW
        // intent that installs the file.
        do {
            install = shadowOf(example).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(install.getAction()));
        // The install intent opens the file the request was written to, under
        // Download/gameboxsdkdownload with the link's file name.
        assertEquals(shadowOf(queued).getDestination().getPath(), install.getData().getPath());
        assertTrue(install.getData().getPath().endsWith("/Download/gameboxsdkdownload/ysgj3.apk"));
    }

    @Test
    public void splashIsAWindowOfTheGamesActivity() {
        example = host.example();
        // The splash is the first dialog shown once the example starts.
        Dialog splash = ShadowDialog.getShownDialogs().get(0);
        assertTrue(splash.isShowing());
        // Android 8+ refuses an app's toast window (2005) that has no token, as an application window without the activity's
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, splash.getWindow().getAttributes().type);
        // The splash shares the example window's token, which is what ties it to the game's
        // activity.
        assertEquals(example.getWindow().getAttributes().token, splash.getWindow().getAttributes().token);
    }

    @Test
    public void exitDialogConfirmReachesTheExitGameListener() {
        example = host.example();
        example.onBackPressed();
        // The negative button closes the exit dialog and the game keeps running: no exitSuccessed
        // is heard.
        tap(dialog(example), "game_sdk_dialog_negativeButton");
        assertNull(dialog(example));
        assertFalse(example.heard.contains("exitSuccessed"));
        example.onBackPressed();
        // The positive button reaches the exit listener and finishes the example activity.
        tap(dialog(example), "game_sdk_dialog_positiveButton");
        assertTrue(example.heard.contains("exitSuccessed"));
        assertTrue(example.isFinishing());
    }
}
