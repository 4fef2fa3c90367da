/*
 * Builds the parameters for each SDK server call or third-party OAuth call and hands them, with an
 * integer request code and the caller's callback, to a new HttpTask that is executed at once. Each
 * public static method is one operation. It fills a fresh map, mostly with an "ac" action name
 * plus that operation's fields. Every request code used here lies in the 0 to 63 range of URLS.
 * The five OAuth methods use exactly the codes whose URLS entries are external endpoints. Nothing
 * is shared between calls, and results come back only through the callback.
 */
package com.belnedor.sdk.util;

import android.content.Context;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.RoleInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds no instance state; every member is static.
 */
public class ApiRequest {
    /**
     * 64 entries, indices 0 to 63, as the trailing index markers show. All but 17, 31, 32, 35 and
     * 36 are the same SDK endpoint string, which ends with '&' after its version parameter. Those
     * five are complete OAuth token and user-info endpoints with no query part.
     */
    static final String[] URLS = {
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",  //0
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",  //10
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "https://api.weibo.com/oauth2/access_token", // 17
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&", // 20
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&", // 30
            "https://graph.qq.com/oauth2.0/token", // 31
            "https://graph.qq.com/oauth2.0/me", // 32
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "https://graph.qq.com/user/get_user_info", // 35
            "https://api.weibo.com/2/users/show.json", // 36
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&", // 40
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&", // 50
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&", // 60
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
            "http://api.gamebox.example/sdkapi.php?sdkversion=6.0&",
    };
    
    /**
     * Request codes 0 through 17, plus 23 and 33, grouped under the GET name. Like the two arrays
     * below it, this is package-private, so other classes in this package such as HttpTask can
     * read it.
     */
    static final int[] GET_CODES = { 0, 1, 2, 3 ,4,5,6,7,8,9,10,11,12,13,14,15,16,17,23,33};

    /**
     * Codes grouped under the POST name, including the OAuth token and user-info codes 31, 32, 35
     * and 36.
     */
    static final int[] POST_CODES = { 18, 21,18,19,20,30,31,32,34,35,36,37};

    static final int[] EMPTY_CODES = {};

    /**
     * Sends code 23 with action getloginkey. uid and params are added only when they are non-null
     * and non-empty, so the request then carries no such key rather than an empty value.
     * sdkversion is always set.
     */
    public static void getLoginKey(Context context, HttpTask.ResponseCallback callback, String uid, String params) {
    	Map<String, String> param = new HashMap<String, String>(4);
        param.put("ac", "getloginkey");
        if(uid != null && !uid.equals("")){
        	param.put("uid", uid);
        }
        
        if(params != null && !params.equals("")){
        	param.put("params", params);
        }
       
        param.put("sdkversion", "6.0");
        new HttpTask(context, 23, callback, param).execute();
    }
    
    /**
     * Code 1. appid, coopid and version are put as given, so a null argument becomes a null map
     * value instead of being skipped as in getLoginKey.
     */
    public static void checkVersion(Context context, HttpTask.ResponseCallback callback,String appid,String coopid,String version) {
    	Map<String, String> param = new HashMap<String, String>(4);
    	param.put("ac", "version");
        param.put("appid", appid);
        param.put("coopid", coopid);
        param.put("version", version);
        new HttpTask(context, 1, callback, param).execute();
    }
    
    
    /**
     * Code 30 with action getyue; the session id travels under the key sessionid.
     */
    public static void getBalance(Context context, HttpTask.ResponseCallback callback,String appid ,String sid) {
    	Map<String, String> param = new HashMap<String, String>(3);
    	param.put("ac", "getyue");
    	param.put("appid", appid);
    	param.put("sessionid", sid);
        new HttpTask(context, 30, callback, param).execute();
    }

    /**
     * Code 3 with no action key. params is a string the caller has already built, and it is sent
     * as-is alongside sdkversion.
     */
    public static void sendParams(final Context context, HttpTask.ResponseCallback callback, String params) {
    	Map<String, String> param = new HashMap<String, String>(2);
    	param.put("params", params);
    	param.put("sdkversion", "6.0");
        new HttpTask(context, 3, callback, param).execute();
    }

    //注销操作
    public static void logout(Context context, HttpTask.ResponseCallback callback,String username) {
    	// Code 4; the logout is identified by username alone.
    	Map<String, String> param = new HashMap<String, String>(2);
        param.put("ac", "logout");
        param.put("username", username);
        
        new HttpTask(context, 4, callback, param).execute();
    }

    public static void getBarUrl(Context context, HttpTask.ResponseCallback callback,String appid) {
    	// Code 5 with action barurl, keyed only by the app id.
    	Map<String, String> param = new HashMap<String, String>(2);
        param.put("ac", "barurl");
        param.put("appid", appid);
        new HttpTask(context, 5, callback, param).execute();
    }

