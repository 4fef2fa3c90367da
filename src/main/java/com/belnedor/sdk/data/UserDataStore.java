/*
 * Wraps one preference file with static accessors, each of which fixes the key a value lives
 * under. Login, binding and pay code thus share the user's state by key rather than by a shared
 * object. Each call fetches the PreferenceStore for the file again, so any Context of the app
 * reaches the same data. Per-account flags are keyed by the account name plus a suffix. The
 * getters that take no account follow whichever username is saved under "u" at the time of the
 * call.
 */
package com.belnedor.sdk.data;

import android.content.Context;

import com.belnedor.sdk.util.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's data, in the preference file "abc" (PayActivity and WebDialogFragment read
 * its "sessionid" and "u" directly). Where callers write a value under one name and read it under
 * another, both names use one key.
 */
public class UserDataStore {
    /**
     * Changing this name or any key below leaves data already saved on the device unread. It also
     * breaks the classes that read "sessionid" and "u" straight from the file.
     */
    private static final String FILE = "abc";

    private static PreferenceStore store(Context context) {
        return PreferenceStore.getInstance(context, FILE);
    }

    /**
     * Generic writer that every named saver goes through, so it writes to the same keys they do.
     */
    public static void saveString(Context context, String key, String value) {
        store(context).putString(key, value);
    }

    public static String getSessionId(Context context) {
        return store(context).getString("sessionid");
    }

    public static void saveSessionId(Context context, String sessionId) {
        saveString(context, "sessionid", sessionId);
    }

    /**
     * Deletes the entry instead of saving an empty value.
     */
    public static void clearSessionId(Context context) {
        store(context).remove("sessionid");
    }

    public static String getUsername(Context context) {
        return store(context).getString("u");
    }

    /**
     * Second name for the username, read from the same "u" key.
     */
    public static String getAccount(Context context) {
        return getUsername(context);
    }

    public static void saveUsername(Context context, String username) {
        saveString(context, "u", username);
    }

    public static String getPassword(Context context) {
        return store(context).getString("p");
    }

    public static void savePassword(Context context, String password) {
        saveString(context, "p", password);
    }

    public static String getLoginType(Context context) {
        return store(context).getString("logintype");
    }

    public static void saveLoginType(Context context, String loginType) {
        saveString(context, "logintype", loginType);
    }

    public static String getNoTips(Context context) {
        return store(context).getString("notips");
    }

    public static String getNickname(Context context) {
        return store(context).getString("nickname");
    }

    public static void saveNickname(Context context, String nickname) {
        saveString(context, "nickname", nickname);
    }

    /**
     * Writes the "nickname" key, so it overwrites saveNickname and the reverse.
     */
    public static void saveName(Context context, String name) {
        saveNickname(context, name);
    }

    public static String getThirdPartyUid(Context context) {
        return store(context).getString("uid");
    }

    public static void saveThirdPartyUid(Context context, String uid) {
        saveString(context, "uid", uid);
    }

    /**
     * Writes "uid", the same key as saveThirdPartyUid, so whichever runs last wins.
     */
    public static void saveUserId(Context context, String uid) {
        saveThirdPartyUid(context, uid);
    }

    public static void saveEncodedUserId(Context context, String encoded) {
        saveString(context, "encodeduid", encoded);
    }

    public static void saveEncodedAccount(Context context, String encoded) {
        saveString(context, "encodedaccount", encoded);
    }

    public static String getOpenId(Context context) {
        return store(context).getString("openid");
    }

    public static void saveOpenId(Context context, String openId) {
        saveString(context, "openid", openId);
    }

    /** A third-party sign-in's token is the session checkLogin logs in with. */
    public static void saveToken(Context context, String token) {
        saveSessionId(context, token);
    }

    public static void saveAccessToken(Context context, String token) {
        saveString(context, "accesstoken", token);
    }

    public static void saveRegisterFlag(Context context, String flag) {
        saveString(context, "register", flag);
    }

    /**
     * Defaults to true, so auto-login is on until setAutoLogin(false) has been saved.
     */
    public static boolean isAutoLogin(Context context) {
        return store(context).getBoolean("autologin", true);
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        store(context).putBoolean("autologin", autoLogin);
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        store(context).putBoolean("loggedin", loggedIn);
    }

    public static boolean isAuthNoticeChecked(Context context) {
        return store(context).getBoolean("authnotice");
    }

    public static void setAuthNoticeChecked(Context context, boolean checked) {
        store(context).putBoolean("authnotice", checked);
    }

    public static boolean isBindNoticeChecked(Context context) {
        return store(context).getBoolean("bindnotice");
    }

    public static void setBindNoticeChecked(Context context, boolean checked) {
        store(context).putBoolean("bindnotice", checked);
    }

    /**
     * The key is the account plus "_shiming"; for example, account "player1" gives
     * "player1_shiming". A null account is concatenated as "null_shiming".
     */
    public static void setUserRealNameVerified(Context context, String account, boolean verified) {
        store(context).putBoolean(account + "_shiming", verified);
    }

    /**
     * Second name for setUserRealNameVerified, writing the same per-account key.
     */
    public static void setAuthenticated(Context context, String account, boolean verified) {
        setUserRealNameVerified(context, account, verified);
    }

    public static boolean isUserRealNameVerified(Context context, String account) {
        return store(context).getBoolean(account + "_shiming");
    }

    /**
     * Checks the flag for the username currently saved under "u", so it changes when another
     * account signs in.
     */
    public static boolean isRealNameVerified(Context context) {
        return isUserRealNameVerified(context, getUsername(context));
    }

    public static void setUserPhoneBound(Context context, String account, boolean bound) {
        // Same scheme with "_phone". BindTelDialog sets it for the saved username after a bind
        // succeeds.
        store(context).putBoolean(account + "_phone", bound);
    }

    public static boolean isUserPhoneBound(Context context, String account) {
        return store(context).getBoolean(account + "_phone");
    }

    public static boolean isPhoneBound(Context context) {
        return isUserPhoneBound(context, getUsername(context));
    }

    /** The login dialog's saved accounts, each name with its password, in the order saved. */
    public static JSONObject getAccounts(Context context) {
        try {
            // The "{}" default lets an absent entry parse to an empty object. Text that is not
            // JSON also gives an empty object, so callers get an object to fill rather than an
            // exception.
            return new JSONObject(store(context).getString("accounts", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void saveAccounts(Context context, JSONObject accounts) {
        // Stores the whole object as its JSON text, replacing the previous list. Callers change
        // the object returned by getAccounts and write it back here.
        saveString(context, "accounts", accounts.toString());
    }
}
