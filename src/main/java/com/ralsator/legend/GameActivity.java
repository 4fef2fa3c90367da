/*
 * Sets up the activity's layout, runs GameLoginHelp.setFoxLastLoginHelp, then creates the state
 * manager and asks it for state 1, after which the states drive the screen. As the IRalsator
 * callback, it keeps the latest bridge, version, login and pay objects in public fields and logs
 * each call. showWaitingViewImp inflates a single waiting view into its frame on first use, then
 * only updates its text and visibility.
 */
package com.ralsator.legend;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.ysgj3.R;
import com.ralsator.IGame;
import com.ralsator.IPlatformActions;
import com.ralsator.PlatformInfo;
import com.ralsator.StateManager;

/**
 * The game's activity: runs the states logo, SDK and app, and takes the platform's callbacks for
 * the game.
 */
public class GameActivity extends Activity implements IGame.IRalsator {

	public static final String TAG = "GameActivity";

	protected StateManager mStateManager;
	private View mWaitingView;

	/** The last value each platform callback brought, for the game. */
	public IPlatformActions mPlatformActions;
	public PlatformInfo.VersionInfo mVersionInfo;
	public PlatformInfo.LoginInfo mLoginInfo;
	public PlatformInfo.PayInfo mPayInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any state starts, because the states' enter methods find their views by
		// id in this layout.
		setContentView(R.layout.activity_game);
		GameLoginHelp.setFoxLastLoginHelp(this);
		mStateManager = new StateManager(5, this);
		mStateManager.managerState(1);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public PlatformInfo.GameInfo getGameInfo() {
		return new GameInfoConfig(this).mGameInfo;
	}

	public String getAppFilesResourcesPath() {
		return getFilesDir().getAbsolutePath();
	}

	@Override
	public void showWaitingViewImp(boolean show, int progress, String text) {
		// Inflated only on the first call; later calls reuse the same view, so hiding it leaves it
		// in the frame for the next show.
		if (mWaitingView == null) {
			ViewGroup frame = findViewById(R.id.GameApp_WaitingFrameLayout);
			mWaitingView = getLayoutInflater().inflate(R.layout.waiting_layout, frame, false);
			frame.addView(mWaitingView);
		}
		((TextView) mWaitingView.findViewById(R.id.waiting_text)).setText(text);
		mWaitingView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void initPlatform(IPlatformActions platformActions) {
		mPlatformActions = platformActions;
		Log.d(TAG, "initPlatform");
	}

	@Override
	public void notifyInitPlatformComplete() {
		Log.d(TAG, "notifyInitPlatformComplete");
	}

	@Override
	public void notifyVersionCheckResult(PlatformInfo.VersionInfo versionInfo) {
		mVersionInfo = versionInfo;
		Log.d(TAG, "notifyVersionCheckResult");
	}

	@Override
	public void notifyLoginResut(PlatformInfo.LoginInfo loginInfo) {
		mLoginInfo = loginInfo;
		// Requires a non-null loginInfo, since login_result is read for the log line;
		// notifyPayRechargeResult likewise reads product_id.
		Log.d(TAG, "notifyLoginResut " + loginInfo.login_result);
	}

	@Override
	public void notifyPayRechargeResult(PlatformInfo.PayInfo payInfo) {
		mPayInfo = payInfo;
		Log.d(TAG, "notifyPayRechargeResult " + payInfo.product_id);
	}
}