    public static void submitRoleInfo( Context context, HttpTask.ResponseCallback callback, 
        		RoleInfo info, String sessionId, String sign) {
    	// Code 6. The server, name, level, creation time and power fields are read from info, so
    	// info must be non-null. The caller supplies the session id and sign. The initial capacity
    	// of 2 is only a hint; the map grows to hold all eleven entries.
    	Map<String, String> param = new HashMap<String, String>(2);
        param.put("ac", "roleinfo");
        param.put("sessionid", sessionId);
        param.put("serverid", info.getServerId());
        param.put("servername", info.getServerName());
        param.put("roleid",info.getRoleId());
        param.put("rolename",info.getRoleName());
        param.put("rolelevel",info.getRoleLevel());
        param.put("rolectime", info.getRoleCreateTime());
        // Concatenating with an empty string turns whatever getAppId returns into its string form.
        param.put("appid", "" + info.getAppId());
        param.put("power",info.getPower());
        param.put("sign",sign);
        
        new HttpTask(context, 6, callback, param).execute();
    }
    
    public static void bindAccount(Context context, HttpTask.ResponseCallback callback,
    		GMcenter mcenter,String code,String email,String countryCode) {
    	// Code 7. Username and session id come from the caller's GMcenter instance, while appid
    	// comes from the static config, so GMcenter.getConfigInfo() must return non-null here.
    	// type is always "2" for this call.
    	Map<String, String> param = new HashMap<String, String>(8);
    	param.put("ac", "bindaccount");
    	param.put("username", mcenter.getUsername());
    	param.put("code", code);
    	param.put("email", email);
    	param.put("countryCode",countryCode);
    	param.put("sessionid",mcenter.getSid());
    	param.put("appid", GMcenter.getConfigInfo().getAppId() + "");
    	param.put("type", "2");
    	
        new HttpTask(context, 7, callback, param).execute();
    }
    
    public static void resetPassword(Context context, HttpTask.ResponseCallback callback,
    		String checkcode,String email,String password,String password2) {
    	// Code 11 with action reset. Both password fields are sent exactly as given; nothing here
    	// checks that they match.
    	Map<String, String> param = new HashMap<String, String>(5);
    	param.put("ac", "reset");
    	param.put("checkcode", checkcode);
    	param.put("email", email);
    	param.put("password",password);
    	param.put("password2",password2);
        new HttpTask(context, 11, callback, param).execute();
    }
    
    public static void sendParamsCode14(Context mActivityInstance, HttpTask.ResponseCallback mCallback, String params) {
    	// The sendParamsCodeNN methods differ only in request code: each sends a single params
    	// entry, with no action or sdkversion key.
    	Map<String, String> param = new HashMap<String, String>(2);
        param.put("params", params);
        new HttpTask(mActivityInstance, 14, mCallback, param).execute();
    }
    
    public static void sendParamsCode33(Context mActivityInstance, HttpTask.ResponseCallback mCallback, String params) {
    	// Code 33, one of the two codes above 17 that GET_CODES lists.
    	Map<String, String> param = new HashMap<String, String>(2);
        param.put("params", params);
        new HttpTask(mActivityInstance, 33, mCallback, param).execute();
    }

    public static void sendParamsCode15(Context mActivityInstance, HttpTask.ResponseCallback mCallback, String params) {
    	Map<String, String> param = new HashMap<String, String>(2);
        param.put("params", params);
        new HttpTask(mActivityInstance, 15, mCallback, param).execute();
    }

    public static void sendParamsCode10(Context mActivityInstance,HttpTask.ResponseCallback mCallback, String params) {
    	Map<String, String> param = new HashMap<String, String>(2);
        param.put("params", params);
        new HttpTask(mActivityInstance, 10, mCallback, param).execute();
    }

    public static void sendParamsCode16(Context mActivityInstance, HttpTask.ResponseCallback mCallback, String params) {
    	Map<String, String> param = new HashMap<String, String>(2);
        param.put("params", params);
        new HttpTask(mActivityInstance, 16, mCallback, param).execute();
    }

    // 获取AccessToken
    public static void getOAuthToken(Context context, HttpTask.ResponseCallback callback, String clientId,
                                            String clientSecret, String grantType, String redirectUri, String code) {
        // A LinkedHashMap keeps insertion order, so anything iterating these fields sees
        // grant_type, client_id, redirect_uri, client_secret and code in that order. Code 31
        // selects an external token entry in URLS.
        Map<String, String> param = new LinkedHashMap<String, String>(5);
        param.put("grant_type", grantType);
        param.put("client_id", clientId);
        param.put("redirect_uri", redirectUri);
        param.put("client_secret", clientSecret);
        param.put("code", code);
        new HttpTask(context, 31, callback, param).execute();
    }

