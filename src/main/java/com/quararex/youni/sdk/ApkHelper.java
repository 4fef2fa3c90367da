package com.quararex.youni.sdk;

/**
 * What the last check found of the wallet app on the device.
 */
public class ApkHelper {

    public enum AppCheckResult {
        NOT_INSTALLED, VERSION_TOO_LOW, INSTALLED
    }

    /**
     * Null until a check sets it.
     */
    public AppCheckResult appCheckResult;
}
