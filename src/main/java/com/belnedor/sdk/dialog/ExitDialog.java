/*
 * Shows a two-button confirmation built from the SDK's named layout and strings. Confirm closes
 * the dialog first and then asks GMcenter for the exit listener at that moment, so a listener
 * registered after the dialog opened is still used. Cancel only closes the dialog and reports
 * nothing.
 */
package com.belnedor.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.listener.ExitGameListener;

/** Asks the player to confirm leaving the game; confirm goes to GMcenter's ExitGameListener. */
public class ExitDialog extends DialogFragment {
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "game_sdk_dialog_exit"), null);
        ((TextView) view.findViewById(ResourceUtil.getId(activity, "game_sdk_dialog_title")))
                .setText(ResourceUtil.getString(activity, "game_sdk_win_dialog_exit_title"));
        ((TextView) view.findViewById(ResourceUtil.getId(activity, "game_sdk_dialog_message")))
                .setText(ResourceUtil.getString(activity, "game_sdk_win_dialog_exit_message"));
        Button confirm = (Button) view.findViewById(ResourceUtil.getId(activity, "game_sdk_dialog_positiveButton"));
        Button cancel = (Button) view.findViewById(ResourceUtil.getId(activity, "game_sdk_dialog_negativeButton"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Looked up on every click rather than stored. When none is registered, confirming
                // only closes the dialog.
                ExitGameListener listener = GMcenter.getInstance(activity).getExitGameListener();
                if (listener != null) {
                    listener.exitSuccessed();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Must run before the view is returned, because a window feature cannot be requested once
        // the dialog's content is set. The dialog stays cancelable, so back also closes it without
        // calling the listener.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    /**
     * Uses the given activity's fragment manager. Committing with state loss allowed avoids the
     * exception a plain commit throws after the activity has saved its state.
     */
    public void showIn(Activity activity) {
        activity.getFragmentManager().beginTransaction().add(this, toString())
                .commitAllowingStateLoss();
    }
}
