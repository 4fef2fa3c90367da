package com.umeng.socialize;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK's entry (the share service is not in the project): one instance
 * for the application.
 */
public class UMShareAPI {

	private static UMShareAPI sInstance;
	private final Context context;

	private UMShareAPI(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized UMShareAPI get(Context context) {
		if (sInstance == null) {
			sInstance = new UMShareAPI(context);
		}
		return sInstance;
	}
}
