/*
 * Runs a one-tap registration dialog. On creation it calls ApiRequest.quickRegister, and a
 * successful action-37 reply fills in the username and password fields. The register button
 * validates the input and sends an encoded registration request answered as action 14. HttpTask
 * callbacks arrive in onSuccess and onError; registration replies are parsed in handleResult and
 * posted to a Handler. On failure the Handler shows a toast and notifies the RegisterListener. On
 * success it stores the credentials, saves an image of the account panel to the gallery, finishes
 * the host activity and calls GMcenter.checkLogin. The registering flag blocks a second submission
 * while one is pending, and the agreed flag gates submission on the agreement checkbox.
 */
package com.belnedor.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnedor.sdk.WebViewActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.UserDataStore;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.listener.RegisterListener;
import com.belnedor.sdk.util.ApiRequest;
import com.belnedor.sdk.util.HttpTask;
import com.belnedor.sdk.util.LoadingDialog;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.util.Validator;
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDialog extends DialogFragment implements HttpTask.ResponseCallback {
    private Activity activity;
    /**
     * These sizes are in dp and are converted to pixels by Utils.dip2px in onResume.
     */
    private int dialogWidth = 350;
    private int dialogHeight = 270;
    private TextView titleView;
    private TextView noticeView;
    private ImageView backButton;
    private ImageView agreeButton;
    private TextView userAgreementView;
    private TextView privateAgreementView;
    private ClearEditText usernameInput;
    private ClearEditText passwordInput;
    private Button saveScreenButton;
    private Button registerButton;
    private RelativeLayout onekeyLayout;

    /**
     * Starts true, so registering is allowed until the user unchecks the agreement icon.
     */
    private boolean agreed = true;
    /**
     * Set after a registration request is sent, and cleared when either callback reports action
     * 14.
     */
    private boolean registering;
    private LoginListener loginListener;
    private GMcenter center;
    private RegisterListener registerListener;
    private ConfigInfo config;

    public RegisterDialog() {
        // the system recreates the dialog through this constructor: it takes what the login screen hands in
        this(GMcenter.getCenter(null).getLoginListener(), GMcenter.getConfigInfo());
    }

    public RegisterDialog(LoginListener loginListener, ConfigInfo config) {
        this.loginListener = loginListener;
        // Read from the center rather than passed in, and possibly null, which is why every use in
        // the Handler is null-checked.
        this.registerListener = GMcenter.getCenter(null).getRegisterListener();
        this.config = config;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(ResourceUtil.getLayout(activity, "game_sdk_dialog_one_register"), null);
        bindViews(view);
        // The loading indicator is shown before the account request. onSuccess and onError dismiss
        // it for any action.
        LoadingDialog.show(activity, "");
        ApiRequest.quickRegister(activity, this);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = ResourceUtil.getStyle(activity, "game_sdk_MyAnim");
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        center = GMcenter.getInstance(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not cancelable, so the system back key and outside touches leave it open. The back
        // button is the way out, and it also finishes the host.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(activity, dialogWidth), Utils.dip2px(activity, dialogHeight));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.0f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);
    }

    private void bindViews(View layout) {
        agreeButton = (ImageView) layout.findViewById(ResourceUtil.getId(activity, "iv_read_agreement"));
        userAgreementView = (TextView) layout.findViewById(ResourceUtil.getId(activity, "tv_user_agreement"));
        privateAgreementView = (TextView) layout.findViewById(ResourceUtil.getId(activity, "tv_private_agreement"));
        backButton = (ImageView) layout.findViewById(ResourceUtil.getId(activity, "iv_back"));
        titleView = (TextView) layout.findViewById(ResourceUtil.getId(activity, "tv_title"));
        noticeView = (TextView) layout.findViewById(ResourceUtil.getId(activity, "tv_notice"));
        usernameInput = (ClearEditText) layout.findViewById(ResourceUtil.getId(activity, "et_user_name"));
        passwordInput = (ClearEditText) layout.findViewById(ResourceUtil.getId(activity, "et_password"));
        registerButton = (Button) layout.findViewById(ResourceUtil.getId(activity, "btn_register"));
        saveScreenButton = (Button) layout.findViewById(ResourceUtil.getId(activity, "btn_save_screen"));
        onekeyLayout = (RelativeLayout) layout.findViewById(ResourceUtil.getId(activity, "rl_onekey_register"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is dismiss the dialog, finish the host activity, then let the center
                // re-run its login check.
                closeDialog();
                activity.finish();
                center.checkLogin();
            }
        });
        saveScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the panel that holds the account fields as a bitmap and saves it to the
                // gallery. The success toast is shown without checking the save result.
                Utils.saveImageToGallery(activity, Utils.loadBitmapFromView(onekeyLayout));
                ToastUtil.show(activity, ResourceUtil.getString(activity, "game_sdk_win_save_success"));
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreed) {
                    ToastUtil.show(activity, ResourceUtil.getString(activity, "game_sdk_win_dialog_registration_agreement"));
                } else {
                    // Trimmed values are what get validated; doRegister builds the request from
                    // the fields' raw text.
                    doRegister(usernameInput.getText().toString().trim(), passwordInput.getText().toString().trim(), passwordInput.getText().toString().trim());
                }
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips both the flag and its icon, so the two stay in step.
                if (agreed) {
                    agreeButton.setImageResource(ResourceUtil.getDrawable(activity, "game_sdk_ic_uncheck"));
                    agreed = false;
                } else {
                    agreeButton.setImageResource(ResourceUtil.getDrawable(activity, "game_sdk_ic_check"));
                    agreed = true;
                }
            }
        });
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title", ResourceUtil.getString(activity, "game_sdk_win_tool_user_agreement"));
                intent.putExtra("url", config.getUserAgreementUrl());
                activity.startActivity(intent);
            }
        });
        privateAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title", ResourceUtil.getString(activity, "game_sdk_win_tool_private_agreement"));
                intent.putExtra("url", config.getPrivateAgreementUrl());
                activity.startActivity(intent);
            }
        });
    }

    private void doRegister(String username, String password, String password2) {

        // The checks run in order, so only the first failing field produces a toast. When
        // registering is already true, valid input is silently ignored.
        if (!Validator.isUsername(username)) {
            ToastUtil.show(activity, ResourceUtil.getString(activity, "game_sdk_win_account_accinfo"));
        } else if (!Validator.isPassword(password)) {
            ToastUtil.show(activity, ResourceUtil.getString(activity, "game_sdk_win_account_passinfo"));
        } else if (!registering) {
            String jsonInfo = Utils.getJsonInfo("reg", activity, usernameInput.getText().toString(), passwordInput.getText().toString(), config);
            LoadingDialog.show(activity, "");
            // The JSON is passed through Utils.toEncode and then URL-encoded so that it can be
            // sent as a request parameter. The single-argument URLEncoder.encode uses the platform
            // default charset.
            ApiRequest.sendParamsCode14(activity, this, URLEncoder.encode(Utils.toEncode(jsonInfo)));
            registering = true;
        }
    }


    /**
     * what 0 means failure and 200 means success; any other code only shows its text. A message
     * with no obj, such as the one posted by onError, shows an empty toast and passes "" to
     * registerFailed.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String text = msg.obj == null ? "" : msg.obj.toString();
            switch (msg.what) {
                case 0:
                    ToastUtil.show(activity, text);
                    if (registerListener != null) {
                        registerListener.registerFailed(text);
                    }
                    break;
                case 200:
                    ToastUtil.show(activity, ResourceUtil.getString(activity, "game_sdk_win_register_success"));
                    Utils.saveImageToGallery(activity, Utils.loadBitmapFromView(onekeyLayout));
                    ToastUtil.show(activity, ResourceUtil.getString(activity, "game_sdk_win_save_success"));

                    // The success path runs in this order: close the dialog, persist the username,
                    // the password and the flag "1", finish the host, re-check login, and finally
                    // notify the listener.
                    closeDialog();
                    UserDataStore.saveUsername(activity, usernameInput.getText().toString());
                    UserDataStore.savePassword(activity, passwordInput.getText().toString());
                    UserDataStore.saveRegisterFlag(activity, "1");
                    activity.finish();
                    center.checkLogin();
                    if (registerListener != null) {
                        registerListener.registerSuccessed();
                    }
                    break;
                default:
                    ToastUtil.show(activity, text);
                    break;
            }
        }
    };

    /**
     * Only code 1 maps to the success message; every other code, and any parse failure, becomes a
     * what-0 failure carrying msg. For example, {"code":1} sets code to 1, but getString("msg")
     * then throws, so code is reset to 0 and the result is treated as a failure with empty text.
     */
    private void handleResult(String result) {
        int code = 0;
        String msg = "";
        try {
            JSONObject object = new JSONObject(result);
            code = object.getInt("code");
            msg = object.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
            code = 0;
        }
        Message message = new Message();
        switch (code) {
            case 1:
                messageHandler.sendMessage(messageHandler.obtainMessage(200));
                break;
            case 0:
            default:
                message.what = 0;
                message.obj = msg;
                messageHandler.sendMessage(message);
                break;
        }
    }

    @Override
    public void onSuccess(int action, Object obj) {
        Utils.E("ACTION_REGISTER_ONE  " + action);
        LoadingDialog.dismiss();
        switch (action) {
            // A null or empty body counts as a failure. Otherwise the body is decoded by
            // Utils.jsonDecoder before parsing, and any exception there is also reported as a
            // failure.
            case 14:
                registering = false;
                if (obj == null || obj.toString().length() <= 0)
                    messageHandler.sendMessage(messageHandler.obtainMessage(0));
                else try {
                    String msg = Utils.jsonDecoder(obj.toString());
                    handleResult(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendMessage(messageHandler.obtainMessage(0));
                }
                break;
            // The fields are filled only when code is 1, and an empty username or password leaves
            // its field untouched. The cursor then moves to the end of the username field.
            case 37:
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        JSONObject object = new JSONObject(obj.toString());
                        if (Utils.checkInt(object.get("code")) == 1) {
                            String username = Utils.checkEmpty(object.get("username"));
                            String password = Utils.checkEmpty(object.get("password"));
                            if (!username.equals("")) {
                                usernameInput.setText(username);
                            }
                            if (!password.equals("")) {
                                passwordInput.setText(password);
                            }
                            usernameInput.setSelection(usernameInput.getText().length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onError(int action, int error) {
        Utils.E("ACTION_REGISTER_ONE  " + action + "  statusCode  " + error);
        LoadingDialog.dismiss();
        // Only a registration error clears registering and reports a failure. An error for any
        // other action just removes the loading indicator, leaving the fields as they were.
        switch (action) {
            case 14:
                registering = false;
                messageHandler.sendMessage(messageHandler.obtainMessage(0));
                break;
        }
    }

    public void showDialog(FragmentManager manager) {
        // commitAllowingStateLoss avoids an exception when the host has already saved its state.
        // In that case, the added dialog is not restored if the activity is recreated.
        manager.beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }


    /**
     * Only dismisses the dialog. Callers that also need the host finished, such as the back button
     * and the success path, do that themselves.
     */
    public void closeDialog() {
        dismiss();
    }
}
