/*
 * On enter, logo_layout is inflated into the activity's logo container, and a main-looper callback
 * is scheduled to ask the state manager for state 2 after 1500 ms. exit cancels that callback and
 * clears the container, so an early exit never triggers a late switch and a re-entry does not
 * stack a second logo.
 */
package com.ralsator;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.game.ysgj3.R;

/**
 * Shows the game logo for a moment, then moves on to the SDK state.
 */
public class LogoState implements IGActivityState {

	public static final String TAG = "LogoState";
	private static final long LOGO_TIME = 1500;

	private IStateManager mStateMgr;
	private IGActivity mGameActivity;
	/**
	 * The main looper keeps the delayed switch on the UI thread, where view changes are allowed.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private ViewGroup mLogoLayout;

	private final Runnable mNextState = new Runnable() {
		@Override
		public void run() {
			mStateMgr.managerState(2);
		}
	};

	public LogoState(IStateManager state_mgr, IGActivity init_activity, IGame.IRalsator callback) {
		mStateMgr = state_mgr;
		mGameActivity = init_activity;
	}

	@Override
	public void enter() {
		Log.d(TAG, "enter LogoState");
		mLogoLayout = mGameActivity.getActivity().findViewById(R.id.GameApp_LogoRelativeLayout);
		mGameActivity.getActivity().getLayoutInflater().inflate(R.layout.logo_layout, mLogoLayout);
		mHandler.postDelayed(mNextState, LOGO_TIME);
	}

	@Override
	public void exit() {
		mHandler.removeCallbacks(mNextState);
		mLogoLayout.removeAllViews();
		Log.d(TAG, "exit LogoState");
	}
}
