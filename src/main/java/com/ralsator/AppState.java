/*
 * While this state is entered, the platform bridge singleton is initialised with the activity and
 * its game info, and the one callback object is registered for the SDK, update and app-state
 * roles. The Cocos2dx surface view is then made visible. exit reverses this, hiding the view
 * before uninitialising the bridge.
 */
package com.ralsator;

import android.util.Log;
import android.view.View;

import com.game.ysgj3.R;
import com.ralsator.legend.platform.PlatformActions;

/**
 * The game runs: the platform bridge is set up for the activity and the game view shows.
 */
public class AppState implements IGActivityState {

	public static final String TAG = "AppState";

	private IGActivity mGameActivity;
	private IGame.IRalsator mCallback;

	public AppState(IStateManager state_mgr, IGActivity init_activity, IGame.IRalsator callback) {
		mGameActivity = init_activity;
		mCallback = callback;
	}

	@Override
	public void enter() {
		Log.d(TAG, "enter AppState");
		PlatformActions actions = PlatformActions.getInstance();
		actions.init(mGameActivity, mGameActivity.getGameInfo());
		actions.setPlatformSDKStateCallback(mCallback);
		actions.setGameUpdateStateCallback(mCallback);
		actions.setGameAppStateCallback(mCallback);
		mGameActivity.getActivity().findViewById(R.id.GameApp_Cocos2dxGLSurfaceView).setVisibility(View.VISIBLE);
	}

	@Override
	public void exit() {
		mGameActivity.getActivity().findViewById(R.id.GameApp_Cocos2dxGLSurfaceView).setVisibility(View.GONE);
		PlatformActions.getInstance().unInit();
		Log.d(TAG, "exit AppState");
	}
}
