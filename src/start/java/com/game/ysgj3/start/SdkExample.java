package com.game.ysgj3.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.listener.ExitGameListener;
import com.belnedor.sdk.listener.InitListener;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.listener.PayListener;
import com.belnedor.sdk.listener.RegisterListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's side of the game SDK, as a game joins it: it creates GMcenter from itself, hands in
 * its listeners and passes on its activity's calls; once the SDK is set up it asks for a login,
 * once logged in it sends its role and asks for the bar URLs; its buttons log in and out. Each listener
 * call is logged (tag SdkExample) and kept in heard. It shows the SDK's splash until the SDK is set
 * up (GMcenter.onCreate runs the update check); once logged in it shows the float ball and the
 * real-name or bind-phone tip; the back key asks the exit dialog, whose confirm ends the game.
 */
public class SdkExample extends Activity implements InitListener, LoginListener, RegisterListener, PayListener,
		ExitGameListener {

	/**
	 * Public so a host running the activity can read what the SDK called back.
	 */
	public final List<String> heard = new ArrayList<String>();
	public GMcenter center;
	public Button loginButton, logoutButton;
	/** pay through the SDK's cashier (GMcenter.pay with this listener); recharge on the SDK's pay screen */
	public Button payButton, rechargeButton;
	private int orders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginButton = new Button(this);
		loginButton.setText("登录");
		// The lambdas read center at click time. It is set further down, before any click can
		// come.
		loginButton.setOnClickListener(v -> center.checkLogin());
		logoutButton = new Button(this);
		logoutButton.setText("注销");
		logoutButton.setOnClickListener(v -> center.logout());
		LinearLayout screen = new LinearLayout(this);
		screen.addView(loginButton);
		screen.addView(logoutButton);
		payButton = new Button(this);
		payButton.setText("支付6元");
		// orders counts up per tap, so order ids go cp1, cp2 and so on and never repeat within one
		// activity.
		payButton.setOnClickListener(v -> center.pay(this, 6f, "60元宝", "cp" + (++orders), "http://game.example/paid", "r1001", "", "", this));
		screen.addView(payButton);
		rechargeButton = new Button(this);
		rechargeButton.setText("充值");
		// This overload takes no listener.
		rechargeButton.setOnClickListener(v -> center.pay(this, 30f, "300元宝"));
		screen.addView(rechargeButton);
		setContentView(screen);

		center = GMcenter.getInstance(this);
		// Listeners go in before onCreate, so callbacks from the SDK's set-up reach this activity.
		center.setInitListener(this);
		center.setLoginListener(this);
		center.setRegisterListener(this);
		center.setPayListeners(this);
		center.setExitGameListener(this);
		center.onCreate(this);
		// Stays up until init reports success.
		center.showSplash();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key never closes the activity by itself. Only
		// confirming the exit dialog does, through exitSuccessed.
		center.exitDialog(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission and activity results are passed on to the SDK unchanged.
		center.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		center.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The SDK is torn down before the activity.
		center.onDestroy(this);
		super.onDestroy();
	}

	private void hear(String what) {
		heard.add(what);
		Log.i("SdkExample", what);
	}

	@Override
	public void onSuccess(int code) {
		hear("init onSuccess " + code);
		// The splash closes before the login is asked for.
		center.closeSplash();
		center.checkLogin();
	}

	@Override
	public void onFailure(int code, String msg) {
		hear("init onFailure " + code + " " + msg);
	}

	@Override
	public void loginSuccessed(String code) {
		hear("loginSuccessed " + code + " " + center.getUsername());
		// Only code "1" is treated as a login; any other code is only recorded.
		if ("1".equals(code)) {
			// The role goes to the SDK before the bar URLs, the float ball and the tip.
			center.submitRoleInfo("1", "r1001", "Hero", "12", "0", "Guild", "3", "1700000000");
			center.getbarUrl();
			center.showFloatingView(this);
			center.showLoginNotice();
		}
	}

	@Override
	public void exitSuccessed() {
		hear("exitSuccessed");
		// The SDK gets its exit call before the activity finishes.
		center.exitGame(this);
		finish();
	}

	@Override
	public void logoutSuccessed(String code) {
		hear("logoutSuccessed " + code);
	}

	@Override
	public void logcancelSuccessed(String code) {
		hear("logcancelSuccessed " + code);
	}

	@Override
	public void registerSuccessed() {
		hear("registerSuccessed");
	}

	@Override
	public void registerFailed(String msg) {
		hear("registerFailed " + msg);
	}

	@Override
	public void paySuccessed(String code, String cpOrderId) {
		hear("paySuccessed " + code + " " + cpOrderId);
	}

	@Override
	public void payGoBack() {
		hear("payGoBack");
	}
}
