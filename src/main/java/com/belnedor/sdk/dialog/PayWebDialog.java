/*
 * Hosts the server's cashier page in a WebView and acts on the links the page navigates to.
 * setPayParams must run before the dialog is shown, because onCreateView builds the page address
 * from those fields, the stored session id and the config ids. handleLink routes each link.
 * Results from Alipay and YouniPay come back through payHandler, which maps them to a code,
 * reports it with cpOrderId and closes on "1". HeePayActivity is only started from here, and its
 * outcome does not return to this class.
 */
package com.belnedor.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belnedor.sdk.HeePayActivity;
import com.belnedor.sdk.alipay.PayResult;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.data.UserDataStore;
import com.belnedor.sdk.listener.PayListener;
import com.belnedor.sdk.util.Utils;
import com.quararex.youni.sdk.YouniPay;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zaltedex.smc.sdk.common.enums.TransStatus;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The web cashier for GMcenter.pay: the server's pay page (ac=type) for the order's values. The
 * page's links start the channel, their values in the link's query:
 * quickpay_alipay (Alipay, the query is the order text), quickpay_heepaywx / quickpay_heepayzfb
 * (HeePayActivity: token_id, agent_id, billno, paytype, cporderid), quickpay_zaltedex (YouniPay,
 * the query as JSON). zfb_callback-cporderid-…&result=success reports the order paid; op=close
 * closes. Results go to GMcenter's PayListener ("1" paid, "2" waiting, "-1" not paid), the
 * dismiss to the listener given.
 */
public class PayWebDialog extends DialogFragment {
    /**
     * what codes that let payHandler tell the two channels' results apart. Any message other than
     * MSG_PAY_ALIPAY is read as a YouniPay result.
     */
    private static final int MSG_PAY_ALIPAY = 5001;
    private static final int MSG_PAY_ZALTEDEX = 6001;

    protected Activity activity;
    protected String type;
    protected int useBalance;
    protected float rmb;
    protected String productName;
    protected String cpOrderId;
    protected String callbackUrl;
    protected String userData;
    protected String payType;
    /**
     * Appended to the address as is, with no separator and no encoding. Anything put here must
     * start with "&" and already be URL-encoded.
     */
    protected String extraParams = "";
    private PopupWindow.OnDismissListener dismissListener;

