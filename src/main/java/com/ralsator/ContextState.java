/*
 * Holds nothing and ignores its constructor arguments; entering and leaving only write a debug log
 * line.
 */
package com.ralsator;

import android.util.Log;

/**
 * State 3: no flow enters it.
 */
public class ContextState implements IGActivityState {

	public static final String TAG = "ContextState";

	public ContextState(IStateManager state_mgr, IGActivity init_activity, IGame.IRalsator callback) {
	}

	@Override
	public void enter() {
		Log.d(TAG, "enter ContextState");
	}

	@Override
	public void exit() {
		Log.d(TAG, "exit ContextState");
	}
}
