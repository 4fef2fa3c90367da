/*
 * Shows one full-screen loading dialog, with a spinning image and an optional message, and closes
 * it from any thread. show and dismiss only post messages to a main-looper Handler. Creation, text
 * changes and dismissal therefore all happen on the main thread, in the order they were posted.
 * The dialog, its message view and the context live in static fields shared by every caller.
 */
package com.belnedor.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnedor.sdk.center.ResourceUtil;

public class LoadingDialog {
    private static Context appContext;
    private static AlertDialog dialog;
    private static TextView messageView;
    /**
     * Message 0 opens a new dialog, 1 changes the message text, and 2 closes the current dialog.
     */
    private static Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    String message = (String) msg.obj;
                    // An empty message is replaced with the default loading string from resources.
                    if (StringUtil.isEmpty(message))
                        message = ResourceUtil.getString(appContext, "game_sdk_data_loading");
                    if (dialog != null) {
                        // 立即关闭旧对话框，避免延后的关闭消息关掉新对话框
                        dialog.dismiss();
                        dialog.cancel();
                        dialog = null;
                        messageView = null;
                    }
                    // showDialog turns outside-touch cancelling off. The next two calls turn
                    // cancelling by back press and by an outside tap back on.
                    showDialog(message);
                    setCanceledOnTouchOutside(true);
                    setCancelable(true);
                    break;
                }
                case 1:
                	String message1 = (String) msg.obj;
                	// messageView is non-null only while a dialog exists. An empty text hides a
                	// visible message; a non-empty one replaces the text and shows the view if it
                	// was hidden.
                	if(messageView.getVisibility() == View.VISIBLE){
                		if(StringUtil.isEmpty(message1)){
                    		messageView.setVisibility(View.GONE);
                    	}else{
                    		messageView.setText(message1);
                    	}
                	}else{
                		if(!StringUtil.isEmpty(message1)){
                			messageView.setText(message1);
                            messageView.setVisibility(View.VISIBLE);
                		}
                	}
                    break;
                case 2:
                    // Because messages run in order, a dismiss posted after a show closes that
                    // show's dialog.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog.cancel();
                        dialog = null;
                        messageView = null;
                    }
                    break;
            }
        }
    };

    private static void showDialog(String message) {
        // show stores the context before posting, so this bails out only when show was given null.
        if (appContext == null)
            return;
        View rootView = LayoutInflater.from(appContext).inflate(
            ResourceUtil.getResId(appContext, "layout", "game_sdk_progress_dialog"), null);
        dialog = new AlertDialog.Builder(appContext, ResourceUtil.getStyleId(appContext,"game_sdk_processDialog")).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        
        // A failure to show is only logged; the view is still built and set as the window content.
        try {
			dialog.show();
		} catch (Exception e) {
			Utils.E("Loading Dialog Error = " + e.getMessage());
		}
        ImageView loadAnimImg = (ImageView) rootView.findViewById(ResourceUtil.getResId(appContext, "id", "game_sdk_loading_animato"));
        messageView = (TextView) rootView.findViewById(ResourceUtil.getResId(appContext, "id", "game_sdk_loading_title"));
        View loadGroup = rootView.findViewById(ResourceUtil.getResId(appContext, "id", "game_sdk_loading_group"));


        // Reached only if the default loading string itself is empty, since case 0 substitutes it
        // for an empty message.
        if (StringUtil.isEmpty(message)) {
        	messageView.setVisibility(View.GONE);
        	int color = ResourceUtil.getResId(appContext,"","");
        	loadGroup.setBackgroundColor(color);
        }else{
        	messageView.setVisibility(View.VISIBLE);
    		messageView.setText(message);
        	
        }
        Animation loadAnim = AnimationUtils.loadAnimation(appContext,ResourceUtil.getResId(appContext, "anim", "game_sdk_loading_rotate"));
        loadAnimImg.startAnimation(loadAnim);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        // Replaces the AlertDialog's own layout with the inflated view; this happens after show,
        // with the window set to fill the screen.
        dialog.getWindow().setContentView(rootView);
    }

    public static void show(Context context, String message) {
        // The context is kept as given, not converted to an application context, and the dialog is
        // built with it.
        appContext = context;
        Message msg = new Message();
        msg.what = 0;
        msg.obj = message;
        uiHandler.sendMessage(msg);
    }

    /**
     * Acts at once on whatever dialog exists, not through the handler. Called right after show, it
     * therefore reaches the previous dialog, or none.
     */
    public static void setCancelable(boolean b) {
        if (dialog != null) {
            dialog.setCancelable(b);
        }
    }

    public static void setCanceledOnTouchOutside(boolean b) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(b);
        }
    }

    public static void dismiss() {
        // Queues the close, so it takes effect after any show posted earlier.
        uiHandler.sendEmptyMessage(2);
    }
}
