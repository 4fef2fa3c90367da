/*
 * Implements the platform-action interface as a lazily created singleton that holds the game
 * activity, three callback interfaces and the current game, login, version and pay records. init
 * must run before the other calls: it stores the activity and game info, and callPayRecharge reads
 * the platform name from that game info. unInit drops the activity, callbacks and records again.
 * Version and login results are stored and then forwarded to their callback, while pay results are
 * only forwarded. onLoginGame packs the current player's role data into a reused JSON object and
 * marks the game login until callLogout clears it.
 */
package com.ralsator.legend.platform;

import android.app.Activity;

import com.ralsator.IGActivity;
import com.ralsator.IGame;
import com.ralsator.IPlatformActions;
import com.ralsator.PlatformInfo;
import com.ralsator.legend.RecentlyLoginHelp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class PlatformActions implements IPlatformActions {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * reads a reference to a half-built instance.
     */
    private static volatile PlatformActions mInstance;

    private IGActivity mGameActivity;
    private IGame.ISDKStateCallback sdkStateCallback;
    private IGame.IUpdateStateCallback updateStateCallback;
    private IGame.IAppStateCallback appStateCallback;

    private PlatformActions() {
    }
    private Activity game_ctx = null;
    private PlatformInfo.GameInfo game_info = null;
    private PlatformInfo.LoginInfo login_info = new PlatformInfo.LoginInfo();
    private PlatformInfo.VersionInfo version_info = null;
    private PlatformInfo.PayInfo pay_info = null;

    private boolean isLogin = false;
    private boolean onLoginGame = false;

    public static PlatformActions getInstance()
    {
        // The outer check skips locking once the instance exists, and the inner check under the
        // lock stops two racing threads from each creating one.
        if(mInstance == null)
        {
            synchronized (PlatformActions.class) {
                if (mInstance == null)
                    mInstance = new PlatformActions();
            }
        }
        return mInstance;
    }

    @Override
    public void init(IGActivity activity , PlatformInfo.GameInfo gameinfo ) {
        game_info =gameinfo;
        mGameActivity = activity;
        // game_info is the caller's own object, so this overwrites debug_mode on the GameInfo that
        // was passed in, not on a copy.
        game_info.debug_mode = 1;
        game_ctx = activity.getActivity();
        isLogin = false;
    }

    @Override
    public void setPlatformSDKStateCallback(IGame.ISDKStateCallback isdkStateCallback) {
        sdkStateCallback = isdkStateCallback;
    }

    @Override
    public void setGameUpdateStateCallback(IGame.IUpdateStateCallback updateStateCallback) {
        this.updateStateCallback = updateStateCallback;
    }

    @Override
    public void setGameAppStateCallback(IGame.IAppStateCallback appStateCallback) {
        this.appStateCallback = appStateCallback;
    }

    @Override
    public void unInit() {

        mGameActivity = null;
        sdkStateCallback = null;
        updateStateCallback = null;
        appStateCallback = null;
        game_ctx = null;
        game_info = null;
        login_info = null;
        version_info = null;
        pay_info = null;

    }

    @Override
    public PlatformInfo.GameInfo getGameInfo() {
        return game_info;
    }

    @Override
    public void onGamePause() {
    }

    @Override
    public void onGameResume() {
    }

    @Override
    public void onGameExit() {
    }

    @Override
    public void callCheckVersionUpate() {
        //TODO:游戏检查版本更新
    }

    /**
     * Shows and then hides the waiting view within one call, so appStateCallback must already be
     * set through setGameAppStateCallback or this throws a NullPointerException.
     */
    @Override
    public void callLogin() {
        //TODO:登录

        appStateCallback.showWaitingViewImp(true,-1,"正在登录");
        appStateCallback.showWaitingViewImp(false,-1,"正在登录");
    }

    /**
     * Only resets the game-login flag that onLoginGame sets.
     */
    @Override
    public void callLogout() {
        //TODO:注销
        if(onLoginGame)
        {
            onLoginGame = false;
        }
    }

    @Override
    public void notifyVersionUpateInfo(PlatformInfo.VersionInfo version_info) {
        // The stored value is replaced even by null, but only a non-null result is forwarded, and
        // updateStateCallback must be set for that forward.
        this.version_info = null;
        this.version_info = version_info;
        if( version_info == null )
        {
            return;
        }
        updateStateCallback.notifyVersionCheckResult(version_info);
    }

    @Override
    public void notifyLoginResult(PlatformInfo.LoginInfo login_info) {
        this.login_info = null;
        this.login_info = login_info;
        // A missing callback is tolerated here and the result is still stored, unlike in callLogin
        // and notifyPayRechargeRequestResult.
        if( login_info == null || appStateCallback == null )
        {
            return;
        }
        appStateCallback.notifyLoginResut(login_info);
    }

    @Override
    public PlatformInfo.LoginInfo getLoginInfo() {
        // login_result is derived from isLogin, 0 when it is true and 1 otherwise, and is written
        // into the stored object, which is the same instance last passed to notifyLoginResult.
        if(isLogin){
            login_info.login_result = 0;
        }else{
            login_info.login_result=1;
        }
        return login_info;
    }

    /**
     * One JSONObject is reused by every onLoginGame call, and put replaces the values under the
     * same keys, so it holds the latest role snapshot.
     */
    JSONObject jsonData = new JSONObject();
    @Override
    public void onLoginGame() {
        try {
            //玩家角色id
            jsonData.put("roleId", RecentlyLoginHelp.mPlayerId);
            //玩家角色名称
            jsonData.put("roleName", RecentlyLoginHelp.mPlayerName);
            //玩家角色等级
            jsonData.put("roleLevel", RecentlyLoginHelp.mlv);
            //玩家角色所属服务器的id
            jsonData.put("zoneId", RecentlyLoginHelp.mServerID);
            //玩家角色所属服务器的名称
            if(RecentlyLoginHelp.mServerID >= 10000){
                // Server ids of 10000 and above get a fixed test-server label, while lower ids are
                // embedded in the name, so id 12 yields a name built around 12.
                jsonData.put("zoneName",  "测试服");
            }else{
                jsonData.put("zoneName", "霸业"+RecentlyLoginHelp.mServerID+"服");
            }
            jsonData.put("viplvl", RecentlyLoginHelp.mVipLvl);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is set even if building the JSON threw, since the exception is only printed.
        onLoginGame = true;

    }

    @Override
    public int callPayRecharge(PlatformInfo.PayInfo pay_info) {
        this.pay_info = null;
        this.pay_info = pay_info;
        //TODO:扣费

        String number = getNumber(pay_info.product_id) ;
        // product_id is reduced to its last dot segment, so "a.b.5" gives "5", and is checked
        // together with the price per platform name. game_info must have been set by init or this
        // comparison throws.
        if(game_info.platform_type_str.equals("Android_YingYongHui"))
        {
            int price = (int) pay_info.price;
            if( price == 30 && number.equals("30") ||
                price == 50 && number.equals("50") ||
                price == 10 && number.equals("1") ||
                price == 20 && number.equals("2") ||
                price == 30 && number.equals("3") ||
                price == 50 && number.equals("4") ||
                price == 100 && number.equals("5") ||
                price == 200 && number.equals("6") ||
                price == 300 && number.equals("7") ||
                price == 500 && number.equals("8") ||
                price == 1000 && number.equals("9") ||
                price == 2000 && number.equals("10") ||
                price == 3000 && number.equals("11") ||
                price == 5000 && number.equals("12"))
            {

            }
        }

        if(game_info.platform_type_str.equals("Android_Kupai"))
        {
            int price = (int) pay_info.price;
            if( price == 30 && number.equals("13") )
            {

            }
            else if( price == 10 && number.equals("1") ||
                price == 20 && number.equals("2") ||
                price == 30 && number.equals("3") ||
                price == 50 && number.equals("4") ||
                price == 100 && number.equals("5") ||
                price == 200 && number.equals("6") ||
                price == 300 && number.equals("7") ||
                price == 500 && number.equals("8") ||
                price == 1000 && number.equals("9") ||
                price == 2000 && number.equals("10") ||
                price == 3000 && number.equals("11") ||
                price == 5000 && number.equals("12") )
            {

            }
        }

        if(game_info.platform_type_str.equals("Android_Lenovo"))
        {
            if(pay_info.price == 30 && number.equals("30") ||
                pay_info.price == 50 && number.equals("50") ||
                pay_info.price == 10 && number.equals("1") ||
                pay_info.price == 20 && number.equals("2") ||
                pay_info.price == 30 && number.equals("3") ||
                pay_info.price == 50 && number.equals("4") ||
                pay_info.price == 100 && number.equals("5") ||
                pay_info.price == 200 && number.equals("6") ||
                pay_info.price == 300 && number.equals("7") ||
                pay_info.price == 500 && number.equals("8") ||
                pay_info.price == 1000 && number.equals("9") ||
                pay_info.price == 2000 && number.equals("10") ||
                pay_info.price == 3000 && number.equals("11") ||
                pay_info.price == 5000 && number.equals("12") )
            {

            }
        }

       // The return value is 0 whichever branch ran.
       return 0;
    }

    @Override
    public void notifyPayRechargeRequestResult(PlatformInfo.PayInfo pay_info) {
        // Forwards the result without storing it, and needs appStateCallback to be set.
        appStateCallback.notifyPayRechargeResult(pay_info);
    }

    @Override
    public String generateNewOrderSerial() {
        // A random UUID string is 36 characters, and removing its four hyphens leaves 32 hex
        // characters.
        return UUID.randomUUID().toString().replace("-","") ;
    }

    // Last dot-separated segment of the product id
    private String getNumber(String topupCode) {
        // The dot is escaped because split takes a regex, and split drops trailing empty segments,
        // so "a.b." returns "b" and an id without dots is returned whole.
        String[] codeSplit = topupCode.split("\\.");
        return codeSplit[codeSplit.length - 1];
    }

    /**
     * Reads the whole stream as UTF-8 text, line by line.
     */
    private String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);

        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                // Every line gets "\n" appended, so "\r\n" endings become "\n" and the result ends
                // with a newline even when the stream did not.
                sb.append("\n");
            }
        } catch (IOException e) {
            // A read error is printed and the text read up to that point is returned.
            e.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    public void callToolBar(boolean show) {
        //TODO:显示用户中心/显示工具条
    }

    @Override
    public void callAccountManage() {
        //TODO:切换用户/账号管理/账户管理/用户管理/账号切换/实名认证/防沉迷
        //在此实现 注销账号的回调
    }

    @Override
    public int isSupportInSDKGameUpdate() {
        return 0;
    }

    @Override
    public void callPlatformFeedback() {
        //TODO:客服中心（论坛/客服/搜索/意见）
        Cocos2dxHelper.nativeHasEnterMainFrame();
    }

    @Override
    public void callPlatformGameBBS() {
        //TODO:用户论坛(攻略)
    }

    @Override
    public void callBindTryToOkUser() {

    }

    @Override
    public void callPlatformSupportThirdShare(PlatformInfo.ShareInfo shareInfo) {

    }

    @Override
    public void receiveGameSvrBindTryToOkUserResult(int errorCode) {

    }

    @Override
    public int getPlatformLogoLayoutId() {
        return 0;
    }

    @Override
    public boolean isTryUser() {
        return false;
    }

    @Override
    public void updateLevelInfo(JSONObject jsonData) {
    }

    @Override
    public void createRole(JSONObject jsonData) {
    }

}
