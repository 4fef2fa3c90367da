package com.ralsator;

/**
 * One state of the game activity; the state manager exits the current one before it enters the
 * next.
 */
public interface IGActivityState {

	/**
	 * Called only once the previous state has exited.
	 */
	void enter();

	void exit();
}