    // 获取用户信息
    public static void getTokenUserInfo(Context context, HttpTask.ResponseCallback callback, String accessToken) {
    	// Code 32 sends the access token, plus unionid when the config asks for it.
    	Map<String, String> param = new HashMap<String, String>(2);
        param.put("access_token", accessToken);
        // getUnionIdFlag() must be non-null because equals is called on it. Any value other than
        // exactly "1" leaves unionid out.
        if(GMcenter.getConfigInfo().getUnionIdFlag().equals("1")){
        	 param.put("unionid", "1"); // 传递 unionid
        }
       
        new HttpTask(context, 32, callback, param).execute();
    }

    // 获取AccessToken
    public static void requestAccessToken(Context context, HttpTask.ResponseCallback callback, String clientId,
                                            String clientSecret, String grantType, String redirectUri, String code) {
    	 // Same five fields as getOAuthToken, but in a HashMap whose iteration order is undefined.
    	 // Code 17 selects the other external token entry in URLS.
    	 Map<String, String> param = new HashMap<String, String>(5);
         param.put("client_id", clientId);
         param.put("client_secret", clientSecret);
         param.put("grant_type", grantType);
         param.put("redirect_uri", redirectUri);
         param.put("code", code);
         new HttpTask(context, 17, callback, param).execute();
    }

    public static void sendAction22(Context mActivityInstance,HttpTask.ResponseCallback mCallback,String params){
    	// In the sendActionNN family the caller supplies the action name itself, which is put
    	// under ac with no other field. Only the request code differs between these methods.
    	Map<String, String> param = new HashMap<String, String>(2);
        param.put("ac", params);
        new HttpTask(mActivityInstance, 22, mCallback, param).execute();
    }
    
    public static void sendAction34(Context mActivityInstance,HttpTask.ResponseCallback mCallback,String params){
    	Map<String, String> param = new HashMap<String, String>(2);
        param.put("ac", params);
        new HttpTask(mActivityInstance, 34, mCallback, param).execute();
    }
    
    public static void sendAction21(Context mActivityInstance,HttpTask.ResponseCallback mCallback,String params){
    	Map<String, String> param = new HashMap<String, String>(2);
        param.put("ac", params);
        new HttpTask(mActivityInstance, 21, mCallback, param).execute();
    }

    public static void sendAction18(Context mActivityInstance,HttpTask.ResponseCallback mCallback,String params){
        // The only member of the family with a LinkedHashMap; with a single entry, ordering makes
        // no difference.
        Map<String, String> param = new LinkedHashMap<String, String>();
        param.put("ac", params);
        new HttpTask(mActivityInstance, 18, mCallback, param).execute();
    }

    public static void sendAction19(Context mActivityInstance,HttpTask.ResponseCallback mCallback,String params){
        Map<String, String> param = new HashMap<String, String>(2);
        param.put("ac", params);
        new HttpTask(mActivityInstance, 19, mCallback, param).execute();
    }

    public static void sendAction20(Context mActivityInstance,HttpTask.ResponseCallback mCallback,String params){
        Map<String, String> param = new HashMap<String, String>(2);
        param.put("ac", params);
        new HttpTask(mActivityInstance, 20, mCallback, param).execute();
    }

    // 获取QQ用户信息
    public static void getQqUserInfo(Context context, HttpTask.ResponseCallback callback, String accessToken,
    		String consumerKey, String openId) {
        // Code 35. The access token, consumer key and open id keep this insertion order in the
        // LinkedHashMap.
        Map<String, String> param = new LinkedHashMap<String, String>();
        param.put("access_token", accessToken);
        param.put("oauth_consumer_key", consumerKey);
        param.put("openid", openId);
        new HttpTask(context, 35, callback, param).execute();
    }
    
    // 获取微博用户信息
    public static void getWeiboUserInfo(Context context, HttpTask.ResponseCallback callback, 
    								String accessToken, String uid) {
        // Code 36. The token and uid are kept in insertion order.
        Map<String, String> param = new LinkedHashMap<String, String>();
        param.put("access_token", accessToken);
        param.put("uid", uid);
        new HttpTask(context, 36, callback, param).execute();
    }
    
    public static void quickRegister(Context context, HttpTask.ResponseCallback callback)
    {
    	// Code 37. No user input is needed, so the map holds nothing but the action.
    	Map<String, String> param = new LinkedHashMap<String, String>();
    	param.put("ac", "quickRegister");
    	 new HttpTask(context, 37, callback, param).execute();
    }
  
}
