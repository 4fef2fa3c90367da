/*
 * Shows a fixed-size, non-cancelable prompt that leads the user into binding a phone number, with
 * a checkbox row whose state is saved through UserDataStore. IdentityAuthDialog reads the same
 * flag to decide whether to open this tip at all. onCreateView inflates and wires the views.
 * onActivityCreated syncs the checkbox icon and applies the bind mode. onResume sizes and styles
 * the window. Pressing bind opens BindTelDialog on top, and that dialog's callbacks decide whether
 * this tip closes.
 */
package com.belnedor.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.data.UserDataStore;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.util.Utils;

public class BindTipDialog extends DialogFragment implements
        View.OnClickListener{
    private Activity activity;
    //view
    private ImageView backIcon,dismissIcon, noticeIcon;
    private LinearLayout noticeLayout;
    private Button bindButton;
    /**
     * Sizes in dp; onResume converts them to pixels with Utils.dip2px before calling setLayout.
     */
    private int dialogWidth=350,dialogHeight=300;
    private GMcenter center;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every resource lookup in this fragment goes through activity, so it must be set before
        // bindViews runs on the next lines.
        activity = getActivity();
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity,
                "game_sdk_dialog_login_tip"), null);
        bindViews(view);
        // Runs before DialogFragment attaches the returned view to the dialog in
        // onActivityCreated, which is still early enough for requestWindowFeature to take effect.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = ResourceUtil.getStyleId(activity, "game_sdk_MyAnim");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run by now, so the views that updateView touches are bound.
        updateView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With cancel disabled, neither back nor an outside touch closes the tip; it goes away
        // only through close().
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(activity,dialogWidth), Utils.dip2px(activity,dialogHeight));
        getDialog().getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dim flag is set but with a zero amount, so the screen behind is not darkened.
        layoutParams.dimAmount = 0.0f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);
    }
    
    private void updateView(){
    	center = GMcenter.getInstance(activity);
    	// The icon mirrors the persisted flag each time the view is created.
    	if (UserDataStore.isBindNoticeChecked(activity)) {
    		noticeIcon.setImageResource(ResourceUtil.getDrawableId(activity, "game_sdk_paychecked"));
		}else{
			noticeIcon.setImageResource(ResourceUtil.getDrawableId(activity, "game_sdk_unpaychecked"));
		}
    	// In bind mode 2 the dismiss icon and the checkbox row are removed, so the user cannot
    	// close or mute the tip from here.
    	if (GMcenter.getConfigInfo().getBindTelMode()==2) {
			dismissIcon.setVisibility(View.GONE);
			noticeLayout.setVisibility(View.GONE);
		}
    }

    private void bindViews(View view) {
		backIcon=(ImageView)view.findViewById(ResourceUtil.getId(activity, "iv_back"));
		dismissIcon=(ImageView)view.findViewById(ResourceUtil.getId(activity, "iv_dismiss"));
		bindButton = (Button) view.findViewById(ResourceUtil.getId(activity,
                "btn_bind_tel"));
        noticeIcon = (ImageView)view.findViewById(ResourceUtil
                .getId(activity, "iv_is_notice"));
        noticeLayout=(LinearLayout) view.findViewById(ResourceUtil
                .getId(activity, "ll_is_notice"));
        backIcon.setOnClickListener(this);
        dismissIcon.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        noticeIcon.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// View ids are looked up by resource name on every click and compared with the clicked
		// view's id.
		if (id == ResourceUtil.getId(activity, "iv_dismiss")) {
			close();
		}else if(id ==ResourceUtil.getId(activity, "btn_bind_tel")){
            // The tip stays open under the bind form; the completion callbacks close it.
            BindTelDialog tel=new BindTelDialog(activity, new OnAccountManagerListener() {

                @Override
                public void OnSettingComplete(int result) {
                    // Result 1 marks the phone as bound in the shared config, so the check below
                    // sees the new state.
                    if (result == 1) {
                        GMcenter.getConfigInfo().setTelBound(1);
                    }
                    // Stays open only while real-name mode is above 1 and the phone is still
                    // unbound. For example, mode 2 with result 0 and telBound 0 keeps it open,
                    // while mode 1 closes it whatever the result.
                    if (GMcenter.getConfigInfo().getRealNameMode() > 1
                            && GMcenter.getConfigInfo().getTelBound() == 0) {
                        // 手机号未绑定时保持不关闭
                    } else {
                        close();
                    }
                }

                @Override
                public void OnLogout() {

                    // A logout from the bind form also takes this tip down.
                    close();

                }

            });

            tel.show(activity.getFragmentManager());
		} else if(id ==ResourceUtil.getId(activity, "ll_is_notice") || id ==ResourceUtil.getId(activity, "iv_is_notice")){
			if (UserDataStore.isBindNoticeChecked(activity)) {
				noticeIcon.setImageResource(ResourceUtil.getDrawableId(activity, "game_sdk_unpaychecked"));
			}else{
				noticeIcon.setImageResource(ResourceUtil.getDrawableId(activity, "game_sdk_paychecked"));
			}
			UserDataStore.setBindNoticeChecked(activity,!(UserDataStore.isBindNoticeChecked(activity)));
		}

	}



    /**
     * Adds the fragment without a container through a transaction tagged with this instance's
     * toString. commitAllowingStateLoss lets it commit even after the activity has saved its
     * state.
     */
    public void showIn(Activity activity) {
        activity.getFragmentManager().beginTransaction().add(this, toString())
                .commitAllowingStateLoss();
    }

    public void close() {
        dismiss();
    }

}
