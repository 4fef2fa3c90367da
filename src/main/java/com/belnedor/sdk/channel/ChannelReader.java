/*
 * Reads the distribution channel that the app declares in its own manifest and returns it as text.
 */
package com.belnedor.sdk.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** The channel named by the manifest's meta-data "128SY_CHANNEL"; null when there is none. */
public class ChannelReader {

    public static String readChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all, so it is checked
            // before get.
            Object channel = info.metaData == null ? null : info.metaData.get("128SY_CHANNEL");
            // toString is used because Android stores a numeric meta-data value as an Integer, not
            // a String. A numeric channel still comes back as text.
            return channel == null ? null : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // The package is the running app's own, so this path is treated as having no channel.
            return null;
        }
    }
}