    /**
     * Must be called before the dialog is shown. type becomes the page's ac value, and the
     * listener is called on every dismiss.
     */
    public void setPayParams(String type, int useBalance, float rmb, String productName, String cpOrderId,
                             String callbackUrl, String userData, String payType, PopupWindow.OnDismissListener listener) {
        this.type = type;
        this.useBalance = useBalance;
        this.rmb = rmb;
        this.productName = productName;
        this.cpOrderId = cpOrderId;
        this.callbackUrl = callbackUrl;
        this.userData = userData;
        this.payType = payType;
        this.dismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "game_sdk_dialog_webview"), null);
        ((TextView) view.findViewById(ResourceUtil.getId(activity, "tv_title"))).setText(ResourceUtil.getString(activity, "game_sdk_win_tool_pay"));
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        };
        view.findViewById(ResourceUtil.getId(activity, "fl_back")).setOnClickListener(close);
        view.findViewById(ResourceUtil.getId(activity, "iv_dismiss")).setOnClickListener(close);
        final View progressBar = view.findViewById(ResourceUtil.getId(activity, "progress_bar"));
        WebView webView = (WebView) view.findViewById(ResourceUtil.getId(activity, "web_view"));
        // The cashier page needs scripts and DOM storage to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utils.E("PayWebDialog " + url);
                // Returning true stops the WebView from loading a link this dialog has acted on;
                // any other link is left to the base client.
                return handleLink(url) || super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden once the first page finishes and never shown again for later pages.
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(pageUrl());
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied here, once the dialog's window is showing, so the cashier fills the screen.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private String pageUrl() {
        // type, useBalance and rmb are appended unencoded, and rmb prints as a float, so 6 yuan is
        // sent as "money=6.0". Every other value passes through encode.
        return "http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&"
                + "&ac=" + type
                + "&usebalance=" + useBalance
                + "&money=" + rmb
                + "&productname=" + encode(productName)
                + "&cporderid=" + encode(cpOrderId)
                + "&callbackurl=" + encode(callbackUrl)
                + "&userdata=" + encode(userData)
                + "&paytype=" + encode(payType)
                + extraParams
                + "&sessionid=" + encode(UserDataStore.getSessionId(activity))
                + "&appid=" + GMcenter.getConfigInfo().getAppId()
                + "&coopid=" + GMcenter.getConfigInfo().getCoopId();
    }

    /**
     * null becomes "", so a missing session id or order field is sent as an empty parameter rather
     * than the word "null".
     */
    protected static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    /** Starts the channel a cashier link names; false for a link that is just a page. */
    protected boolean handleLink(String url) {
        Uri uri = Uri.parse(url);
        // Tests are substring checks in this order, so a link that matches more than one goes to
        // the first that matches.
        if (url.contains("quickpay_alipay")) {
            payByAlipay(uri);
        } else if (url.contains("quickpay_heepaywx") || url.contains("quickpay_heepayzfb")) {
            Intent intent = new Intent(activity, HeePayActivity.class);
            for (String name : new String[]{"token_id", "agent_id", "billno", "paytype", "cporderid"}) {
                // A parameter the link lacks is put as a null extra.
                intent.putExtra(name, uri.getQueryParameter(name));
            }
            activity.startActivity(intent);
        } else if (url.contains("quickpay_zaltedex")) {
            JSONObject json = new JSONObject();
            try {
                // Copies every parameter name with its first value as a JSON string.
                for (String name : uri.getQueryParameterNames()) {
                    json.put(name, uri.getQueryParameter(name));
                }
            } catch (Exception e) {
                Utils.E("quickpay_zaltedex " + e);
            }
            new YouniPay(activity).pay(json.toString(), MSG_PAY_ZALTEDEX, payHandler);
        } else if (url.contains("zfb_callback-cporderid-") && url.contains("result=success")) {
            // For example, "…zfb_callback-cporderid-A123&out_trade_no=9&result=success" reports
            // "A123". The id comes from the link rather than from cpOrderId, and if no
            // "&out_trade_no=" follows, the whole tail is used.
            report("1", url.split("zfb_callback-cporderid-")[1].split("&out_trade_no=")[0]);
            dismissDialog();
        } else if (url.contains("op=close")) {
            dismissDialog();
        } else {
            return false;
        }
        return true;
    }

    protected void payByAlipay(Uri uri) {
        // getEncodedQuery keeps the order text exactly as written in the link, without
        // percent-decoding.
        final String orderInfo = uri.getEncodedQuery();
        // PayTask.pay blocks until the Alipay flow ends and must not run on the main thread, so
        // its result is posted to payHandler instead.
        new Thread() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(orderInfo, true);
                payHandler.sendMessage(payHandler.obtainMessage(MSG_PAY_ALIPAY, result));
            }
        }.start();
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the dialog, where reporting and dismissing happen.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String code;
            if (msg.what == MSG_PAY_ALIPAY) {
                String status = new PayResult((String) msg.obj).resultStatus;
                // "9000" maps to "1", "8000" to "2", and any other or missing status to "-1".
                code = TextUtils.equals(status, "9000") ? "1" : TextUtils.equals(status, "8000") ? "2" : "-1";
            } else {
                TransStatus status = null;
                try {
                    status = TransStatus.getByCode(new JSONObject((String) msg.obj).optString("transStatus"));
                } catch (Exception e) {
                    Utils.E("zaltedex result " + e);
                }
                // A reply that will not parse, or a status code TransStatus does not know, counts
                // as "-1".
                code = status != null && status.isSuccess() ? "1" : "-1";
            }
            report(code, cpOrderId);
            // Only a paid result closes the cashier. A waiting or failed result leaves it open for
            // another attempt.
            if (code.equals("1")) {
                dismissDialog();
            }
        }
    };

    private void report(String code, String orderId) {
        PayListener pay = GMcenter.getPayListener();
        if (pay != null) {
            pay.paySuccessed(code, orderId);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            // Runs on every dismissal, whether by the close buttons, op=close or a paid result.
            dismissListener.onDismiss();
        }
    }

    public void showIn(FragmentManager manager) {
        manager.beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }

    public void dismissDialog() {
        // getDialog is null once the fragment's dialog is gone or was never created, and link and
        // pay results can still arrive then. Skipping dismiss in that case avoids acting on a
        // fragment that is no longer shown.
        if (getDialog() != null) {
            dismiss();
        }
    }
}
