/*
 * Lazily created, synchronized singleton that compares the installed wallet package with a
 * Version. Each check stores a fresh ApkHelper in the public apkHelper field, so after the boolean
 * returns, callers can read whether the wallet was absent or too old.
 */
package com.quararex.youni.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class YouniHelper {
    public static String PKG_NAME = "com.quararex.youni.wallet";

    private static YouniHelper instance;

    private Context mContext;
    public ApkHelper apkHelper;

    public static synchronized YouniHelper getInstance(Context context) {
        if (instance == null) {
            instance = new YouniHelper();
        }
        // The context is replaced on every getInstance call, always with the application context.
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    /**
     * Whether the wallet (PKG_NAME) is installed at the version the switch server expects, or newer.
     */
    public boolean checkIsYouniInstalled(Version version, boolean isTest) {
        apkHelper = new ApkHelper();
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(PKG_NAME, 0);
            // Equal version codes count as installed: with 5 expected, an installed 5 gives
            // INSTALLED and an installed 4 gives VERSION_TOO_LOW.
            apkHelper.appCheckResult = info.versionCode >= version.expectedVersion
                    ? ApkHelper.AppCheckResult.INSTALLED : ApkHelper.AppCheckResult.VERSION_TOO_LOW;
        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws for an absent package rather than returning null; this catch
            // is the only place NOT_INSTALLED is set.
            apkHelper.appCheckResult = ApkHelper.AppCheckResult.NOT_INSTALLED;
        }
        return apkHelper.appCheckResult == ApkHelper.AppCheckResult.INSTALLED;
    }
}
