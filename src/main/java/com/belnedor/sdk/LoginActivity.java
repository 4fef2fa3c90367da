/*
 * Shows the startup dialog built from GMcenter's config, then completes a third-party login
 * returned through onActivityResult. For request 1000, thirdPartyLogin accepts only RESULT_OK with
 * action "onComplete" and a non-empty uid. On acceptance it records login type "4" and the
 * "wx_"-prefixed username both in GMcenter and in UserDataStore, then marks the user as logged in.
 * Every request-1000 result, accepted or not, then finishes this activity and calls
 * GMcenter.checkLogin.
 */
package com.belnedor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.dialog.StartupDialog;
import com.belnedor.sdk.data.UserDataStore;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.util.Codec;
import com.belnedor.sdk.util.LoadingDialog;
import com.belnedor.sdk.util.StringUtil;

public class LoginActivity extends Activity {

	private LoginActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		new StartupDialog(true, GMcenter.getConfigInfo())
				.show(getFragmentManager());

		// Resets the font scale to 1.0 and applies it with updateConfiguration, so the system font
		// size setting does not enlarge this activity's text.
		Resources resources = getResources();
		if (resources != null) {
			Configuration configuration = resources.getConfiguration();
			if ((configuration != null)
					&& (configuration.fontScale != 1.0F)) {
				configuration.fontScale = 1.0F;
				resources.updateConfiguration(configuration,
						resources.getDisplayMetrics());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The loading dialog is dismissed before the result is handled, so it closes even when the
		// login was cancelled.
		if (requestCode == 1000) {
			LoadingDialog.dismiss();
			thirdPartyLogin(requestCode, resultCode, data);
		}
	}

	private void thirdPartyLogin(int requestCode, int resultCode, Intent data) {
		String action;
		if (resultCode == Activity.RESULT_OK) {
			action = data.getStringExtra("action");
			String uid = data.getStringExtra("uid");
			data.getStringExtra("openid");
			if ("onComplete".equals(action)) {
				if (!StringUtil.isEmpty(uid)) {
					if (action.equals("onComplete")) {
						GMcenter.getInstance(this).setLoginType("4");
						GMcenter.getInstance(this)
								.setUsername("wx_" + uid);
						// Example with uid "12345": the user id and account are both stored as
						// Codec.encode of the uid's bytes, the username as "wx_12345", and the key
						// "wx_12345_logintype" holds "4". The raw uid is stored as well.
						UserDataStore.saveEncodedUserId(this,
								Codec.encode(uid.getBytes()));
						UserDataStore.saveEncodedAccount(this,
								Codec.encode(uid.getBytes()));
						UserDataStore.saveUsername(this, "wx_" + uid);
						UserDataStore.saveLoginType(this, "4");
						UserDataStore.saveString(this, "wx_" + uid
								+ "_logintype", "4");
						UserDataStore.saveUserId(this, uid);
						UserDataStore.saveName(this, data.getStringExtra("name"));
						GMcenter.getInstance(activity).setIsLogin(1);
						Utils.E("thirdPartyLogin onComplete");
					}
				}
			}
		}
		// This also runs on cancel or failure, so checkLogin sees only whatever state the branch
		// above did or did not store.
		finish();
		GMcenter.getInstance(this).checkLogin();
		Utils.E("thirdPartyLogin End");
	}
}
