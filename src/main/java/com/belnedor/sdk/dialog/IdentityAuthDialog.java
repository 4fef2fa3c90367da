/*
 * Collects a real name and an ID number, checks them locally, and submits them as request 33. The
 * server's result code is mapped to a UI outcome through a Handler. The path runs from the
 * HttpTask callbacks to parseResult, then to a message on messageHandler, then to a toast and
 * possibly closing. On success the account is marked authenticated, the dialog closes, and
 * depending on the bind-phone config and the saved bind-notice flag, a BindTipDialog follows. The
 * dialog also keeps a persisted auth-notice checkbox, which is hidden together with the dismiss
 * icon in real-name mode 2.
 */
package com.belnedor.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.data.UserDataStore;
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

public class IdentityAuthDialog extends DialogFragment implements View.OnClickListener,HttpTask.ResponseCallback {
    private Activity activity;
    /**
     * These are Handler what-codes. successCode and noneCode are posted for success and generic
     * failure, while server codes 4, 5 and 6 are posted unchanged as their own numbers.
     */
    private final int successCode = 200, failCode = 400, noneCode = 0;

    //view
    private ImageView backIcon,dismissIcon, noticeIcon;
    private ClearEditText nameInput,idNumberInput;
    private LinearLayout noticeLayout;
    private TextView noticeText;
    private Button authButton;
    private int dialogWidth=350,dialogHeight=325;
    private GMcenter center;

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment, so results
     * posted from the HTTP callbacks are handled on that thread.
     */
    private Handler messageHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {


                case successCode:

                    // The authenticated flag is stored per account, keyed by the account currently
                    // saved in UserDataStore.
                    UserDataStore.setAuthenticated(activity,UserDataStore.getAccount(activity),true);

                    ToastUtil.show(activity, ResourceUtil.getString(activity,"game_sdk_win_shiming_success"));
                    // The dialog closes before any bind tip is added; the tip is a separate
                    // fragment added to the activity through its own transaction.
                    close();
                    //实名成功后按配置弹出绑定手机号提示界面
                    if (GMcenter.getConfigInfo().getBindTelStatus() == 0 && GMcenter.getConfigInfo().getBindTelMode()>1) {
                        if (!UserDataStore.isBindNoticeChecked(activity)) {
                            new BindTipDialog().showIn(activity);
                        }
                    }
                    break;
                case noneCode:
                    ToastUtil.show(activity, ResourceUtil.getString(activity,"game_sdk_win_shiming_error"));
                    break;
                // Codes 4 and 5 show the same messages as the local empty-name and bad-ID checks
                // in submitAuth.
                case 4:
                    ToastUtil.show(activity, ResourceUtil.getString(activity,"game_sdk_win_account_realname"));


                    break;
                case 5:
                    ToastUtil.show(activity, ResourceUtil.getString(activity,"game_sdk_win_account_sfzinfo"));

                    break;
                case 6:
                    ToastUtil.show(activity, ResourceUtil.getString(activity,"game_sdk_win_check_fail"));
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity,
                "game_sdk_dialog_identity_auth"), null);
        bindViews(view);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = ResourceUtil.getStyleId(activity, "game_sdk_MyAnim");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        center = GMcenter.getInstance(activity);
        updateNotice();
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(activity,dialogWidth), Utils.dip2px(activity,dialogHeight));
        getDialog().getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.0f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);
    }
    
    private void updateNotice(){
    	if (UserDataStore.isAuthNoticeChecked(activity)) {
    		noticeIcon.setImageResource(ResourceUtil.getDrawableId(activity, "game_sdk_paychecked"));
		}else{
			noticeIcon.setImageResource(ResourceUtil.getDrawableId(activity, "game_sdk_unpaychecked"));
		}
    	// Real-name mode 2 hides the dismiss icon and the checkbox row, leaving the back icon and
    	// the submit button.
    	if (GMcenter.getConfigInfo().getRealNameMode()==2) {
			dismissIcon.setVisibility(View.GONE);
			noticeLayout.setVisibility(View.GONE);
		}
    }

    private void bindViews(View view) {
		backIcon=(ImageView)view.findViewById(ResourceUtil.getId(activity, "iv_back"));
		dismissIcon=(ImageView)view.findViewById(ResourceUtil.getId(activity, "iv_dismiss"));
		noticeText = (TextView) view.findViewById(ResourceUtil.getId(activity,
                "tv_notice"));
        nameInput = (ClearEditText) view.findViewById(ResourceUtil
                .getId(activity, "et_name"));
        idNumberInput = (ClearEditText) view.findViewById(ResourceUtil
                .getId(activity, "et_id_number"));
        authButton = (Button) view.findViewById(ResourceUtil.getId(activity, "btn_identity_auth"));
        noticeIcon = (ImageView)view.findViewById(ResourceUtil
                .getId(activity, "iv_is_notice"));
        noticeLayout=(LinearLayout) view.findViewById(ResourceUtil
                .getId(activity, "ll_is_notice"));
        backIcon.setOnClickListener(this);
        dismissIcon.setOnClickListener(this);
        authButton.setOnClickListener(this);
        noticeIcon.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Back only closes. Dismiss closes and then applies the same bind-tip conditions as a
		// successful submit.
		if (id == ResourceUtil.getId(activity, "iv_back")) {
			close();
		} else  if(id == ResourceUtil
				.getId(activity, "iv_dismiss")){
			close();
			if (GMcenter.getConfigInfo().getBindTelStatus() == 0 &&GMcenter.getConfigInfo().getBindTelMode()>1) {
                if (!UserDataStore.isBindNoticeChecked(activity)) {
                	BindTipDialog dialog=new BindTipDialog();
                    dialog.showIn(activity);
                }
            }
		}else if(id ==ResourceUtil.getId(activity, "btn_identity_auth")){
			submitAuth();
		}else if(id ==ResourceUtil.getId(activity, "ll_is_notice") || id ==ResourceUtil.getId(activity, "iv_is_notice")){
			if (UserDataStore.isAuthNoticeChecked(activity)) {
				noticeIcon.setImageResource(ResourceUtil.getDrawableId(activity, "game_sdk_unpaychecked"));
			}else{
				noticeIcon.setImageResource(ResourceUtil.getDrawableId(activity, "game_sdk_paychecked"));
			}
			UserDataStore.setAuthNoticeChecked(activity,!(UserDataStore.isAuthNoticeChecked(activity)));
		}

	}

    private void submitAuth() {


        String name = nameInput.getText().toString().trim();
        String id = idNumberInput.getText().toString().trim();
        // The ID is checked before the name, so when both are bad only the ID message appears.
        if (!Validator.isIdCardNumber(id)) {
            ToastUtil.show(activity, ResourceUtil.getString(activity,"game_sdk_win_account_sfzinfo"));

        } else if (name == null || name.equals("")) {
            ToastUtil.show(activity, ResourceUtil.getString(activity,"game_sdk_win_account_realname"));
        } else {
            // The JSON payload is built from the name, the ID and the config, passed through
            // Utils.toEncode, then URL-encoded. Request code 33 is the only code onSuccess and
            // onError act on.
            String jsonString = Utils.getJsonInfoByShiming("shiming", activity,
                    name.trim(), id, GMcenter.getConfigInfo());
            // Both onSuccess and onError dismiss this loading dialog for request 33.
            LoadingDialog.show(activity, "");
            ApiRequest.sendParamsCode33(activity, this,
            		URLEncoder.encode(Utils.toEncode(jsonString)));
        }
    }

    public void showIn(Activity activity) {
        activity.getFragmentManager().beginTransaction().add(this, toString())
                .commitAllowingStateLoss();
    }

    public void close() {
        dismiss();
    }

    private void parseResult(String jsonStr) {

        // The state stays 0 on any JSONException. Because "birthday" is read with getString after
        // "code", a response with code 1 but no birthday field also ends up as 0, a generic
        // failure.
        int state = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);//如果jsonStr存在非json语法的字符串，比如特殊字符&这个时候会抛出org.json.JSONException
            state = jsonObject.getInt("code");

            String birthday =jsonObject.getString("birthday");
            GMcenter.getInstance(activity).setBirthday(birthday);


        } catch (JSONException e) {
            state = 0;
            e.printStackTrace();
        }

        // Codes 1 through 6 and 0 each post a message: 0, 2 and 3 all become noneCode. Any other
        // code posts nothing, so the dialog stays open with no toast, and the loading dialog has
        // already been dismissed.
        switch (state) {
            case 1:
                messageHandler.sendMessage(messageHandler.obtainMessage(successCode));

                // Authentication is also recorded on GMcenter; the handler separately records it
                // in UserDataStore per account.
                GMcenter.getInstance(activity).setAuthentication(true);
                break;
            case 2:
            case 3:
                messageHandler.sendMessage(messageHandler.obtainMessage(noneCode));
                break;
            case 4:
                messageHandler.sendMessage(messageHandler.obtainMessage(4));

                break;
            case 5:
                messageHandler.sendMessage(messageHandler.obtainMessage(5));


                break;
            case 6:
                messageHandler.sendMessage(messageHandler.obtainMessage(6));
                break;
            case 0:
                messageHandler.sendMessage(messageHandler.obtainMessage(noneCode));
                break;

            default:
                break;
        }

    }

    @Override
    public void onSuccess(int requestCode, Object rspData) {

        // Responses for any other request code are ignored.
        if (requestCode == 33) {
            LoadingDialog.dismiss();
            // A null or empty body is treated as a generic failure without parsing.
            if (rspData == null || rspData.toString().length() <= 0) {

                messageHandler.sendMessage(messageHandler.obtainMessage(noneCode));

            } else {
                try {
                    String result = rspData.toString();
                    // parseResult handles JSONException itself, so this catch only sees other
                    // exceptions, which also end as a generic failure.
                    parseResult(result);
                } catch (Exception e) {
                    e.printStackTrace();

                    messageHandler.sendMessage(messageHandler.obtainMessage(noneCode));
                }

            }

        }
    }

    @Override
    public void onError(int requestCode, int errorCode) {

        // Every error code gets the same generic failure toast; errorCode is not examined.
        if (requestCode == 33) {
            LoadingDialog.dismiss();

            messageHandler.sendMessage(messageHandler.obtainMessage(noneCode));

        }


    }


}
