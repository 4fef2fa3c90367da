/*
 * Holds at most one ball in floatView and one bar popup in barWindow. showFloat inflates the ball
 * on first use, for whichever activity it is given. hideFloat and removeFloat close the bar first.
 * removeFloat also detaches the ball and clears it, so the next showFloat inflates a new one.
 */
package com.belnedor.sdk.util;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.dialog.FloatBarView;
import com.belnedor.sdk.listener.ActionBarlistener;

/**
 * The float ball (layout game_sdk_float_view) on the game activity's window, bound by GMcenter.
 * It is made hidden; a tap on it opens the float bar beside it, and the bar's changeBar closes it.
 */
public class FloatViewService extends Service implements ActionBarlistener {
    /**
     * Binding callers get this service itself through getService and call its methods directly.
     */
    private final IBinder binder = new LocalBinder();
    private View floatView;
    private PopupWindow barWindow;

    public class LocalBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void createFloat(Activity activity) {
        // Nothing happens for a null activity or when a ball already exists, so a second activity
        // gets no ball until removeFloat runs.
        if (activity == null || floatView != null)
            return;
        floatView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "game_sdk_float_view"), null);
        floatView.setVisibility(View.GONE);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBar(v);
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(floatView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
    }

    private void showBar(View ball) {
        // A tap while the bar is showing closes it, so taps on the ball toggle the bar.
        if (barWindow != null && barWindow.isShowing()) {
            changeBar(0);
            return;
        }
        // The bar gets its bbs entry only when bbsswitch is 1.
        FloatBarView bar = new FloatBarView(ball.getContext(), this, GMcenter.getConfigInfo().getBbsSwitch() == 1);
        barWindow = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barWindow.setOutsideTouchable(true);
        // The x offset of the ball's width and the y offset of minus its height place the bar's
        // top-left at the ball's top-right corner; for a 48×48 ball the bar starts 48 px to the
        // right, level with the ball's top.
        barWindow.showAsDropDown(ball, ball.getWidth(), -ball.getHeight());
    }

    @Override
    public void changeBar(int state) {
        // The state argument is ignored; clearing the field makes the next tap build a new bar.
        if (barWindow != null) {
            barWindow.dismiss();
            barWindow = null;
        }
    }

    public void showFloat(Activity activity) {
        if (floatView == null)
            createFloat(activity);
        if (floatView != null)
            floatView.setVisibility(View.VISIBLE);
    }

    public void hideFloat(Activity activity) {
        changeBar(0);
        if (floatView != null)
            floatView.setVisibility(View.GONE);
    }

    public void removeFloat(Activity activity) {
        changeBar(0);
        if (floatView != null && floatView.getParent() != null)
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        floatView = null;
    }
}
