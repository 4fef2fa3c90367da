package com.qq.e.comm.managers.setting;

/**
 * Stand-in for the GDT ad SDK's global settings (ad service, not in the project): keeps the values.
 */
public class GlobalSetting {

	private static int channel;
	private static boolean enableMediationTool;

	public static void setChannel(int value) {
		channel = value;
	}

	public static void setEnableMediationTool(boolean value) {
		enableMediationTool = value;
	}
}
