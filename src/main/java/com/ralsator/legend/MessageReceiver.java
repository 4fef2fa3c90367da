/*
 * Turns each received broadcast into an analytics event named by showDialogMsg, passing its pTitle
 * and pMessage extras as parameters; nothing is displayed here.
 */
package com.ralsator.legend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 一个自定义的Receiver，用于处理消息
 */
public class MessageReceiver extends BroadcastReceiver {

  public static String showDialogMsg = "showDialogMsg";

  @Override
  public void onReceive(Context context, Intent intent) {
    String pTitle = intent.getStringExtra("pTitle");
    String pMessage = intent.getStringExtra("pMessage");

    // Clears the params map first so that pairs from an earlier event are not sent with this one;
    // a missing extra is still added, as null.
    AnalyticsHelp.clearParamsMap();
    AnalyticsHelp.addParamsMapOnePair("pTitle", pTitle);
    AnalyticsHelp.addParamsMapOnePair("pMessage", pMessage);
    AnalyticsHelp.analyticsLogMapParamsEvent(showDialogMsg, false);
  }

}
