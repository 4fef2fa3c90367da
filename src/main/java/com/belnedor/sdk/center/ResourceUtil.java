/*
 * Turns resource names into ids at run time, so the SDK's layouts, views, drawables, styles and
 * strings are found by name inside whatever app package bundles them. Every method delegates to
 * getIdentifier. The getId/getResId/getResourceId trio and the layout, drawable and style pairs
 * are second names that return the same value.
 */
package com.belnedor.sdk.center;

import android.content.Context;

/**
 * Looks resources up by type and name in the app's own package (getIdentifier); 0 when there is
 * none.
 */
public class ResourceUtil {

    /**
     * Mind the argument order: callers pass type before name, but Resources.getIdentifier takes
     * name before type.
     */
    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String type, String name) {
        return getIdentifier(context, type, name);
    }

    public static int getResId(Context context, String type, String name) {
        return getIdentifier(context, type, name);
    }

    public static int getResourceId(Context context, String type, String name) {
        return getIdentifier(context, type, name);
    }

    /**
     * Shorthand for the "id" type, used for every view lookup in the dialogs.
     */
    public static int getId(Context context, String name) {
        return getIdentifier(context, "id", name);
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, "layout", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, "layout", name);
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, "drawable", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, "drawable", name);
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, "style", name);
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, "style", name);
    }

    /**
     * An unknown name gives id 0, and Resources.getString(0) throws Resources.NotFoundException
     * rather than returning null or "".
     */
    public static String getString(Context context, String name) {
        return context.getResources().getString(getIdentifier(context, "string", name));
    }
}
