/*
 * Starts a payment through HeepayPlugin using the intent extras, then reports the result to the
 * GMcenter pay listener as a code plus the cporderid. onCreate joins token_id, agent_id, billno
 * and paytype with commas. If the token is unusable, it reports "-1" and finishes before the
 * plugin is ever called. onActivityResult turns the plugin's respCode into a listener code, then
 * finishes.
 */
package com.belnedor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.heepay.plugin.api.HeepayPlugin;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.listener.PayListener;

public class HeePayActivity extends Activity {

	private String payType;
	private String cpOrderId;
	private GMcenter center;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String tokenId = extras.getString("token_id");
		String agentId = extras.getString("agent_id");
		String billNo = extras.getString("billno");
		payType = extras.getString("paytype");

		cpOrderId = extras.getString("cporderid");

		// 组装参数
		String param = tokenId + "," + agentId + "," + billNo + "," + payType;

		// A token must be non-null, longer than 3 characters and contain "_". For example, "ab_1"
		// passes, while "abcd" and "a_b" are rejected.
		if (tokenId == null || tokenId.length() <= 3 || !tokenId.contains("_")) {
			PayListener pay = GMcenter.getPayListener();
			pay.paySuccessed("-1", cpOrderId);
			this.finish();
			return;
		}
		center = GMcenter.getInstance(this);
		HeepayPlugin.pay(this, param);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With any other resultCode, an empty respCode or an unmatched respCode, the listener
		// hears nothing, but the activity still finishes. The mapping is "01" to "1", "00" to "2"
		// and "-1" to "-1".
		if (resultCode == 4128) {
			Bundle bundle = data.getExtras();
			String respCode = bundle.getString("respCode");
			String errorMsg = bundle.getString("respMessage");
			if (!TextUtils.isEmpty(respCode)) {

				if ("01".equals(respCode)) {
					PayListener pay = GMcenter.getPayListener();
					pay.paySuccessed("1", cpOrderId);
				}
				if ("00".equals(respCode)) {
					PayListener pay = GMcenter.getPayListener();
					pay.paySuccessed("2", cpOrderId);
				}
				if ("-1".equals(respCode)) {
					PayListener pay = GMcenter.getPayListener();
					pay.paySuccessed("-1", cpOrderId);
				}
			}
		}
		this.finish();
	}
}
