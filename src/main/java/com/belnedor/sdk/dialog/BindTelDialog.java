/*
 * Runs phone binding in two steps inside a dialog. The send and bind buttons both go through
 * onClick, which records in sendingCode which one was pressed and calls ApiRequest.bindAccount
 * with this dialog as the callback. onSuccess reads the same flag to tell a code-sent reply from a
 * bind reply, so the flag must be set before every request. After a bind succeeds, the phone is
 * marked bound for the saved username before the dialog closes and the listener hears 1.
 */
package com.belnedor.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.data.UserDataStore;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.util.ApiRequest;
import com.belnedor.sdk.util.HttpTask;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

import org.json.JSONObject;

/**
 * Binds a phone to the account through request 7 (bindAccount): sent with an empty code the
 * server texts a code to the phone; sent with the code it binds. A reply {"code":1} is success,
 * any other code fails with its "msg". Bound → OnSettingComplete(1); closed → OnSettingComplete(0).
 */
public class BindTelDialog extends DialogFragment implements View.OnClickListener, HttpTask.ResponseCallback {
    private Activity activity;
    private OnAccountManagerListener listener;
    private EditText telInput, codeInput;
    private boolean sendingCode;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment. Only the
     * two-argument one sets the listener.
     */
    public BindTelDialog() {
    }

    public BindTelDialog(Activity activity, OnAccountManagerListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Refreshed from the attached host, so resource lookups and toasts use the Activity the
        // dialog is actually in.
        activity = getActivity();
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "game_sdk_dialog_bind_tel"), null);
        telInput = (EditText) view.findViewById(ResourceUtil.getId(activity, "et_tel"));
        codeInput = (EditText) view.findViewById(ResourceUtil.getId(activity, "et_identifying_code"));
        view.findViewById(ResourceUtil.getId(activity, "btn_send_code")).setOnClickListener(this);
        view.findViewById(ResourceUtil.getId(activity, "btn_bind_tel")).setOnClickListener(this);
        view.findViewById(ResourceUtil.getId(activity, "iv_back")).setOnClickListener(this);
        view.findViewById(ResourceUtil.getId(activity, "iv_dismiss")).setOnClickListener(this);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back and outside taps do nothing. Only iv_back and iv_dismiss close
        // the dialog, and both report 0 to the listener.
        getDialog().setCancelable(false);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String tel = telInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (id == ResourceUtil.getId(activity, "btn_send_code") || id == ResourceUtil.getId(activity, "btn_bind_tel")) {
            // Set before validation, so it always reflects the last button pressed, even when no
            // request is sent.
            sendingCode = id == ResourceUtil.getId(activity, "btn_send_code");
            if (tel.length() == 0) {
                ToastUtil.show(activity, ResourceUtil.getString(activity, "game_sdk_win_account_inpphone"));
            } else if (!sendingCode && code.length() == 0) {
                ToastUtil.show(activity, ResourceUtil.getString(activity, "game_sdk_win_account_codenull"));
            } else {
                // When a code is being sent, an empty code is passed whatever the code field
                // holds. The phone and the fixed "86" go with every request.
                ApiRequest.bindAccount(activity, this, GMcenter.getInstance(activity), sendingCode ? "" : code, tel, "86");
            }
        } else {
            dismiss();
            listener.OnSettingComplete(0);
        }
    }

    @Override
    public void onSuccess(int which, Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            // optInt gives 0 for a missing or non-numeric code, so such a reply shows its "msg",
            // which is empty if absent.
            if (json.optInt("code") != 1) {
                ToastUtil.show(activity, json.optString("msg"));
            } else if (sendingCode) {
                ToastUtil.show(activity, ResourceUtil.getString(activity, "game_sdk_win_account_sendsuc"));
            } else {
                ToastUtil.show(activity, ResourceUtil.getString(activity, "game_sdk_win_account_bindsuc"));
                // Keyed by the username saved in the store, not by the phone just typed.
                UserDataStore.setUserPhoneBound(activity, UserDataStore.getUsername(activity), true);
                dismiss();
                listener.OnSettingComplete(1);
            }
        } catch (Exception e) {
            Utils.E("bind tel " + e);
            // A reply that does not parse as JSON is shown to the user as its raw text.
            ToastUtil.show(activity, obj.toString());
        }
    }

    @Override
    public void onError(int which, int errorCode) {
        // Transport failures show one fixed message whichever step was running. The dialog stays
        // open, so the user can try again.
        ToastUtil.show(activity, ResourceUtil.getString(activity, "game_sdk_win_account_binderr"));
    }

    public void show(FragmentManager manager) {
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state, where a plain commit would throw.
        manager.beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }
}
