/*
 * Robolectric runs of PlatformActivity through its start-up and through the PlatformActions bridge
 * the game calls. Each test starts a fully set-up activity on a cleared log. pastLogo advances the
 * main looper two seconds of virtual time, after which the logo is gone and the game surface
 * shows. stateLog picks the state machine's enter and exit lines out of the debug log, so the
 * order of states can be asserted. The bridge test also sets RecentlyLoginHelp's static player and
 * server fields, which stay set for any test that runs later.
 */
package com.ralsator.legend.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.ysgj3.R;
import com.ralsator.GamePlatformInfo;
import com.ralsator.PlatformInfo;
import com.ralsator.legend.RecentlyLoginHelp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlatformActivityTest {

    private PlatformActivity activity;

    @Before
    public void launch() {
        // Clearing the log before setup keeps stateLog to this activity's own transitions.
        ShadowLog.clear();
        activity = Robolectric.buildActivity(PlatformActivity.class).setup().get();
    }

    private void pastLogo() {
        // Two seconds of virtual time is enough here for the logo stage to end; the first test
        // checks the views before and after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private List<String> stateLog() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only debug lines such as "enter AppState" or "exit LogoState" are kept, and anything
            // else logged is ignored.
            if (item.type == Log.DEBUG && item.msg.matches("(enter|exit) \\w+State")) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    @Test
    public void launchShowsTheLogoThenTheGameWithTheManifestPlatform() {
        assertEquals("Android_Fox", GamePlatformInfo.enPlatformName);
        assertEquals(1, activity.getGameInfo().platform_type);
        assertNotNull(activity.findViewById(R.id.game_activity_logo));
        // Until the logo time passes, the logo is in place and the game surface stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.GameApp_Cocos2dxGLSurfaceView).getVisibility());

        pastLogo();

        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.GameApp_LogoRelativeLayout)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.GameApp_Cocos2dxGLSurfaceView).getVisibility());
        PlatformInfo.GameInfo info = PlatformActions.getInstance().getGameInfo();
        // The bridge hands out the activity's own GameInfo object, the same instance rather than
        // an equal one.
        assertSame(activity.mGameInfo, info);
        assertEquals("Android_Fox", info.platform_type_str);
        assertEquals(1, info.debug_mode);
        // The exact sequence shows each state exits before the next enters, going from the logo
        // through the platform SDK to the app.
        assertEquals(List.of("enter LogoState", "exit LogoState", "enter PlatformSDKState",
                "exit PlatformSDKState", "enter AppState"), stateLog());
    }

    @Test
    public void bridgeCarriesLoginVersionAndPayToTheGame() throws Exception {
        pastLogo();
        PlatformActions actions = PlatformActions.getInstance();

        // Logging in sets the waiting text, yet by the time callLogin returns the progress bar's
        // container is hidden again.
        actions.callLogin();
        View waiting = activity.findViewById(R.id.waiting_progressBar);
        assertEquals("正在登录", ((TextView) activity.findViewById(R.id.waiting_text)).getText().toString());
        assertEquals(View.GONE, ((View) waiting.getParent()).getVisibility());

        assertEquals(1, actions.getLoginInfo().login_result);
        PlatformInfo.LoginInfo login = new PlatformInfo.LoginInfo();
        // Each notify call stores the very object passed to it on the activity, which the
        // assertSame checks confirm.
        actions.notifyLoginResult(login);
        assertSame(login, activity.mLoginInfo);

        PlatformInfo.VersionInfo version = new PlatformInfo.VersionInfo();
        actions.notifyVersionUpateInfo(version);
        assertSame(version, activity.mVersionInfo);

        PlatformInfo.PayInfo pay = new PlatformInfo.PayInfo();
        pay.product_id = "com.game.ysgj3.3";
        pay.price = 30;
        // The recharge call returns 0 for this product id and price.
        assertEquals(0, actions.callPayRecharge(pay));
        actions.notifyPayRechargeRequestResult(pay);
        assertSame(pay, activity.mPayInfo);

        // An order serial is exactly 32 lowercase hexadecimal digits.
        assertTrue(actions.generateNewOrderSerial().matches("[0-9a-f]{32}"));

        // These static fields feed onLoginGame: server 5 gives the zone name "霸业5服", server 10001
        // gives "测试服", and the player id becomes roleId.
        RecentlyLoginHelp.mPlayerId = "r1";
        RecentlyLoginHelp.mServerID = 5;
        actions.onLoginGame();
        assertEquals("霸业5服", actions.jsonData.getString("zoneName"));
        RecentlyLoginHelp.mServerID = 10001;
        actions.onLoginGame();
        assertEquals("测试服", actions.jsonData.getString("zoneName"));
        assertEquals("r1", actions.jsonData.getString("roleId"));

        // The counter is static and may already be raised by earlier calls, so the test reads it
        // first and expects exactly one more.
        int calls = Cocos2dxHelper.enterMainFrameCalls;
        actions.callPlatformFeedback();
        assertEquals(calls + 1, Cocos2dxHelper.enterMainFrameCalls);
    }
}
