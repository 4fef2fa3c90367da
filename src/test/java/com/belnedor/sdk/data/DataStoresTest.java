/*
 * Checks the SDK's stored data from the outside: UserDataStore writes file "abc" under the keys
 * other code reads directly, and GMcenter turns server replies into the shared ConfigInfo. The
 * first test writes through UserDataStore and reads back both through it and through
 * SharedPreferences. The second feeds GMcenter.onSuccess a config reply under 23, then a Base64
 * login reply under 3, and reads the results through GMcenter.getConfigInfo(). The @Before method
 * empties PreferenceStore's static cache so each test's stores belong to its own application.
 */
package com.belnedor.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.util.PreferenceStore;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataStoresTest {

    /** PreferenceStore keeps one store per file for the process; each Robolectric test has a new app and data folder. */
    @Before
    public void forgetStoresOfEarlierTests() throws Exception {
        Field instances = PreferenceStore.class.getDeclaredField("instances");
        // The field is static, so get(null) reads it; without clearing, a store tied to an earlier
        // test's files would be reused.
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
    }

    @Test
    public void userDataStoreJoinsAndTheDirectReadersOfFileAbc() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserDataStore.saveSessionId(activity, "sid-1");
        UserDataStore.saveUsername(activity, "player_01");
        SharedPreferences abc = activity.getSharedPreferences("abc", Context.MODE_PRIVATE);
        // The session id sits under "sessionid" and the username under "u"; getAccount returns
        // that same username.
        assertEquals("sid-1", abc.getString("sessionid", null));
        assertEquals("player_01", abc.getString("u", null));
        assertEquals("player_01", UserDataStore.getAccount(activity));

        // The real-name and phone flags are kept per account name; the readers without a name look
        // them up for the username saved now.
        UserDataStore.setAuthenticated(activity, UserDataStore.getAccount(activity), true);
        assertTrue(UserDataStore.isUserRealNameVerified(activity, "player_01"));
        assertTrue(UserDataStore.isRealNameVerified(activity));
        UserDataStore.setUserPhoneBound(activity, "player_01", true);
        assertTrue(UserDataStore.isPhoneBound(activity));
        // Switching the saved username to player_02 makes both readers false, because the flags
        // were set only for player_01.
        UserDataStore.saveUsername(activity, "player_02");
        assertFalse(UserDataStore.isRealNameVerified(activity));
        assertFalse(UserDataStore.isPhoneBound(activity));

        // saveUserId is what getThirdPartyUid reads, and saveName what getNickname reads.
        UserDataStore.saveUserId(activity, "wx-uid");
        UserDataStore.saveName(activity, "昵称");
        assertEquals("wx-uid", UserDataStore.getThirdPartyUid(activity));
        assertEquals("昵称", UserDataStore.getNickname(activity));
        UserDataStore.clearSessionId(activity);
        // clearSessionId removes the key, so the default null comes back rather than an empty
        // string.
        assertEquals(null, abc.getString("sessionid", null));
    }

    @Test
    public void configInfoFieldsAsGmcenterSetsThemAndTheReadersReadThem() throws Exception {
        // getInstance needs a live activity; the center then handles replies given to onSuccess
        // directly, with no request made.
        GMcenter center = GMcenter.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        JSONObject reply = new JSONObject();
        // Eleven switches are set to 0 so only the values below decide what the readers return.
        for (String key : new String[]{"oneregister", "phoneregister", "closelogin", "closepay", "closereg",
                "isshiming", "thirdstatus", "qqlogin", "weibologin", "weixinlogin", "gonggaostatus"}) {
            reply.put(key, 0);
        }
        // Some values are strings and some numbers: "manage" is given as the string "1" and still
        // read as the int 1.
        reply.put("bbs", 1).put("manage", "1").put("moreapp", 1).put("pack", 0).put("paylog", 1)
                .put("kefu", "qq 1").put("qq_appid", "qa").put("qq_appsecret", "qs").put("sina_appid", "sa")
                .put("sina_appsecret", "ss").put("isopenshiming", 3).put("gonggaourl", "").put("isbandingphone", 2)
                .put("isShowCustomerServiceCenter", true).put("gversion", "1").put("suspensionBall", "1")
                .put("isUseUnionId", "1").put("qqloginurl", "q").put("agreement", "http://a/u")
                .put("privacypolicy", "http://a/p");
        center.onSuccess(23, reply.toString());
        ConfigInfo config = GMcenter.getConfigInfo();
        assertEquals(1, config.getBbsSwitch());
        assertEquals(1, config.getManageSwitch());
        assertEquals(1, config.getMoreAppSwitch());
        assertEquals(0, config.getPackSwitch());
        assertEquals(1, config.getPayLogSwitch());
        assertTrue(config.isCustomerServiceEnabled());
        // The QQ key reader returns qq_appsecret's value, while the Sina key reader returns
        // sina_appid's value.
        assertEquals("qs", config.getQqAppKey());
        assertEquals("sa", config.getSinaAppKey());
        assertEquals("1", config.getUnionIdFlag());
        assertEquals("1", config.getQqUnionIdEnabled());
        assertEquals("http://a/u", config.getUserAgreementUrl());
        assertEquals("http://a/p", config.getPrivateAgreementUrl());
        // isopenshiming 3 becomes the real-name mode and isbandingphone 2 the bind-phone mode.
        assertEquals(3, config.getRealNameMode());
        assertEquals(2, config.getBindTelMode());

        JSONObject login = new JSONObject().put("code", 1).put("uid", 9).put("sessionid", "s").put("username", "player_01")
                .put("isshiming", 0).put("ischeck", 1).put("birthday", "");
        // The login reply is the JSON as UTF-8 bytes in Base64 without line breaks; it is given
        // under request code 3.
        center.onSuccess(3, Base64.encodeToString(login.toString().getBytes("UTF-8"), Base64.NO_WRAP));
        assertEquals(1, config.getBindTelStatus());
        // getIsCheck reads 0 once setTelBound(0) is called, whatever ischeck the login reply
        // carried.
        config.setTelBound(0);
        assertEquals(0, config.getIsCheck());
    }
}
