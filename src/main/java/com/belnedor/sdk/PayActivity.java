/*
 * Shows a purchase screen for one product, queries the account's yue balance and starts payment.
 * Payment goes through PayWebDialog2, or through a signed PayTask call once an order response
 * arrives. onCreate fills the labels from intent extras and the "abc" preferences, then init wires
 * the buttons and sends the balance request if a sessionid is stored. ApiRequest answers through
 * onSuccess and onError by request type: 30 for the balance, 2 for a response carrying an orderid.
 * These clear their pending flags and hand screen updates to the handler by message code. The
 * static _instance points at the live activity and is passed to the dialog and the request.
 */
package com.belnedor.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belnedor.sdk.alipay.PayResult;
import com.belnedor.sdk.alipay.RsaSigner;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.dialog.PayWebDialog2;
import com.belnedor.sdk.listener.PayListener;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.util.HttpTask;
import com.belnedor.sdk.util.ApiRequest;
import com.belnedor.sdk.util.LoadingDialog;
import com.belnedor.sdk.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements HttpTask.ResponseCallback {
	public static final String RSA_PUBLIC = "XXXXXXXXXXXXXXX";
	public static final String RSA_PRIVATE = "XXXXXXXXXXXXX";
	private CheckBox yue;
	/**
	 * Price taken from the "rmb" extra, defaulting to 1. It feeds the labels, the dialog and the
	 * order total.
	 */
	private float rmb;
	/**
	 * Balance read from the "money" field of a type-30 reply. It stays 0 until that reply arrives,
	 * so checking yue earlier still shows the full rmb.
	 */
	private float yuecha;
	
	private RelativeLayout rlimg;

	private TextView tv_rmb;
	private TextView tv_user;
	private TextView tv_spm;
	private TextView tv_goodsName;
	private TextView tv_paymoney;
	private TextView tv_pre_rmb;
	private TextView tv_pre_user;
	private TextView tv_pre_goodsName;
	private TextView tv_pre_paymoney;
	private TextView tv_yue;
	private TextView tv_yue_pre;

	private Button btn_back;
	private Button btn_pay;

	private String productname;
	private String cporderid;
	private String serverid;
	private String charId;
	private String callbackInfo;

	private PayWebDialog2 payWebDialog;

	public static final String PARTNER = "XXXXX";// 支付宝给的商家ID
	public static final String SELLER = "XXXX@shop.example";

	private GMcenter center;
	/**
	 * Created along with the activity, so the codes below run on that thread: 1 is a PayTask
	 * result, 2 a check-info toast with msg.obj appended, 3 a balance that has arrived, 4 a failed
	 * balance query, and 100 a dialog for a JSON status string.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj is the raw string returned by PayTask.pay; PayResult exposes its
				// resultStatus.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.resultStatus;

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtil
							.show(PayActivity.this,
									ResourceUtil.getString(PayActivity.this,
											"game_sdk_win_tool_paysuc"));
				} else if (TextUtils.equals(resultStatus, "8000")) {
					ToastUtil.show(PayActivity.this,
							ResourceUtil.getString(PayActivity.this,
									"game_sdk_win_tool_paying"));
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					ToastUtil.show(PayActivity.this,
							ResourceUtil.getString(PayActivity.this,
									"game_sdk_win_tool_payerr"));
				}
				break;
			case 2:
				ToastUtil.show(
						PayActivity.this,
						ResourceUtil.getString(PayActivity.this,
								"game_sdk_win_tool_checkinfo")
								+ msg.obj);
				break;
			case 3:
				updateyue();
				break;
			case 4:
				ToastUtil.show(PayActivity.this, ResourceUtil.getString(PayActivity.this,
						"game_sdk_win_tool_query_balance_error"));
				break;
			case 100:
				String statusCode = null;
				String info = null;
				String result = null;
				String jsonstring = (String) msg.obj;
				// getString throws at the first missing key, so that field and the ones after it
				// stay null and show as "null". For example, with no "info" key only statusCode is
				// filled in.
				try {
					JSONObject jsonObject = new JSONObject(jsonstring);
					statusCode = jsonObject.getString("statusCode");
					info = jsonObject.getString("info");
					result = jsonObject.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String tip = "statusCode = " + statusCode + ", info = " + info
						+ ", result = " + result;

				AlertDialog.Builder builder = new AlertDialog.Builder(
						PayActivity.this)
						.setTitle(
								ResourceUtil.getString(PayActivity.this,
										"game_sdk_win_tool_payresult"))
						.setMessage(tip)
						.setPositiveButton(
								ResourceUtil.getString(PayActivity.this,
										"game_sdk_win_alert_sure"),
								new DialogInterface.OnClickListener() {
									// The button has no action of its own. Because the dialog is
									// not cancelable, tapping it is how the user closes it.
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setCancelable(false);
				AlertDialog dialog = builder.create();
				dialog.show();

				break;
			}
		}

	};

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the activity being
	 * destroyed.
	 */
	public static PayActivity _instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayActivity._instance = this;
		center = GMcenter.getInstance(this);
		// Landscape uses the _hp layout. Both layouts must define every id looked up below,
		// because the views are used without null checks.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(ResourceUtil.getResourceId(getApplication(),
					"layout", "game_sdk_activity_main2_hp"));
		} else {
			setContentView(ResourceUtil.getResourceId(getApplication(),
					"layout", "game_sdk_activity_main2"));
		}
		tv_rmb = findTextView("id", "game_sdk_tv_rmb");
		tv_pre_rmb = findTextView("id", "game_sdk_tv_rmb1");
		tv_user = findTextView("id", "game_sdk_tv_user");
		tv_pre_user = findTextView("id", "game_sdk_tv_user1");
		tv_spm = findTextView("id", "game_sdk_tv_spm");
		tv_goodsName = findTextView("id", "game_sdk_tv_goodsName");
		tv_pre_goodsName = findTextView("id",
				"game_sdk_tv_goodsName1");
		tv_pre_paymoney = findTextView("id",
				"game_sdk_tv_paymoney1");
		tv_paymoney = findTextView("id", "game_sdk_tv_paymoney");
		tv_yue = findTextView("id", "game_sdk_tv_yue");
		tv_yue_pre = findTextView("id", "game_sdk_tv_yue1");
		// Uses the same default of 1 as init, so a missing extra shows "1.0" followed by the unit
		// string.
		tv_rmb.setText(Float.toString(getIntent().getFloatExtra("rmb", 1))
				+ ResourceUtil.getString(this, "game_sdk_win_tool_danwei"));
		tv_pre_rmb.setText(ResourceUtil.getString(this,
				"game_sdk_win_tool_productprice"));
		SharedPreferences preferences = getSharedPreferences("abc",
				Context.MODE_PRIVATE);
		// The account name comes from key "u" in the "abc" preferences; when nothing is stored,
		// the label is set to null.
		tv_user.setText(preferences.getString("u", null));
		tv_pre_user.setText(ResourceUtil.getString(this,
				"game_sdk_win_account_curacc"));
		tv_spm.setText(getIntent().getStringExtra("productname"));
		tv_goodsName.setText(getIntent().getStringExtra("productname"));
		tv_pre_goodsName.setText(ResourceUtil.getString(this,
				"game_sdk_win_tool_productname"));
		tv_pre_paymoney.setText(ResourceUtil.getString(this,
				"game_sdk_win_tool_payprice"));
		tv_yue_pre.setText(ResourceUtil.getString(this,
				"game_sdk_win_tool_accountmoney"));
		// init reads the remaining extras, wires the buttons found in the layout and may start the
		// balance query.
		init();// 初始化控件

	}

	/**
	 * Resolves the id by type and name through ResourceUtil and casts the result; the cast throws
	 * if that view is not a TextView.
	 */
	private TextView findTextView(String type, String name) {
		return (TextView) findViewById(ResourceUtil.getResourceId(
				getApplication(), type, name));
	}

	@SuppressWarnings("deprecation")
	private void init() {
		btn_back = (Button) findViewById(ResourceUtil.getResourceId(
				getApplication(), "id", "game_sdk_btn_back"));
		btn_pay = (Button) findViewById(ResourceUtil.getResourceId(
				getApplication(), "id", "game_sdk_btn_pay"));
		yue = (CheckBox) findViewById(ResourceUtil.getResourceId(
				getApplication(), "id", "game_sdk_tv_useyue"));
		rlimg = (RelativeLayout) findViewById(ResourceUtil.getResourceId(getApplication(), "id",
				"game_sdk_rlimg"));
		// The back button notifies the pay listener only when one is set, then closes the screen.
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PayListener pay = GMcenter.getPayListener();
				if (pay != null)
					pay.payGoBack();
				finish();
			}
		});
		yue.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				// Checked: rmb 10 with yuecha 3.5 shows "6.50", while rmb 2 with yuecha 5 shows
				// "0", since the amount never goes below zero.
				if (yue.isChecked()) {
					if (rmb > yuecha) {
						tv_paymoney
								.setText(String.format("%.2f", rmb - yuecha)
										+ ResourceUtil.getString(
												PayActivity.this,
												"game_sdk_win_tool_danwei"));
					} else {
						tv_paymoney.setText("0"
								+ ResourceUtil.getString(PayActivity.this,
										"game_sdk_win_tool_danwei"));
						
					}
				} else {
					// Unchecked, the full rmb is shown through float-to-string conversion, for
					// example "10.0", without two-decimal formatting.
					tv_paymoney.setText(rmb
							+ ResourceUtil.getString(PayActivity.this,
									"game_sdk_win_tool_danwei"));
				}
			}

		});
		btn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog receives mode 1 when yue is checked and 0 otherwise, along with the
				// full rmb and the order fields read in init.
				boolean useYue = yue.isChecked();
				payWebDialog = PayWebDialog2.newInstance(_instance);
				payWebDialog.open("pay", useYue ? 1 : 0, rmb, productname,
						serverid, charId, cporderid, callbackInfo);
				LoadingDialog.dismiss();
			}
		});
		Intent intent = getIntent();
		// A missing appid defaults to 0, which passes the appid >= 0 check below. Only a negative
		// extra leads to the debug-only toast.
		int appid = intent.getIntExtra("appid", 0);
		rmb = getIntent().getFloatExtra("rmb", 1);
		productname = intent.getStringExtra("productname");
		serverid = intent.getStringExtra("serverid");
		charId = intent.getStringExtra("charId");
		callbackInfo = intent.getStringExtra("callbackInfo");
		cporderid = intent.getStringExtra("cporderid");
		SharedPreferences settings = getSharedPreferences("abc",
				Context.MODE_PRIVATE);
		String sessionid = settings.getString("sessionid", null);
		// Without a non-empty sessionid, no balance query is sent and updateyue is never triggered
		// from here.
		if (sessionid != null && sessionid.length() > 0) {
			if (appid >= 0) {
				// The flag stops a second request while one is outstanding; onSuccess and onError
				// clear it for type 30.
				if (!balanceQuerying) {
					ApiRequest.getBalance(_instance, _instance, "" + appid, sessionid);
					LoadingDialog.show(_instance, "");
					balanceQuerying = true;
				}
				// 查询余额
			} else {
				if (Utils.sDebug)
					ToastUtil.show(_instance,
							ResourceUtil.getString(this,
									"game_sdk_hint_error_appid"));
			}
		} else {
			ToastUtil.show(_instance,
					ResourceUtil
							.getString(this, "game_sdk_hint_no_login"));
		}
	}

	/**
	 * Runs through handler message 3 after yuecha is set. It applies the same remaining-amount
	 * rule as a checked yue box, whatever the box's state. It then closes the loading dialog and
	 * makes the pay button clickable with its pay background.
	 */
	public void updateyue() {
		tv_yue.setText(yuecha
				+ ResourceUtil.getString(this, "game_sdk_win_tool_danwei"));
		if (rmb > yuecha) {
			tv_paymoney.setText(String.format("%.2f", rmb - yuecha)
					+ ResourceUtil.getString(PayActivity.this,
							"game_sdk_win_tool_danwei"));
		} else {
			tv_paymoney.setText("0"
					+ ResourceUtil.getString(PayActivity.this,
							"game_sdk_win_tool_danwei"));
		}
		LoadingDialog.dismiss();
		btn_pay.setClickable(true);
		btn_pay.setBackgroundResource(ResourceUtil.getResourceId(this,
				"drawable", "game_sdk_bg_pay"));
	}

	/**
	 * 创建订单信息
	 * 
	 * @param subject
	 *            商品的标题
	 * @param body
	 *            商品的描述
	 * @param price
	 *            商品的价格（单位：元）
	 * @param outTradeNo
	 *            订单号
	 * @return 订单信息
	 */

	public String getOrderInfo(String subject, String body, String price,
			String outTradeNo) {
		// 合作者身份ID
		String orderInfo = "partner=\"" + PARTNER + "\"";
		// 卖家支付宝帐号
		orderInfo += "&seller_id=\"" + SELLER + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=\"" + outTradeNo + "\"";
		// 商品名称
		orderInfo += "&subject=\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=\"" + body + "\"";
		// 商品金额
		orderInfo += "&total_fee=\"" + price + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=\"http://api.sdk.example/sdkapi.php?sdkversion=6.0&ac=notify\"";
		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";
		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";
		// Every value is wrapped in double quotes and the pairs are joined by "&". startPay signs
		// this exact string, so any change to order or quoting changes the signed content.
		return orderInfo;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is hidden while paused and shown again in onResume.
		PayWebDialog2.newInstance(_instance).onHide();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PayWebDialog2.newInstance(_instance).onShow();
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// The result is URL-encoded and appended by startPay.
		return RsaSigner.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 */
	public String getSignType() {
		// Appended after the sign field, so it is not part of the signed order text.
		return "sign_type=\"RSA\"";
	}

	/**
	 * 生成订单号
	 */
	public String getOutTradeNo() {
		// "MMddHHmmss" gives 10 characters. The digits of Random.nextInt are appended, with a
		// minus sign if negative, and the key is cut to 15. For example, "0312143059" plus
		// 123456789 gives "031214305912345".
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);
		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	private boolean balanceQuerying;

	/**
	 * 调起支付宝支付
	 */
	private void startPay(String orderid) {
		// The orderid comes from a type-2 response. total_fee is the full rmb via Float.toString,
		// for example 6.0 becomes "6.0", not reduced by yuecha. The body is always "PRODUCT INFO".
		String orderInfo = getOrderInfo(productname, "PRODUCT INFO",
				Float.toString(rmb), orderid);

		String sign = sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Produces orderInfo&sign="encoded signature"&sign_type="RSA".
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				// The result goes back as message 1 so the toast is shown on the handler's thread,
				// not the worker thread.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Cleared whenever a type-2 reply or error arrives.
	 */
	private boolean orderPending;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// _instance is reset only while it is still this activity, so a newer PayActivity created
		// before this one is destroyed keeps its reference.
		LoadingDialog.dismiss();
		PayWebDialog2.newInstance(_instance).onHide();
		if (_instance == this) {
			_instance = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key does what the back button does and also hides the dialog. false is returned
		// for every key, including Back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PayListener pay = GMcenter.getPayListener();
			if (pay != null)
				pay.payGoBack();
			PayWebDialog2.newInstance(_instance).onHide();
			finish();
			return false;
		}
		return false;
	}

	@Override
	public void onSuccess(int requestType, Object response) {
		// The loading dialog is closed for every reply before dispatching on the request type.
		LoadingDialog.dismiss();
		switch (requestType) {
		case 2:
			orderPending = false;
			// An empty response only clears the flag, and a null decode stays silent. A decoded
			// JSON with an orderid starts the PayTask payment, while parse failures show the
			// pay-error toast.
			if (response != null && response.toString().length() > 0) {
				try {
					String json = Utils.jsonDecoder(response.toString());
					if (json != null) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							startPay(jsonObject.getString("orderid"));
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.show(this, ResourceUtil.getString(this, "game_sdk_win_tool_payerr"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(this, ResourceUtil.getString(this, "game_sdk_win_tool_payerr"));
				}
			}
			break;
		case 30:
			balanceQuerying = false;
			if (response != null && response.toString().length() > 0) {
				try {
					// {"code":1,"money":3.5} sets yuecha to 3.5 and posts message 3. Any other
					// code, a parse failure or an empty response posts message 4.
					if (new JSONObject(response.toString()).getInt("code") == 1) {
						yuecha = (float) (new JSONObject(response.toString())
								.getDouble("money"));
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			} else {
				handler.sendEmptyMessage(4);
			}
			break;
		}
	}

	@Override
	public void onError(int requestType, int errorCode) {
		// For type 30, an error clears the query flag and shows the balance-error toast; for type
		// 2 it only clears orderPending.
		LoadingDialog.dismiss();
		switch (requestType) {
		case 2:
			orderPending = false;
			break;
		case 30:
			balanceQuerying = false;
			handler.sendEmptyMessage(4);
			break;
		}
	}

}
