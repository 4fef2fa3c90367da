package com.belnedor.sdk.dialog;

import android.net.Uri;

import com.belnedor.sdk.PayActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.UserDataStore;
import com.belnedor.sdk.util.HttpTask;
import com.belnedor.sdk.util.LoadingDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * PayActivity's cashier: the same page for its values (with serverid and charid). Its
 * quickpay_alipay link asks the server for an order instead (request 2: ac=order, the link's
 * query values, sessionid, appid), answered to PayActivity, which starts Alipay with the reply's
 * orderid (Base64 JSON {"orderid":…}).
 */
public class PayWebDialog2 extends PayWebDialog {
    private static PayWebDialog2 instance;
    private PayActivity payActivity;

    /** The one cashier of this PayActivity. */
    public static PayWebDialog2 newInstance(PayActivity payActivity) {
        // A different PayActivity gets a fresh dialog, so the held instance never keeps an earlier
        // activity.
        if (instance == null || instance.payActivity != payActivity) {
            instance = new PayWebDialog2();
            instance.payActivity = payActivity;
        }
        return instance;
    }

    public void open(String type, int useBalance, float rmb, String productName, String serverId, String charId,
                     String cpOrderId, String callbackInfo) {
        setPayParams(type, useBalance, rmb, productName, cpOrderId, null, callbackInfo, null, null);
        // Replaces any earlier value, so a reopen carries only this call's serverid and charid.
        extraParams = "&serverid=" + encode(serverId) + "&charid=" + encode(charId);
        // Only a dialog not yet added is shown; an open one just takes the new params.
        if (!isAdded()) {
            showIn(payActivity.getFragmentManager());
        }
    }

    @Override
    protected void payByAlipay(Uri uri) {
        // A linked map keeps ac first and the link's values in order. A link value named sessionid
        // or appid is overwritten by the puts below.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("ac", "order");
        for (String name : uri.getQueryParameterNames()) {
            // Encoded here because HttpTask sends values as given.
            params.put(name, encode(uri.getQueryParameter(name)));
        }
        params.put("sessionid", encode(UserDataStore.getSessionId(payActivity)));
        params.put("appid", "" + GMcenter.getConfigInfo().getAppId());
        LoadingDialog.show(payActivity, "");
        new HttpTask(payActivity, 2, payActivity, params).execute();
    }

    public void onHide() {
        // There is no dialog before it is created; until then hide and show do nothing.
        if (getDialog() != null) {
            getDialog().hide();
        }
    }

    public void onShow() {
        if (getDialog() != null) {
            getDialog().show();
        }
    }
}
