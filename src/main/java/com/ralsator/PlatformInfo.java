package com.ralsator;

/**
 * The platform's data as the game and the platform layer exchange it.
 */
public class PlatformInfo {

	/** The game's platform id and name, and its debug mode. */
	public static class GameInfo {
		/**
		 * platform_type is the id and platform_type_str its name.
		 */
		public int platform_type;
		public String platform_type_str;
		public int debug_mode;
	}

	/** Login result: 0 logged in, 1 not. */
	public static class LoginInfo {
		public int login_result;
	}

	public static class VersionInfo {
	}

	/** What the game asks to pay for. */
	public static class PayInfo {
		public String product_id;
		public float price;
	}

	public static class ShareInfo {
	}
}
