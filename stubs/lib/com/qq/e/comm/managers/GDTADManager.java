package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Stand-in for the GDT ad SDK's manager (ad service, not in the project): keeps the app id it is
 * set up with.
 */
public class GDTADManager {

	private static final GDTADManager INSTANCE = new GDTADManager();
	private String appId;

	public static GDTADManager getInstance() {
		return INSTANCE;
	}

	public boolean initWith(Context context, String appId) {
		this.appId = appId;
		return true;
	}
}
