package com.ralsator.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device's id and name, as the login record sends them.
 */
public class DeviceUtil {

	/** A UUID made from the device's Android id, the same on every call. */
	public static String getDeviceUUID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// String.valueOf turns a null id into "null", so a UUID is still made. The UUID is
		// name-based, so the same id always gives the same UUID.
		return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
	}

	public static String getDeviceProductName(Context context) {
		return Build.PRODUCT;
	}
}
