package com.belnedor.sdk.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Static helpers that read the device's SDK level and screen size.
 */
public class DeviceUtils {
	
	/**
	 * Returns the SDK level of the device, or 19 if it cannot be read.
	 */
	public static int getSdkVersion(Context context) {
		// KITKAT is 19; it is returned only if reading SDK_INT throws.
		int sdkVersion = Build.VERSION_CODES.KITKAT ;
		try {
			sdkVersion = Build.VERSION.SDK_INT ;
		} catch (Exception e) {}
		return sdkVersion ;
	}
	
	/**
	 * Scale of the shorter screen side relative to 640 pixels.
	 */
	public static float getScale(Context context){
		int ScreenW = DeviceUtils.getScreenWidth(context);
		int ScreenH = DeviceUtils.getScreenHeight(context);
		
		// The scale uses the shorter side, so it is the same in portrait and landscape; 720x1280
		// gives 720/640 = 1.125.
		int screenXorY = ScreenW < ScreenH ? ScreenW : ScreenH;
		return screenXorY/640f;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		return displayMetrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		return displayMetrics.heightPixels;
	}
	
	
}
