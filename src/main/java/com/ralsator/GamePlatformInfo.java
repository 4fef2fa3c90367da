package com.ralsator;

/**
 * The platform this build runs on, picked from the manifest's FOX_PLATFORM id.
 */
public class GamePlatformInfo {

	/** Platform names by id; an unknown id is the plain Android platform. */
	private static final String[] PLATFORM_NAMES = { "Android", "Android_Fox", "Android_YingYongHui", "Android_Kupai", "Android_Lenovo" };

	public static int enPlatform = 0;
	public static String enPlatformName = PLATFORM_NAMES[0];

	public static PlatformInfo getPlatformInfoByType(int type) {
		// An id outside the table falls back to 0, so type 7 or -1 gives "Android". Both statics
		// change on every call.
		enPlatform = type >= 0 && type < PLATFORM_NAMES.length ? type : 0;
		enPlatformName = PLATFORM_NAMES[enPlatform];
		return new PlatformInfo();
	}
}
