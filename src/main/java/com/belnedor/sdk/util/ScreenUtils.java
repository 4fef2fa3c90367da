/*
 * Reads the app's display size in pixels and turns it into a scale factor against a reference
 * screen.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenUtils {

    /**
     * Scale relative to a 1024 wide (portrait) or 768 high (landscape) reference screen.
     */
    public static float getScaleRatio(Context context) {
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        float scale;
        // Portrait screens compare width to 1024, and landscape or square screens compare height
        // to 768. For example, 1080x1920 gives about 1.055 and 1920x1080 gives 1.40625.
        if (width < height) {
            scale = width / 1024f;
        } else {
            scale = height / 768f;
        }
        return scale;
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
