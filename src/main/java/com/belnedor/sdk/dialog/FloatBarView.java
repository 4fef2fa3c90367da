/*
 * Builds a horizontal toolbar of tool entries, one for each feature that the shared config
 * switches on. addItem inflates each entry and tags it with a short key. onClick reads that key
 * back, reports the bar state through ActionBarlistener.changeBar, and opens a WebDialogFragment
 * for the matching page type on GMcenter's activity. Account management opens only for a logged-in
 * user; otherwise a toast is shown.
 */
package com.belnedor.sdk.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.listener.ActionBarlistener;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

public class FloatBarView extends LinearLayout implements View.OnClickListener {

	private Context context;
	private ActionBarlistener actionBarListener;
	private boolean enabled;
	private ConfigInfo config;

	public FloatBarView(Context context, ActionBarlistener l,
			boolean enabledBBS) {
		super(context);
		this.actionBarListener = l;
		this.enabled = enabledBBS;
		initView();
	}

	private void initView() {
		context = getContext();
		config = GMcenter.getConfigInfo();
		setOrientation(HORIZONTAL);
		addItems();
	}

	/**
	 * The order of these checks fixes the left-to-right order of entries, and each switch must
	 * equal exactly 1. With only pay log and BBS switched on, the bar has two entries: pay log,
	 * then BBS.
	 */
	private void addItems() {
		if(GMcenter.getConfigInfo().getMoreAppSwitch()==1){
			addItem(ResourceUtil.getDrawableId(context, "game_sdk_toolbaricon_moreapp"),
					ResourceUtil.getString(context, "game_sdk_win_tool_moreapp"), "a");
		}
		if(GMcenter.getConfigInfo().getPayLogSwitch()==1){
			addItem(ResourceUtil.getDrawableId(context, "game_sdk_toolbaricon_paylog"),
					ResourceUtil.getString(context, "game_sdk_win_tool_paylog"), "p");
		}
		if(GMcenter.getConfigInfo().getManageSwitch()==1){
			addItem(ResourceUtil.getDrawableId(context, "game_sdk_toolbaricon_manage"),
					ResourceUtil.getString(context, "game_sdk_win_account_manage"), "m");
		}
		if(GMcenter.getConfigInfo().getBbsSwitch()==1){
			addItem(ResourceUtil.getDrawableId(context, "game_sdk_toolbaricon_bbs"),
				ResourceUtil.getString(context, "game_sdk_win_tool_shequ"), "b");
		}
		if(GMcenter.getConfigInfo().getPackSwitch()==1){
			addItem(ResourceUtil.getDrawableId(context, "game_sdk_toolbaricon_pack"),
					ResourceUtil.getString(context, "game_sdk_win_tool_pack"), "ps");
		}
		// Customer service uses a boolean accessor instead of a 0/1 switch.
		if (GMcenter.getConfigInfo().isCustomerServiceEnabled()) {
			addItem(ResourceUtil.getDrawableId(context, "game_sdk_toolbaricon_customer_service"),
					ResourceUtil.getString(context, "game_sdk_win_tool_customer_service"), "cs");
		}

		this.setBackgroundResource(ResourceUtil.getDrawableId(context,
				"game_sdk_shape_bg_float_view_bar"));
		// Adds 20 dp of padding on the left and right only, none on top or bottom.
		this.setPadding(Utils.dip2px(context, 20), 0,
				Utils.dip2px(context, 20), 0);
	}

	private void addItem(int icon, String text, String tag) {
		// Inflating with a null root drops the item layout's root params, so addView gives each
		// entry LinearLayout's default wrap_content params.
		View view = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(context, "game_sdk_item_float_view_bar"), null);
		ImageView iconView = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_icon"));
		TextView nameView = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_name"));
		iconView.setImageResource(icon);
		nameView.setText(text);
		// The tag is the key onClick dispatches on, so it must match one of the strings compared
		// there.
		view.setTag(tag);
		view.setOnClickListener(this);
		addView(view);
	}

	@Override
	public void onClick(View v) {
		// Every view wired to this listener gets a String tag in addItem, so the cast holds for
		// entries in this bar.
		String tag = (String) v.getTag();
		// One dismiss listener is shared by whichever page this click opens; it only logs.
		PopupWindow.OnDismissListener l = new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Utils.E("PopupWindow Close");
			}
		};
		if (tag.equals("b")) {
			// changeBar(0) is sent before the page opens; only the logged-in manage branch sends
			// 1.
			actionBarListener.changeBar(0);
			WebDialogFragment mWebDialogFragment = new WebDialogFragment();
			mWebDialogFragment.setPageType("bbs", l);
			// The page is shown on the fragment manager of GMcenter's activity, not on this view's
			// context.
			mWebDialogFragment.show(GMcenter.getInstance(context).getActivity()
					.getFragmentManager());
		} else if (tag.equals("a")) {
			actionBarListener.changeBar(0);
			WebDialogFragment mWebDialogFragment = new WebDialogFragment();
			mWebDialogFragment.setPageType("moreapp", l);
			mWebDialogFragment.show(GMcenter.getInstance(context).getActivity()
					.getFragmentManager());
		} else if (tag.equals("m")) {
			// Management opens only when getIsLogin() returns 1; any other value leads to
			// changeBar(0) and a not-logged-in toast.
			if (GMcenter.getInstance(context).getIsLogin() == 1) {
				actionBarListener.changeBar(1);
				WebDialogFragment mWebDialogFragment = new WebDialogFragment();
				mWebDialogFragment
						.setPageType("manage", l);
				mWebDialogFragment.show(GMcenter.getInstance(context)
						.getActivity().getFragmentManager());
			} else {
				actionBarListener.changeBar(0);
				ToastUtil.show(context, 
						ResourceUtil.getString(context,"game_sdk_hint_no_login"));
			}
		} else if (tag.equals("p")) {
			actionBarListener.changeBar(0);
			WebDialogFragment mWebDialogFragment = new WebDialogFragment();
			mWebDialogFragment
					.setPageType("payorder", l);
			mWebDialogFragment.show(GMcenter.getInstance(context)
					.getActivity().getFragmentManager());
		} else if(tag.equals("ps")){
			actionBarListener.changeBar(0);
			WebDialogFragment mWebDialogFragment = new WebDialogFragment();
			mWebDialogFragment.setPageType("pack", l);
			mWebDialogFragment.show(GMcenter.getInstance(context).getActivity().getFragmentManager());
		} else if (tag.equals("cs")) {
			// Unlike the other entries, this branch opens its page without calling changeBar.
			WebDialogFragment mWebDialogFragment = new WebDialogFragment();
			mWebDialogFragment.setPageType("customerService", l);
			mWebDialogFragment.show(GMcenter.getInstance(context).getActivity().getFragmentManager());
		}
	}

}
