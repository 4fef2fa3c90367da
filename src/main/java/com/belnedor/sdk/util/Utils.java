package com.belnedor.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.UserDataStore;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static boolean sDebug;

    public static void E(String msg) {
        // Every message is logged at error level under "GameSDK", whatever sDebug is.
        Log.e("GameSDK", msg);
    }

    /** An int from a JSON or meta-data value: numbers as they are, text parsed, anything else 0. */
    public static int checkInt(Object value) {
        // Fractions are cut: 2.9 gives 2.
        if (value instanceof Number)
            return ((Number) value).intValue();
        try {
            // " 7 " gives 7. null becomes "null", which gives 0.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Text from a JSON value; "" for a missing or null one. */
    public static String checkEmpty(Object value) {
        // JSONObject.NULL is JSON null; without this check it would become "null".
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    /** The coop id is the channel's number; 1 when the channel is not a number. */
    public static int checkCoopId(String channel) {
        try {
            // "12 " gives 12, "" gives 1.
            return Integer.parseInt(channel.trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * The request encoding the server shares: Base64 (no line breaks) of the UTF-8 text. Callers
     * URL-encode the result.
     */
    public static String toEncode(String text) {
        try {
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always present, so this branch is not expected.
            return "";
        }
    }

    /** The reply encoding, the reverse of toEncode: Base64 of the UTF-8 text. */
    public static String jsonDecoder(String text) throws Exception {
        // DEFAULT also accepts line breaks. Invalid Base64 throws IllegalArgumentException to the
        // caller.
        return new String(Base64.decode(text.trim(), Base64.DEFAULT), "UTF-8");
    }

    public static String getJsonInfo(String action, Context context, String username, String password, ConfigInfo config) {
        return getJsonInfo(action, context, username, password, config, null, null);
    }

    /** The action's JSON: ac, username, password, appid, coopid, device, and uid and nickname where given. */
    public static String getJsonInfo(String action, Context context, String username, String password, ConfigInfo config,
                                     String uid, String nickname) {
        JSONObject json = base(action, context, config);
        try {
            json.put("username", username);
            json.put("password", password);
            // uid and nickname are added only when non-null, so the short form leaves them out.
            if (uid != null)
                json.put("uid", uid);
            if (nickname != null)
                json.put("nickname", nickname);
        } catch (JSONException e) {
            E("getJsonInfo " + e);
        }
        return json.toString();
    }

    /** The real-name JSON: ac, the current account and session, realname, idcard, appid, coopid, device. */
    public static String getJsonInfoByShiming(String action, Context context, String realName, String idNumber, ConfigInfo config) {
        JSONObject json = base(action, context, config);
        try {
            // Account and session come from the store, not from arguments.
            json.put("username", UserDataStore.getUsername(context));
            json.put("sessionid", UserDataStore.getSessionId(context));
            json.put("realname", realName);
            json.put("idcard", idNumber);
        } catch (JSONException e) {
            E("getJsonInfoByShiming " + e);
        }
        return json.toString();
    }

    private static JSONObject base(String action, Context context, ConfigInfo config) {
        JSONObject json = new JSONObject();
        try {
            json.put("ac", action);
            json.put("appid", config.getAppId());
            json.put("coopid", config.getCoopId());
            // device is the ANDROID_ID.
            json.put("device", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            E("getJsonInfo " + e);
        }
        return json;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 rounds to the nearest pixel: 11 dip at density 1.5 gives 16.5 + 0.5, which is
        // 17.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Draws the view into a bitmap (laying it out first if it has no size yet). */
    public static Bitmap loadBitmapFromView(View view) {
        // A view never laid out is measured without limits and placed at 0,0 so it has a size to
        // draw.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // At least 1 px each way, since createBitmap throws on a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Adds the bitmap to the device's pictures. */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        // The millisecond suffix gives each image a distinct title.
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "account_" + System.currentTimeMillis(), null);
    }
}
