package com.ralsator;

import android.app.Activity;

/**
 * The game activity as the states and the platform layer see it.
 */
public interface IGActivity {

	Activity getActivity();

	/**
	 * GameActivity builds a new GameInfo on each call.
	 */
	PlatformInfo.GameInfo getGameInfo();
}
