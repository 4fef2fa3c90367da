package com.ralsator.legend;

import android.content.Context;

/**
 * Holder of the ad SDK's set-up; the ad SDK itself is not in the project, so it keeps the
 * application context it was given.
 */
public class TTAdManagerHolder {

	private static Context sContext;

	public static void init(Context context) {
		// Keeps only the application context, so the static field holds no activity.
		sContext = context.getApplicationContext();
	}
}
