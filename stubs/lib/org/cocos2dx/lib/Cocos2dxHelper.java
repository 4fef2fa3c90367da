package org.cocos2dx.lib;

/**
 * Stand-in for the Cocos2d-x engine's helper (the engine is not in the project): records each call
 * the platform bridge makes into the engine.
 */
public class Cocos2dxHelper {

	public static int enterMainFrameCalls;

	public static void nativeHasEnterMainFrame() {
		enterMainFrameCalls++;
	}
}
