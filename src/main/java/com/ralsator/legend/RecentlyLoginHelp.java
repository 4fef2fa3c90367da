package com.ralsator.legend;

/**
 * The role that last entered the game, as the engine sets it.
 */
public class RecentlyLoginHelp {

	/**
	 * Empty, not null, until the engine sets a role.
	 */
	public static String mPlayerId = "";
	public static String mPlayerName = "";
	public static int mlv;
	public static int mServerID;
	public static int mVipLvl;
}
