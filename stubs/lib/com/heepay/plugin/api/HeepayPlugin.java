package com.heepay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Heepay pay plugin (billing, not in the project): pay starts the plugin's pay screen
 * for result; no payment is made there, so it answers at once with the plugin's result code 4128 and
 * respCode "-1" (not paid), which the calling activity reads in onActivityResult.
 * The screen is registered in the manifest as com.heepay.plugin.api.HeepayPlugin$PayActivity.
 */
public class HeepayPlugin {

	private static final int REQUEST_PAY = 4128;
	private static final int RESULT_PAY = 4128;

	public static void pay(Activity activity, String param) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("param", param);
		activity.startActivityForResult(intent, REQUEST_PAY);
	}

	public static class PayActivity extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent result = new Intent();
			result.putExtra("respCode", "-1");
			result.putExtra("respMessage", "not paid");
			setResult(RESULT_PAY, result);
			finish();
		}
	}
}
