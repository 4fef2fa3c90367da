/*
 * Acts as the state entered for ID 2: enter reads the game info, queues a delayed message, then
 * asks the manager for state 4. Since the manager has already made this instance current, that
 * switch calls exit here, which clears every field and removes the queued message before it fires.
 * The inner callback forwards platform-init completion and also requests state 4.
 */
package com.ralsator;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralsator.legend.platform.PlatformActions;

/** 
 * @ClassName: SDKState 
 * @Description:  游戏sdkstate处理类--各个平台的sdk初始化之类
 */

public class SDKState implements IGActivityState {

	public static final String TAG = "SDKState";

	private IStateManager mStateMgr;
	private IGActivity mGameActivity;
	private IGame.ISDKStateCallback mCallback;
	private PlatformInfo.GameInfo mGameInfo;
	private PlatformSDKStateHandler mHandler;
	private static final int PlatformSDKState_MainThreadMsg_DoInitAfterSetView = 0;

	public SDKState(IStateManager state_mgr, IGActivity init_activity, IGame.ISDKStateCallback callback) {
		mStateMgr = state_mgr;
		mGameActivity = init_activity;
		mCallback = callback;
	}

	@Override
	public void enter() {
		Log.d(TAG, "enter PlatformSDKState");
		mGameInfo = mGameActivity.getGameInfo();
		// A Handler built with no Looper binds to the calling thread's Looper, so enter must run
		// on a thread that has one.
		mHandler = new PlatformSDKStateHandler();
		mHandler.sendEmptyMessageDelayed(PlatformSDKState_MainThreadMsg_DoInitAfterSetView, 100);
		// Move straight on to state 4 (AppState)
		mStateMgr.managerState(4);
	}

	@Override
	public void exit() {
		mStateMgr = null;
		mGameActivity = null;
		mCallback = null;
		mGameInfo = null;
		if (mHandler != null) {
			mHandler.removeMessages(PlatformSDKState_MainThreadMsg_DoInitAfterSetView);
			mHandler = null;
		}
		Log.d(TAG, "exit PlatformSDKState");
	}

	private IPlatformActions createPlatformSDKByType( int sdktype ) {
		// The sdktype argument does not affect the result; every call returns the shared
		// PlatformActions instance.
		return PlatformActions.getInstance();
	}

	private class PlatformSDKStateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	}

	private class PlatformSDKStateCallback implements IGame.ISDKStateCallback {

		@Override
		public void initPlatform(IPlatformActions platformActions) {
		}

		@Override
		public void notifyInitPlatformComplete() {
			// Both fields are nulled by exit, so this works only while the state has not exited.
			mCallback.notifyInitPlatformComplete();
			mStateMgr.managerState(4);
		}

	}
}
