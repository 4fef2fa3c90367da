package com.ralsator;

/**
 * Switches the game activity between its states by id.
 */
public interface IStateManager {

	/**
	 * GameActivity starts at id 1, and LogoState moves on to 2.
	 */
	void managerState(int stateID);
}
