/*
 * Keeps one process-wide instance holding the application context. Each show call builds a fresh
 * TextView with white text on the packaged toast background and shows it as a long custom Toast
 * centered near the top.
 */
package com.belnedor.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.util.Utils;

/** The welcome-back line shown at the top of the screen after a login. */
public class WelcomeToast {
    private static WelcomeToast instance;
    private Context context;

    private WelcomeToast(Context context) {
        // Keeping the application context means the static instance does not retain the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    public static WelcomeToast getInstance(Context context) {
        if (instance == null) {
            instance = new WelcomeToast(context);
        }
        return instance;
    }

    public void show(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundResource(ResourceUtil.getDrawableId(context, "game_sdk_toastbackground"));
        int padding = Utils.dip2px(context, 10);
        view.setPadding(padding, padding, padding, padding);
        Toast toast = new Toast(context);
        toast.setView(view);
        // The y offset passes through Utils.dip2px, the same call used for the padding.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Utils.dip2px(context, 20));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
