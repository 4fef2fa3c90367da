/*
 * Builds the login form in onCreateView and sends every tap to the single onClick, which tells the
 * views apart by resource ids looked up by name. A valid login stores the credentials and the
 * account map in UserDataStore, sends the request, then dismisses this dialog and finishes the
 * host activity without waiting for the reply. Cancelling also finishes the activity and reports
 * "1" to logcancelSuccessed. config is read in onCreateView and onClick, so it must be set through
 * the two-argument constructor before the dialog is shown.
 */
package com.belnedor.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnedor.sdk.WebViewActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.UserDataStore;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.util.ApiRequest;
import com.belnedor.sdk.util.LoadingDialog;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.util.Validator;
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The login dialog: account and password with the saved accounts in a drop-down list, show
 * password, auto login, login (request 3, answered to GMcenter), register, QQ, Weibo and WeChat
 * sign-in, the agreement pages. The entries follow the config flags: register per oneregister
 * (closed per closereg), the third-party row per thirdstatus, each sign-in per qqlogin,
 * weibologin and weixinlogin, the customer-service line per kefu.
 */
public class StartupDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Request code for launching WeChat; because activity.startActivityForResult is used, the
     * result arrives at the host activity, not at this fragment.
     */
    private static final int REQUEST_WECHAT_LOGIN = 1000;

    /**
     * Assigned in onCreateView; every handler below uses it, so they rely on the view having been
     * created.
     */
    private Activity activity;
    /**
     * Passed to setCancelable in onCreateView; it stays false when the no-argument constructor is
     * used.
     */
    private boolean cancelable;
    private ConfigInfo config;
    private ClearEditText accountInput, passwordInput;
    private ImageView autoLoginIcon, showPasswordIcon;
    private ListView accountList;
    /**
     * Flipped on each show-password tap; false pairs with PasswordTransformationMethod, which
     * masks the text.
     */
    private boolean passwordShown;

    /**
     * Android uses this constructor when it re-creates a fragment; cancelable is then false and
     * config is null.
     */
    public StartupDialog() {
    }

    /**
     * The Boolean is unboxed into the field, so passing null throws a NullPointerException.
     */
    public StartupDialog(Boolean cancelable, ConfigInfo config) {
        this.cancelable = cancelable;
        this.config = config;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Inflated with a null parent, so the root's layout parameters are not applied and the
        // dialog window sizes the view.
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "game_sdk_dialog_login"), null);
        accountInput = (ClearEditText) view.findViewById(ResourceUtil.getId(activity, "et_account"));
        passwordInput = (ClearEditText) view.findViewById(ResourceUtil.getId(activity, "et_password"));
        autoLoginIcon = (ImageView) view.findViewById(ResourceUtil.getId(activity, "iv_auto_login"));
        showPasswordIcon = (ImageView) view.findViewById(ResourceUtil.getId(activity, "iv_show_password"));
        accountList = (ListView) view.findViewById(ResourceUtil.getId(activity, "lv_account_list"));
        // Each listed id must exist in the layout, because findViewById would return null and
        // setOnClickListener would then throw.
        for (String id : new String[]{"iv_account_list", "iv_show_password", "ll_auto_login", "btn_login", "tv_register_now",
                "ll_qq_login", "ll_sina_login", "ll_wechat_login", "tv_user_agreement", "tv_private_agreement"}) {
            view.findViewById(ResourceUtil.getId(activity, id)).setOnClickListener(this);
        }
        // A flag shows its entry only when it equals 1; any other value hides it with GONE.
        show(view, "tv_register_now", config.getOneRegister() == 1);
        show(view, "ll_third_party_login", config.getThirdStatus() == 1);
        show(view, "ll_qq_login", config.getQqLogin() == 1);
        show(view, "ll_sina_login", config.getWeiboLogin() == 1);
        show(view, "ll_wechat_login", config.getWeixinLogin() == 1);
        // getKefu must not be null; an empty string hides the customer-service line.
        show(view, "tv_customer_service", config.getKefu().length() > 0);
        ((TextView) view.findViewById(ResourceUtil.getId(activity, "tv_customer_service"))).setText(config.getKefu());
        // Pre-fills the last stored username and password.
        accountInput.setText(UserDataStore.getUsername(activity));
        passwordInput.setText(UserDataStore.getPassword(activity));
        // The drop-down starts hidden and is only filled by showAccounts on the first arrow tap.
        accountList.setVisibility(View.GONE);
        updateAutoLogin();
        // Runs before DialogFragment puts the view into its dialog, which requestWindowFeature
        // requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog never close it; only the back key can cancel it, and only
        // when cancelable is true.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(cancelable);
        return view;
    }

    private void show(View view, String id, boolean shown) {
        view.findViewById(ResourceUtil.getId(activity, id)).setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the stored flag each time, so the icon always matches UserDataStore rather than a
     * local copy.
     */
    private void updateAutoLogin() {
        autoLoginIcon.setImageResource(ResourceUtil.getDrawableId(activity,
                UserDataStore.isAutoLogin(activity) ? "game_sdk_ic_check" : "game_sdk_ic_uncheck"));
    }

    @Override
    public void onClick(View v) {
        // An if-chain instead of a switch, because the ids are resolved by name at runtime and are
        // not constants.
        int id = v.getId();
        if (id == ResourceUtil.getId(activity, "iv_account_list")) {
            // A visible list is hidden; a hidden one is rebuilt from storage, so earlier deletions
            // are shown.
            if (accountList.getVisibility() == View.VISIBLE) {
                accountList.setVisibility(View.GONE);
            } else {
                showAccounts();
            }
        } else if (id == ResourceUtil.getId(activity, "iv_show_password")) {
            passwordShown = !passwordShown;
            passwordInput.setTransformationMethod(passwordShown ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
            showPasswordIcon.setImageResource(ResourceUtil.getDrawableId(activity,
                    passwordShown ? "game_sdk_show_password" : "game_sdk_hide_password"));
        } else if (id == ResourceUtil.getId(activity, "ll_auto_login")) {
            // Flips the stored flag first, then redraws the icon from that stored value.
            UserDataStore.setAutoLogin(activity, !UserDataStore.isAutoLogin(activity));
            updateAutoLogin();
        } else if (id == ResourceUtil.getId(activity, "btn_login")) {
            // Both fields are trimmed before validation, so surrounding spaces are never saved or
            // sent.
            login(accountInput.getText().toString().trim(), passwordInput.getText().toString().trim());
        } else if (id == ResourceUtil.getId(activity, "tv_register_now")) {
            // When closereg is 1 a toast is shown and this dialog stays open.
            if (config.getCloseReg() == 1) {
                ToastUtil.show(activity, ResourceUtil.getString(activity, "game_sdk_win_account_closereg"));
            } else {
                // Dismissed first, then RegisterDialog opens on the same fragment manager with the
                // game's login listener and the same config.
                dismiss();
                new RegisterDialog(GMcenter.getInstance(activity).getLoginListener(), config).showDialog(getFragmentManager());
            }
        } else if (id == ResourceUtil.getId(activity, "ll_qq_login") || id == ResourceUtil.getId(activity, "ll_sina_login")) {
            WebDialogFragment page = new WebDialogFragment();
            // The page type picks the sign-in page, "qqlogin" or "sinalogin".
            page.setPageType(id == ResourceUtil.getId(activity, "ll_qq_login") ? "qqlogin" : "sinalogin", null);
            page.show(getFragmentManager());
            dismiss();
        } else if (id == ResourceUtil.getId(activity, "ll_wechat_login")) {
            Intent wechat = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            // getLaunchIntentForPackage returns null when WeChat is not installed.
            if (wechat == null) {
                ToastUtil.show(activity, ResourceUtil.getString(activity, "game_sdk_win_uninstalled_weixin"));
            } else {
                // The loading dialog is shown before WeChat starts; this dialog stays open.
                LoadingDialog.show(activity, "");
                activity.startActivityForResult(wechat, REQUEST_WECHAT_LOGIN);
            }
        } else if (id == ResourceUtil.getId(activity, "tv_user_agreement") || id == ResourceUtil.getId(activity, "tv_private_agreement")) {
            // One branch serves both agreement links; the tapped view selects the title resource
            // and the URL from config.
            boolean user = id == ResourceUtil.getId(activity, "tv_user_agreement");
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("title", ResourceUtil.getString(activity, user ? "game_sdk_win_tool_user_agreement" : "game_sdk_win_tool_private_agreement"));
            intent.putExtra("url", user ? config.getUserAgreementUrl() : config.getPrivateAgreementUrl());
            activity.startActivity(intent);
        }
    }

    /** Rows: the saved accounts, then the row that clears them; a row picks its account, its icon deletes it. */
    private void showAccounts() {
        // Maps each username to its password; the rows follow the JSON key order.
        final JSONObject accounts = UserDataStore.getAccounts(activity);
        final List<String> names = new ArrayList<String>();
        for (Iterator<String> it = accounts.keys(); it.hasNext(); ) {
            names.add(it.next());
        }
        // The clear row is appended last, so its position is names.size() - 1; with two saved
        // accounts, positions 0 and 1 pick accounts and 2 clears them.
        names.add(ResourceUtil.getString(activity, "game_sdk_win_dialog_clear_account_list"));
        ListSpinnerAdapter adapter = new ListSpinnerAdapter(activity, names);
        adapter.setItemListener(new ListSpinnerAdapter.ItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == names.size() - 1) {
                    // Clearing saves an empty object, but the text already in the fields is left
                    // as it is.
                    UserDataStore.saveAccounts(activity, new JSONObject());
                } else {
                    // Fills both fields from the picked row; optString gives "" when the account
                    // has no password entry.
                    accountInput.setText(names.get(position));
                    passwordInput.setText(accounts.optString(names.get(position)));
                }
                accountList.setVisibility(View.GONE);
            }
        });
        adapter.setDeleteListener(new ListSpinnerAdapter.ItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Removes the account from the same JSONObject the rows were built from, then
                // stores it.
                accounts.remove(names.get(position));
                UserDataStore.saveAccounts(activity, accounts);
                // Rebuilds the rows with a new adapter while the list stays visible.
                showAccounts();
            }
        });
        accountList.setAdapter(adapter);
        accountList.setVisibility(View.VISIBLE);
    }

    private void login(String username, String password) {
        // The username is checked before the password, so only the first failing field's message
        // is toasted.
        if (!Validator.isUsername(username)) {
            ToastUtil.show(activity, ResourceUtil.getString(activity, "game_sdk_win_account_accinfo"));
        } else if (!Validator.isPassword(password)) {
            ToastUtil.show(activity, ResourceUtil.getString(activity, "game_sdk_win_account_passinfo"));
        } else {
            // Stored before the request is sent, so the credentials are kept even if the server
            // rejects them.
            UserDataStore.saveUsername(activity, username);
            UserDataStore.savePassword(activity, password);
            UserDataStore.saveLoginType(activity, "1");
            JSONObject accounts = UserDataStore.getAccounts(activity);
            // Removed before being put back; Android's JSONObject keeps insertion order, so a
            // returning account moves to the end of the drop-down.
            accounts.remove(username);
            try {
                accounts.put(username, password);
            } catch (Exception e) {
                // Only logged; the account map is still saved without the new entry.
                Utils.E("save account " + e);
            }
            UserDataStore.saveAccounts(activity, accounts);
            GMcenter center = GMcenter.getInstance(activity);
            center.setLoginType("1");
            // The JSON is Base64-encoded and then URL-encoded, so '+', '/' and '=' travel as %2B,
            // %2F and %3D.
            ApiRequest.sendParams(activity, center, URLEncoder.encode(Utils.toEncode(
                    Utils.getJsonInfo("login", activity, username, password, config))));
            // Closes the dialog and the host activity straight away; the login result reaches
            // GMcenter later.
            dismiss();
            activity.finish();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached only through the back key while cancelable is true; dismiss() does not call it.
        super.onCancel(dialog);
        activity.finish();
        LoginListener listener = GMcenter.getInstance(activity).getLoginListener();
        if (listener != null) {
            // Nothing is reported when the game has registered no login listener.
            listener.logcancelSuccessed("1");
        }
    }

    public void show(FragmentManager manager) {
        // Allows showing after the activity has saved its state, at the cost of losing the dialog
        // on restore; toString gives each instance a distinct tag.
        manager.beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }
}
