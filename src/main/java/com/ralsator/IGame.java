package com.ralsator;

/**
 * The callbacks the platform layer reports to the game through.
 */
public interface IGame {

	/** The game activity: every callback the states hand on reaches it. */
	interface IRalsator extends IGActivity, ISDKStateCallback, IUpdateStateCallback, IAppStateCallback {
	}

	interface ISDKStateCallback {

		/**
		 * Hands the game the bridge it will call.
		 */
		void initPlatform(IPlatformActions platformActions);

		void notifyInitPlatformComplete();
	}

	interface IUpdateStateCallback {

		void notifyVersionCheckResult(PlatformInfo.VersionInfo versionInfo);
	}

	interface IAppStateCallback {

		void showWaitingViewImp(boolean show, int progress, String text);

		/**
		 * login_result is 0 when logged in and 1 when not.
		 */
		void notifyLoginResut(PlatformInfo.LoginInfo loginInfo);

		void notifyPayRechargeResult(PlatformInfo.PayInfo payInfo);
	}
}
