/*
 * Every operation the game can ask of a platform bridge, from lifecycle and login to pay, sharing
 * and role reports. AppState shows the set-up order on PlatformActions: init with the activity and
 * its game info, then the three callback setters, and unInit on exit.
 */
package com.ralsator;

import org.json.JSONObject;

/**
 * The platform bridge as the engine calls it.
 */
public interface IPlatformActions {

	void init(IGActivity activity, PlatformInfo.GameInfo gameinfo);

	/**
	 * The three setters take separate roles, but one IGame.IRalsator can fill all of them, as
	 * AppState passes the same object to each.
	 */
	void setPlatformSDKStateCallback(IGame.ISDKStateCallback isdkStateCallback);

	void setGameUpdateStateCallback(IGame.IUpdateStateCallback updateStateCallback);

	void setGameAppStateCallback(IGame.IAppStateCallback appStateCallback);

	void unInit();

	PlatformInfo.GameInfo getGameInfo();

	void onGamePause();

	void onGameResume();

	void onGameExit();

	void callCheckVersionUpate();

	void callLogin();

	void callLogout();

	void notifyVersionUpateInfo(PlatformInfo.VersionInfo version_info);

	void notifyLoginResult(PlatformInfo.LoginInfo login_info);

	PlatformInfo.LoginInfo getLoginInfo();

	void onLoginGame();

	int callPayRecharge(PlatformInfo.PayInfo pay_info);

	void notifyPayRechargeRequestResult(PlatformInfo.PayInfo pay_info);

	String generateNewOrderSerial();

	void callToolBar(boolean show);

	void callAccountManage();

	int isSupportInSDKGameUpdate();

	void callPlatformFeedback();

	void callPlatformGameBBS();

	void callBindTryToOkUser();

	void callPlatformSupportThirdShare(PlatformInfo.ShareInfo shareInfo);

	void receiveGameSvrBindTryToOkUserResult(int errorCode);

	int getPlatformLogoLayoutId();

	boolean isTryUser();

	void updateLevelInfo(JSONObject jsonData);

	void createRole(JSONObject jsonData);
}
