/*
 * Acts as the process-wide singleton behind a game SDK. At construction it reads the app id and
 * channel, asks for the base permissions and then requests the login-key configuration. It gives
 * the host game entry points for login, payment, role reporting, the splash screen, the floating
 * ball and exit. Network replies arrive through the ResponseCallback methods, which parse JSON
 * into the static ConfigInfo or the session store and post result codes to a Handler that calls
 * the game's listeners and shows toasts. The host must create the instance with an Activity and
 * forward onCreate, onActivityResult and onRequestPermissionsResult. Login state lives in the
 * isLogin field and in values kept by UserDataStore.
 */
package com.belnedor.sdk.center;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.smtt.sdk.QbSdk;
import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.PayActivity;
import com.belnedor.sdk.channel.ChannelReader;
import com.belnedor.sdk.dialog.BindTipDialog;
import com.belnedor.sdk.dialog.ExitDialog;
import com.belnedor.sdk.dialog.IdentityAuthDialog;
import com.belnedor.sdk.dialog.NoticeDialog;
import com.belnedor.sdk.dialog.PayWebDialog;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.RoleInfo;
import com.belnedor.sdk.data.UserDataStore;
import com.belnedor.sdk.listener.ExitGameListener;
import com.belnedor.sdk.listener.InitListener;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.listener.LogoutListener;
import com.belnedor.sdk.listener.PayListener;
import com.belnedor.sdk.listener.RegisterListener;
import com.belnedor.sdk.util.ApiRequest;
import com.belnedor.sdk.util.Codec;
import com.belnedor.sdk.util.FloatViewService;
import com.belnedor.sdk.util.HttpTask.ResponseCallback;
import com.belnedor.sdk.util.LoadingDialog;
import com.belnedor.sdk.util.StringUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.UpdateChecker;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.widget.WelcomeToast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The private constructors leave getInstance as the only way to build an instance, and it creates
 * one instance at most.
 */
public final class GMcenter implements ResponseCallback {
   private static GMcenter mCenter;
   /**
    * Holds the application context of the first context passed to getInstance. It is static, so
    * the Handler and the network calls can use it after any one activity is gone.
    */
   private static Context mContext;
   /**
    * Holds 1 after a login reply with code 1, and 0 after logout or an unavailable-account reply.
    * pay, checkLogin and showFloatingView all test it.
    */
   private int isLogin;
   private String username;
   private String loginType;
   private LoginListener loginListener;
   private LogoutListener logoutListener;
   private PayListener payListener;
   private Activity mActivity;
   /**
    * Every getInstance call sets this to 1, and onDestroy, exitGame and SystemExit set it back to
    * 0.
    */
   public static int isinit;
   private String savedUsername;
   private String password;
   private String birthday;
   private PayWebDialog payWayDialog;
   private String ISNOTIPS;
   /**
    * Stays 0 until the update check has run once. onCreate and checkLogin both test and set it, so
    * only the first of them to run with an activity performs the check.
    */
   private int ischeck = 0;
   private RoleInfo proleInfo;
   /**
    * Static so the pay dialog and other callers can reach it through getConfigInfo. It stays null
    * if the constructor fails to read the manifest meta-data.
    */
   private static ConfigInfo configInfo;
   /**
    * Non-null only between onServiceConnected and either onServiceDisconnected or exitGame.
    */
   private FloatViewService mFloatViewService;
   private int uid;
   private Dialog dialog = null;
   private LinearLayout linear;
   private ImageView splashView;
   /**
    * Set to 1 as soon as bindService is called, before the connection is made. This is why
    * showFloatingView also checks mFloatViewService.
    */
   private int isconnectionservice = 0;

   /**
    * Turns the result codes posted by getSessionId, onSuccess and onError into listener calls and
    * toasts. Code 1 is a good login, -1 a failed one, -10 an unavailable account, -2 a
    * network-error body, 5 means the config loaded and 4 means the config request failed.
    */
   private Handler mHandle = new Handler() {
      public void handleMessage(Message msg) {
         Utils.E("mHandle " + msg.what);
         switch(msg.what) {
         // The listener gets "-10" through loginSuccessed. The instance is marked logged out, the
         // floating ball is hidden and the stored session id is cleared.
         case -10:
            if(GMcenter.this.loginListener != null) {
               GMcenter.this.loginListener.loginSuccessed("-10");
               GMcenter.this.setIsLogin(0);
               GMcenter.this.hideFloatingView(GMcenter.this.mActivity);
            }

            ToastUtil.show(GMcenter.mContext, ResourceUtil.getString(GMcenter.this.mActivity, "game_sdk_win_login_unavailable"));
            GMcenter.this.clearSessionId();
            break;
         case -4:
            if(GMcenter.this.loginListener != null) {
               GMcenter.this.loginListener.loginSuccessed("1");
            }
            break;
         case -2:
            ToastUtil.show(GMcenter.mContext, ResourceUtil.getString(GMcenter.this.mActivity, "game_sdk_win_net_error"));
            break;
         // A failed login reports "-1" to the listener and clears the stored session id, but
         // leaves isLogin unchanged.
         case -1:
            if(GMcenter.this.loginListener != null) {
               GMcenter.this.loginListener.loginSuccessed("-1");
            }

            ToastUtil.show(GMcenter.mContext, ResourceUtil.getString(GMcenter.this.mActivity, "game_sdk_win_login_fail"));
            GMcenter.this.clearSessionId();
            break;
         // For login types other than "2", "3" and "4", the welcome text appends msg.obj, which is
         // the stored username. Those three types append the stored nickname instead. The notice
         // dialog is offered after the listener call.
         case 1:
            if(!"4".equals(UserDataStore.getLoginType(GMcenter.mContext)) && !"3".equals(UserDataStore.getLoginType(GMcenter.mContext)) && !"2".equals(UserDataStore.getLoginType(GMcenter.mContext))) {
               WelcomeToast.getInstance(GMcenter.mContext).show(ResourceUtil.getString(GMcenter.this.mActivity, "game_sdk_win_login_back") + msg.obj.toString());
            } else {
               WelcomeToast.getInstance(GMcenter.mContext).show(ResourceUtil.getString(GMcenter.this.mActivity, "game_sdk_win_login_back") + UserDataStore.getNickname(GMcenter.mContext));
            }

            GMcenter.this.setIsLogin(1);
            if(GMcenter.this.loginListener != null) {
               GMcenter.this.loginListener.loginSuccessed("1");
            }

            GMcenter.this.showNoticeDialog();
            break;
         // An app id of 0 replaces the reported error with code 1 and a message naming the
         // 128SY_APPID meta-data key. Otherwise arg1 and obj carry the code and text set by
         // onSuccess or onError, for example 408 on a timeout.
         case 4:
            if(GMcenter.this.initListener != null) {
               if(GMcenter.configInfo.getAppId() == 0) {
                  GMcenter.this.initListener.onFailure(1, String.format(ResourceUtil.getString(GMcenter.mContext, "game_sdk_get_appid_error"), "128SY_APPID"));
               } else {
                  GMcenter.this.initListener.onFailure(msg.arg1, (String)msg.obj);
               }
            }
            break;
         // A successful config load is still reported as a failure with code 1 when the app id is
         // 0. Otherwise the listener gets onSuccess(0).
         case 5:
            if(GMcenter.this.initListener != null) {
               if(GMcenter.configInfo.getAppId() == 0) {
                  GMcenter.this.initListener.onFailure(1, String.format(ResourceUtil.getString(GMcenter.mContext, "game_sdk_get_appid_error"), "128SY_APPID"));
               } else {
                  GMcenter.this.initListener.onSuccess(0);
               }
            }
         }

      }
   };
   private ExitGameListener exitGameListener;
   private InitListener initListener;
   private RegisterListener registerListener;
   /**
    * Time of the last accepted tap, shared by pay and checkLogin. A call that comes within 500 ms
    * of it is dropped without any feedback.
    */
   private long clickTime = 0L;
   /**
    * Static because the pay dialog's dismiss listener and getPayListener read it. Each full pay
    * call that reaches the dialog replaces it.
    */
   private static PayListener payListeners;
   private String paylogUrl;
   private String bbsUrl;
   private String moreappUrl;
   private boolean isAuthentication;
   /**
    * Per-instance flags for the level-3 prompts. Once a flag is set, that prompt is not shown
    * again while this object exists.
    */
   private boolean isShowIdentity = false;
   private boolean isShowBindingPhone = false;
   /**
    * Request code for the base permission request. onRequestPermissionsResult ignores results that
    * carry any other code.
    */
   private static final int PERMISSION_CODE = 10002;

   private GMcenter() {
   }

   /**
    * The context must be an Activity, or the cast below throws ClassCastException. Its application
    * context becomes the static mContext.
    */
   private GMcenter(Context mCurrentContext) {
      Utils.E("GMcenter");
      mContext = mCurrentContext.getApplicationContext();
      this.mActivity = (Activity)mCurrentContext;
      this.mCurrentContext = mCurrentContext;

      try {
         // If the package cannot be found, a NameNotFoundException skips all setup below and
         // leaves configInfo null.
         ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
         String channel = getChannel(mContext);
         // When getChannel finds nothing it returns an empty channel, and channel "1" is used
         // instead.
         if(channel == "") {
            channel = "1";
         }

         // The channel string becomes the coop id and the 128SY_APPID meta-data becomes the app
         // id. Both are fixed in ConfigInfo for every later request.
         int coopid = Utils.checkCoopId(channel);
         int appid = Utils.checkInt(applicationInfo.metaData.get("128SY_APPID"));
         // A debug_type meta-data value of 1 turns on Utils.sDebug.
         Utils.sDebug = Utils.checkInt(applicationInfo.metaData.get("debug_type")) == 1;
         configInfo = new ConfigInfo("", appid, coopid);
         // The login-key request is sent by one path only. On API 23 and up, requestBasePermission
         // sends it right away if both permissions are already held, or onRequestPermissionsResult
         // sends it later. Below API 23 it is sent right here.
         this.requestBasePermission();
         if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Utils.E("version codes less than 23");
            this.requestLoginKeyParam();
         }

         // Any failure while setting up the X5 environment is swallowed so it cannot stop
         // construction. Both callbacks are empty.
         try {
            QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
               public void onCoreInitFinished() {
               }

               public void onViewInitFinished(boolean isX5Core) {
               }
            };
            QbSdk.initX5Environment(mContext, preInitCallback);
         } catch (Exception ignored) {
         }
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }

   }

   /**
    * Binds FloatViewService with BIND_AUTO_CREATE instead of starting it. The service object
    * arrives later in mServiceConnection, which also creates the float. The bind is skipped only
    * once that object has arrived.
    */
   private void startService() {
      Utils.E("startService");
      if(this.mFloatViewService == null) {
         try {
            Intent bindIntent = new Intent(mContext, FloatViewService.class);
            mContext.bindService(bindIntent, this.mServiceConnection, Context.BIND_AUTO_CREATE);
            this.isconnectionservice = 1;
         } catch (Exception e) {
            Utils.E("startService " + e.toString());
         }
      }

   }

   public Activity getActivity() {
      Utils.E("getActivity");
      return this.mActivity == null?null:this.mActivity;
   }

   public Context getContext() {
      Utils.E("getContext");
      return this.mCurrentContext == null?null:this.mCurrentContext;
   }

   /**
    * Returns the existing instance, or null if none exists. Unlike getInstance it never creates
    * one and never changes isinit.
    */
   public static GMcenter getCenter(Context mcontext) {
      Utils.E("getCenter");
      if(mCenter == null) {
         synchronized(GMcenter.class) {
         }
      }

      return mCenter;
   }

   /**
    * Only the first call's context is used; contexts passed later are ignored. Every call still
    * sets isinit to 1.
    */
   public static GMcenter getInstance(Context mcontext) {
      Utils.E("getInstance");
      if(mCenter == null) {
         synchronized(GMcenter.class) {
            if(mCenter == null) {
               mCenter = new GMcenter(mcontext);
            }
         }
      }

      isinit = 1;
      return mCenter;
   }

   /**
    * A non-null activity replaces mActivity, so later dialogs and toasts attach to the current
    * activity. A null one keeps the previous activity.
    */
   public void onCreate(Activity mactivity) {
      Utils.E("onCreate");
      if(mactivity != null) {
         this.mActivity = mactivity;
      }

      this.startService();
      // The update check uses the app id and coop id from the constructor. An IOException is only
      // printed, and the check is still marked as done.
      if(this.ischeck == 0 && this.mActivity != null) {
         UpdateChecker updateChecker = new UpdateChecker(this.mActivity);

         try {
            updateChecker.checkUpdate(configInfo.getAppId(), configInfo.getCoopId());
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.ischeck = 1;
      }

   }

   public void onStart(Activity mactivity) {
   }

   public void onRestart(Activity mactivity) {
   }

   public void onResume(Activity mactivity) {
   }

   public void onPause(Activity mactivity) {
   }

   public void onStop(Activity mactivity) {
   }

   /**
    * Removes the float from the given activity but keeps the service binding and the singleton.
    * Only isinit is reset.
    */
   public void onDestroy(Activity mactivity) {
      Utils.E("onDestroy");
      if(this.mFloatViewService != null) {
         this.mFloatViewService.removeFloat(mactivity);
      }

      isinit = 0;
   }

   /**
    * Only request code 1000 is handled: the loading dialog is dismissed and the third-party login
    * result is applied.
    */
   public void onActivityResult(Activity mactivity, int requestCode, int resultCode, Intent data) {
      Utils.E("onActivityResult");
      Utils.E("requestCode = " + requestCode + " ,resultCode = " + resultCode);
      if(requestCode == 1000) {
         LoadingDialog.dismiss();
         this.thirdPartyLogin(requestCode, resultCode, data);
      }

   }

   /**
    * The listener is stored even when the server config has closed login. Otherwise the saved
    * credentials and no-tips flag are reloaded and the username is reset to null before
    * LoginActivity opens.
    */
   public void login(Activity activity, LoginListener listener) {
      Utils.E("login:" + configInfo.getCloseLogin());
      this.loginListener = listener;
      if(configInfo.getCloseLogin() == 1) {
         Utils.E("login CLOSE");
         ToastUtil.show(this.mActivity, ResourceUtil.getString(this.mActivity, "game_sdk_win_account_closelogin"));
      } else {
         Utils.E("login OPEN");
         this.savedUsername = UserDataStore.getUsername(this.mActivity);
         this.password = UserDataStore.getPassword(this.mActivity);
         this.setISNOTIPS(UserDataStore.getNoTips(this.mActivity));
         this.setUsername(null);
         activity.startActivity(new Intent(activity, LoginActivity.class));
      }
   }

   /**
    * Starts PayActivity with a fixed test order of 0.01 named TestProduct. It skips the login,
    * debounce and closed-pay checks that the full pay method makes.
    */
   public void pay(Context mcontext) {
      Intent intent = new Intent();
      intent.putExtra("rmb", 0.01F);
      intent.putExtra("productname", "TestProduct");
      intent.putExtra("appid", configInfo.getAppId());
      intent.putExtra("coopid", configInfo.getCoopId());
      intent.setClass(mcontext, PayActivity.class);
      mcontext.startActivity(intent);
   }

   /**
    * Starts PayActivity straight away with the given amount and name, plus the configured app id
    * and coop id. No login or closed-pay check is made.
    */
   public void pay(Context mcontext, float rmb, String productname) {
      Intent intent = new Intent();
      intent.putExtra("rmb", rmb);
      intent.putExtra("productname", productname);
      intent.putExtra("appid", configInfo.getAppId());
      intent.putExtra("coopid", configInfo.getCoopId());
      intent.setClass(mcontext, PayActivity.class);
      mcontext.startActivity(intent);
   }

   /**
    * Checks run in order: the 500 ms debounce, login state, the phone-binding prompt and the
    * server's closed-pay flag. Only when all pass does the web pay dialog open. For example, a
    * second tap 300 ms after an accepted one is ignored.
    */
   public void pay(Context mcontext, float rmb, String productname, String orderid, String callbackurl, String userdata, String paytype, String feetype, PayListener payListener) {
      Utils.E("PAY: " + configInfo.getClosePay());
      Utils.E("configInfo: " + configInfo.toString());
      if(System.currentTimeMillis() - this.clickTime >= 500L) {
         // clickTime is not updated on this path, so the 500 ms check inside checkLogin, which
         // shares the field, still passes.
         if(this.getIsLogin() == 0) {
            this.checkLogin();
         } else {
            this.clickTime = System.currentTimeMillis();
            if(this.getIsLogin() == 0) {
               this.checkLogin();
               return;
            }

            // A shown binding prompt returns true and aborts this pay attempt. The game has to
            // call pay again after the prompt.
            if(this.showBindingPhoneNotice()) {
               return;
            }

            if(configInfo.getClosePay() == 1) {
               Utils.E("PAY CLOSE");
               ToastUtil.show(this.mActivity, ResourceUtil.getString(this.mActivity, "game_sdk_win_account_closepay"));
            } else {
               Utils.E("PAY OPEN");
               payListeners = payListener;
               Utils.E("PAY NEW");
               // Closing the pay dialog reports payGoBack to the listener stored in the static
               // field, not to a local copy.
               PopupWindow.OnDismissListener listener = new PopupWindow.OnDismissListener() {
                  public void onDismiss() {
                     GMcenter.payListeners.payGoBack();
                  }
               };
               // Any open pay dialog is dismissed before a new PayWebDialog takes its place, so
               // this object shows at most one at a time.
               if(this.payWayDialog != null && this.payWayDialog.getDialog() != null) {
                  this.payWayDialog.dismissDialog();
                  this.payWayDialog = new PayWebDialog();
               } else {
                  this.payWayDialog = new PayWebDialog();
               }

               this.payWayDialog.setPayParams("pay", 1, rmb, productname, orderid, callbackurl, userdata, paytype, listener);
               this.payWayDialog.showIn(this.mActivity.getFragmentManager());
            }
         }
      }
   }

   /**
    * Chooses between a silent re-login and the login screen. With a stored session id and
    * auto-login on, it sends the stored credentials; otherwise it calls login to show
    * LoginActivity.
    */
   public void checkLogin() {
      Utils.E("checkLogin");
      if(System.currentTimeMillis() - this.clickTime >= 500L) {
         this.clickTime = System.currentTimeMillis();
         if(this.ischeck == 0 && this.mActivity != null) {
            UpdateChecker updateChecker = new UpdateChecker(this.mActivity);

            try {
               updateChecker.checkUpdate(configInfo.getAppId(), configInfo.getCoopId());
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.ischeck = 1;
         }

         if(configInfo.getCloseLogin() == 1) {
            Utils.E("checkLogin CLOSE");
            ToastUtil.show(this.mActivity, ResourceUtil.getString(this.mActivity, "game_sdk_win_account_closelogin"));
         } else {
            Utils.E("checkLogin OPEN");
            String sessionId = UserDataStore.getSessionId(this.mActivity);
            this.setLoginType(UserDataStore.getLoginType(this.mActivity));
            Utils.E("LoginType = " + UserDataStore.getLoginType(this.mActivity));
            this.savedUsername = UserDataStore.getUsername(this.mActivity);
            this.password = UserDataStore.getPassword(this.mActivity);
            this.setISNOTIPS(UserDataStore.getNoTips(this.mActivity));
            // A missing stored login type falls back to "1", which picks the "login" request
            // below.
            if(StringUtil.isEmpty(this.loginType)) {
               this.setLoginType("1");
            }

            // Each payload is built from the stored username, password and config, passed through
            // Utils.toEncode and then URL-encoded. Type "4" also adds the stored third-party uid
            // and nickname.
            String encode;
            if(this.loginType.equals("2")) {
               encode = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("sinalogin", mContext, this.savedUsername, this.password, configInfo)));
            } else if(this.loginType.equals("3")) {
               encode = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("qqlogin", mContext, this.savedUsername, this.password, configInfo)));
            } else if(this.loginType.equals("4")) {
               encode = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("wxlogin", mContext, this.savedUsername, this.password, configInfo, UserDataStore.getThirdPartyUid(mContext), UserDataStore.getNickname(mContext))));
            } else {
               encode = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("login", mContext, this.savedUsername, this.password, configInfo)));
            }

            if(!StringUtil.isEmpty(sessionId) && UserDataStore.isAutoLogin(mContext)) {
               // The isDoLogin flag keeps a second request from being sent while one is still
               // waiting for its reply.
               if(!this.isDoLogin) {
                  // Because && binds tighter than ||, the request is sent when the stored type is
                  // not "2", "3" or "4", or when already logged in. For example, type "3" with
                  // isLogin 0 opens LoginActivity, while type "1" sends the request.
                  if(!"4".equals(UserDataStore.getLoginType(mContext)) && !"3".equals(UserDataStore.getLoginType(mContext)) && !"2".equals(UserDataStore.getLoginType(mContext)) || this.isLogin != 0) {
                     ApiRequest.sendParams(mContext, this, encode);
                     this.isDoLogin = true;
                  } else {
                     this.mActivity.startActivity(new Intent(this.mActivity, LoginActivity.class));
                  }
               }
            } else if(this.mActivity != null) {
               this.login(this.mActivity, this.loginListener);
            } else {
               this.login((Activity)this.mCurrentContext, this.loginListener);
            }

         }
      }
   }

   /**
    * Parses a decoded login reply. errCode starts at 567, so a reply that cannot be parsed goes to
    * the failure branch. Code 1 stores the session and user data and posts 1, code -10 posts -10,
    * and any other code or a parse error posts -1.
    */
   private void getSessionId(String result) {
      JSONObject object = null;
      int errCode = 567;
      int uid = 0;
      String sessionid = null;
      String username = null;

      try {
         object = new JSONObject(result);
         errCode = Utils.checkInt(object.get("code"));
         uid = Utils.checkInt(object.get("uid"));
      } catch (JSONException e) {
         e.printStackTrace();
         Utils.E("getSessionId object Error = " + e.getMessage());
      }

      if(errCode == 1) {
         try {
            if(object == null) {
               object = new JSONObject(result);
            }

            sessionid = Utils.checkEmpty(object.get("sessionid"));
            username = Utils.checkEmpty(object.get("username"));
            // These fields are read with opt, which returns null instead of throwing when a key is
            // absent. An isshiming value of 1 marks the user as authenticated.
            int isshiming = Utils.checkInt(object.opt("isshiming"));
            configInfo.setIsCheck(Utils.checkInt(object.opt("ischeck")));
            configInfo.setIsShiming(Utils.checkInt(object.opt("isshiming")));
            this.birthday = object.optString("birthday");
            // getInstance returns this same object here, and the call also sets isinit to 1.
            getInstance(this.mActivity).setBirthday(this.birthday);
            if(isshiming == 1) {
               getInstance(this.mActivity).setAuthentication(true);
            } else {
               getInstance(this.mActivity).setAuthentication(false);
            }
         } catch (JSONException e) {
            e.printStackTrace();
            Utils.E("sessionId Error = " + e.getMessage());
         }

         // The login type in effect is also saved under the username plus "_logintype". For
         // example, user abc gets the key abc_logintype, so each account remembers how it logged
         // in.
         UserDataStore.saveSessionId(this.mActivity, sessionid);
         UserDataStore.saveString(this.mActivity, username + "_logintype", UserDataStore.getLoginType(this.mActivity));
         Utils.E(username + "_logintype");
         Utils.E("LoginType = " + UserDataStore.getLoginType(this.mActivity));
         this.setUsername(username);
         this.setUid(uid);
         Message msg = new Message();
         msg.what = errCode;
         // The welcome text receives the username read back from storage, not the username parsed
         // from this reply.
         msg.obj = UserDataStore.getUsername(this.mActivity);
         this.mHandle.sendMessage(msg);
      } else {
         try {
            if(object == null) {
               object = new JSONObject(result);
            }

            // The text is parsed again to read its code. A code of -10 maps to the
            // unavailable-account message, and anything else maps to the general login failure.
            if(new JSONObject(result).getInt("code") == -10) {
               Utils.E("LOGIN_ERROR_UNAVAILABLE");
               Message msg = new Message();
               msg.what = -10;
               this.mHandle.sendMessage(msg);
            } else {
               Utils.E("LOGIN_ERROR");
               Message msg = new Message();
               msg.what = -1;
               this.mHandle.sendMessage(msg);
            }
         } catch (JSONException e) {
            e.printStackTrace();
            Utils.E(" Error = " + e.getMessage());
            Message msg = new Message();
            msg.what = -1;
            this.mHandle.sendMessage(msg);
         }
      }

   }

   /**
    * URL-encodes the stored session id as UTF-8. If encoding fails, the empty string is returned.
    */
   public String getSid() {
      Utils.E("getSid");
      String Sid = "";

      try {
         Sid = URLEncoder.encode(UserDataStore.getSessionId(this.mActivity), "UTF-8");
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
         Utils.E("getSid Error =" + e.getMessage());
      }

      return Sid;
   }

   public void setLoginListener(LoginListener mloginListener) {
      this.loginListener = mloginListener;
   }

   public LoginListener getLoginListener() {
      return this.loginListener;
   }

   /**
    * Clears the session and turns off auto-login before the listener hears "1", so the next
    * checkLogin opens the login screen. Any exception along the way reports "-1" instead, and the
    * steps that already ran stay applied.
    */
   public void logout() {
      Utils.E("logout");

      try {
         UserDataStore.clearSessionId(this.mActivity);
         // The argument passed to logoutServer is the stored username.
         this.logoutServer(UserDataStore.getUsername(this.mActivity));
         this.setIsLogin(0);
         this.setUsername(null);
         UserDataStore.setAutoLogin(mContext, false);
         UserDataStore.setLoggedIn(mContext, false);
         if(this.loginListener != null) {
            this.loginListener.logoutSuccessed("1");
         }

         this.hideFloatingView(this.mActivity);
      } catch (Exception e) {
         if(this.loginListener != null) {
            this.loginListener.logoutSuccessed("-1");
         }
      }

   }

   private void clearSessionId() {
      UserDataStore.clearSessionId(this.mActivity);
   }

   public LogoutListener getLogoutListener() {
      return this.logoutListener;
   }

   public void setLogoutListener(LogoutListener logoutListener) {
      this.logoutListener = logoutListener;
   }

   public int getIsLogin() {
      return this.isLogin;
   }

   public void setIsLogin(int isLogin) {
      this.isLogin = isLogin;
   }

   public String getUsername() {
      return this.username;
   }

   public void setUsername(String username) {
      this.username = username;
   }

   public String getLoginType() {
      return this.loginType;
   }

   public void setLoginType(String loginType) {
      this.loginType = loginType;
   }

   /**
    * The value is sent to the logout request exactly as given.
    */
   public void logoutServer(String sessionid) {
      ApiRequest.logout(mContext, this, sessionid);
   }

   public void getbarUrl() {
      ApiRequest.getBarUrl(mContext, this, "" + configInfo.getAppId());
   }

   /**
    * roleCTime is sent next to the RoleInfo rather than stored in it. The current session id is
    * passed through getSid.
    */
   public void submitRoleInfo(String gameArea, String roleID, String roleName, String roleLevel, String balance, String partyName, String VipLevel, String roleCTime) {
      Utils.E("submitRoleInfo");
      this.proleInfo = new RoleInfo();
      this.proleInfo.setAppId(configInfo.getAppId());
      this.proleInfo.setGameArea(gameArea);
      this.proleInfo.setRoleId(roleID);
      this.proleInfo.setRoleName(roleName);
      this.proleInfo.setBalance(balance);
      this.proleInfo.setRoleLevel(roleLevel);
      this.proleInfo.setPartyName(partyName);
      this.proleInfo.setVipLevel(VipLevel);
      ApiRequest.submitRoleInfo(mContext, this, this.proleInfo, this.getSid(), roleCTime);
   }

   public String getMoreappUrl() {
      return this.moreappUrl;
   }

   public void setMoreappUrl(String moreappUrl) {
      this.moreappUrl = moreappUrl;
   }

   public String getBbsUrl() {
      return this.bbsUrl;
   }

   public void setBbsUrl(String bbsUrl) {
      this.bbsUrl = bbsUrl;
   }

   public String getPaylogUrl() {
      return this.paylogUrl;
   }

   public void setPaylogUrl(String paylogUrl) {
      this.paylogUrl = paylogUrl;
   }

   public static ConfigInfo getConfigInfo() {
      return configInfo;
   }

   public static PayListener getPayListener() {
      return payListeners;
   }

   public void setPayListeners(PayListener payListener) {
      payListeners = payListener;
   }

   public int getUid() {
      return this.uid;
   }

   public void setUid(int uid) {
      this.uid = uid;
   }

   // Falls back to an APK entry whose name contains "yyjiachannel"; the channel is the part after the first "_".
   public static String getChannel(Context context) {
      // A non-empty value from ChannelReader is used as is. Only otherwise is the APK archive
      // itself scanned.
      String channel = ChannelReader.readChannel(context);
      if(channel != null && channel.length() > 0) {
         return channel;
      } else {
         ApplicationInfo ai = context.getApplicationInfo();
         String sourceDir = ai.sourceDir;
         String ret = "";
         ZipFile zipfile = null;

         // The first matching entry ends the scan. The archive is closed in finally, and an
         // IOException leaves ret as it was, usually empty.
         try {
            zipfile = new ZipFile(sourceDir);
            Enumeration entries = zipfile.entries();

            while(entries.hasMoreElements()) {
               ZipEntry entry = (ZipEntry)entries.nextElement();
               String entryName = entry.getName();
               if(entryName.indexOf("yyjiachannel") != -1) {
                  ret = entryName;
                  break;
               }
            }
         } catch (IOException e) {
            e.printStackTrace();
         } finally {
            if(zipfile != null) {
               try {
                  zipfile.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }

         }

         // For example, an entry named META-INF/yyjiachannel_1001 gives "1001", and a_b_c gives
         // "b_c". A name with no text after an "_" gives an empty string.
         String[] split = ret.split("_");
         String channels = "";
         if(split != null && split.length >= 2) {
            channels = ret.substring(split[0].length() + "_".length());
            return channels;
         } else {
            return channels;
         }
      }
   }

   public InitListener getInitListener() {
      return this.initListener;
   }

   public void setInitListener(InitListener initListener) {
      this.initListener = initListener;
   }

   public ExitGameListener getExitGameListener() {
      return this.exitGameListener;
   }

   public void setExitGameListener(ExitGameListener exitGameListener) {
      this.exitGameListener = exitGameListener;
   }

   public RegisterListener getRegisterListener() {
      return this.registerListener;
   }

   public void setRegisterListener(RegisterListener registerListener) {
      this.registerListener = registerListener;
   }

   public String getISNOTIPS() {
      return this.ISNOTIPS;
   }

   public void setISNOTIPS(String iSNOTIPS) {
      this.ISNOTIPS = iSNOTIPS;
   }

   /**
    * Handles replies by request id: 3 is a login reply, 5 carries the three portal URLs, and 23
    * carries the full login configuration. Any other id is ignored.
    */
   @Override
   public void onSuccess(int which, Object obj) {
      switch(which) {
      case 3:
         this.isDoLogin = false;
         // isDoLogin is cleared before anything else. A null or empty body then posts no message,
         // so the listener is not called.
         if(obj != null && obj.toString().length() > 0) {
            try {
               // A body equal to the localized network-error string is treated as a transport
               // failure and posts -2.
               if(obj.toString().equals(ResourceUtil.getString(this.mActivity, "game_sdk_win_net_error"))) {
                  Message msg = new Message();
                  msg.what = -2;
                  this.mHandle.sendMessage(msg);
               } else {
                  this.getSessionId(Utils.jsonDecoder(obj.toString()));
               }
            } catch (Exception e) {
               e.printStackTrace();
               Utils.E("Login Result Failure = " + e.getMessage());
               Message msg = new Message();
               msg.what = -1;
               this.mHandle.sendMessage(msg);
            }
         }
         break;
      case 5:
         // Only a reply with code 1 updates the three URLs. A parse error leaves the old values in
         // place.
         if(obj != null && obj.toString().length() > 0) {
            try {
               JSONObject object = new JSONObject(obj.toString());
               int mcode = Utils.checkInt(object.get("code"));
               if(mcode == 1) {
                  this.setBbsUrl(Utils.checkEmpty(object.get("bbsUrl")));
                  this.setMoreappUrl(Utils.checkEmpty(object.get("moreappUrl")));
                  this.setPaylogUrl(Utils.checkEmpty(object.get("paylogUrl")));
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
         break;
      // Every field is read with get or getBoolean, so one missing or mistyped key throws and
      // falls to the catch below. Fields set before that key keep their new values.
      case 23:
         if(obj != null && obj.toString().length() > 0) {
            try {
               JSONObject object = new JSONObject(obj.toString());
               configInfo.setBbs(Utils.checkInt(object.get("bbs")));
               configInfo.setKefu(Utils.checkEmpty(object.get("kefu")));
               configInfo.setOneRegister(Utils.checkInt(object.get("oneregister")));
               configInfo.setPhoneRegister(Utils.checkInt(object.get("phoneregister")));
               configInfo.setManage(Utils.checkInt(object.get("manage")));
               configInfo.setMoreApp(Utils.checkInt(object.get("moreapp")));
               configInfo.setPack(Utils.checkInt(object.get("pack")));
               configInfo.setPaylog(Utils.checkInt(object.get("paylog")));
               configInfo.setQqAppId(Utils.checkEmpty(object.get("qq_appid")));
               configInfo.setQqAppSecret(Utils.checkEmpty(object.get("qq_appsecret")));
               configInfo.setSinaAppId(Utils.checkEmpty(object.get("sina_appid")));
               configInfo.setSinaAppSecret(Utils.checkEmpty(object.get("sina_appsecret")));
               configInfo.setThirdStatus(Utils.checkInt(object.get("thirdstatus")));
               configInfo.setQqLogin(Utils.checkInt(object.get("qqlogin")));
               configInfo.setWeiboLogin(Utils.checkInt(object.get("weibologin")));
               configInfo.setWeixinLogin(Utils.checkInt(object.get("weixinlogin")));
               configInfo.setCloseLogin(Utils.checkInt(object.get("closelogin")));
               configInfo.setClosePay(Utils.checkInt(object.get("closepay")));
               configInfo.setCloseReg(Utils.checkInt(object.get("closereg")));
               configInfo.setIsShiming(Utils.checkInt(object.get("isshiming")));
               configInfo.setIsOpenShiming(Utils.checkInt(object.get("isopenshiming")));
               configInfo.setNoticeStatus(Utils.checkInt(object.get("gonggaostatus")));
               configInfo.setNoticeUrl(Utils.checkEmpty(object.get("gonggaourl")));
               configInfo.setIsBindingPhone(Utils.checkInt(object.get("isbandingphone")));
               configInfo.setShowCustomerServiceCenter(object.getBoolean("isShowCustomerServiceCenter"));
               configInfo.setGameVersion(Utils.checkEmpty(object.get("gversion")));
               configInfo.setSuspensionBall(Utils.checkEmpty(object.get("suspensionBall")));
               configInfo.setUseUnionId(Utils.checkEmpty(object.get("isUseUnionId")));
               configInfo.setQqLoginUrl(Utils.checkEmpty(object.get("qqloginurl")));
               configInfo.setAgreementUrl(Utils.checkEmpty(object.get("agreement")));
               configInfo.setPrivacyPolicyUrl(Utils.checkEmpty(object.get("privacypolicy")));
               Message msg = new Message();
               msg.what = 5;
               this.mHandle.sendMessage(msg);
            } catch (Exception e) {
               // The log tag names the getloginkey action. Defaults of 1 are set for the one-tap
               // register, phone register, manage and pay-log switches, and 4 is posted with code
               // 500.
               Utils.E("  ACTION_GET_LOGIN_KEY_PARAM  " + e.toString());
               e.printStackTrace();
               configInfo.setOneRegister(1);
               configInfo.setPhoneRegister(1);
               configInfo.setManage(1);
               configInfo.setPaylog(1);
               Message msg = this.mHandle.obtainMessage();
               msg.obj = ResourceUtil.getString(mContext, "game_sdk_server_return_data_error");
               msg.arg1 = 500;
               msg.what = 4;
               this.mHandle.sendMessage(msg);
            }
         }
      }

   }

   /**
    * Network failures for the login request and the config request are handled here. Other request
    * ids are only logged.
    */
   @Override
   public void onError(int which, int errorCode) {
      Utils.E("onError  " + which + "  " + errorCode);
      switch(which) {
      case 3:
         // Clearing isDoLogin lets the next checkLogin send the login request again.
         this.isDoLogin = false;
         break;
      // A timeout on the config request applies the same defaults as a parse failure, but posts
      // code 408 with the timeout text.
      case 23:
         configInfo.setOneRegister(1);
         configInfo.setPhoneRegister(1);
         configInfo.setManage(1);
         configInfo.setPaylog(1);
         Message msg = this.mHandle.obtainMessage();
         msg.what = 4;
         msg.arg1 = 408;
         msg.obj = ResourceUtil.getString(mContext, "game_sdk_net_time_out");
         this.mHandle.sendMessage(msg);
      }

   }

   /**
    * Each call builds a new full-screen ImageView from the belnedor_splash drawable inside a new
    * LinearLayout. The Dialog is rebuilt only when it is missing or belongs to another activity,
    * so a reused dialog keeps its earlier content view.
    */
   public void showSplash() {
      this.splashView = new ImageView(mContext);
      LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      this.splashView.setLayoutParams(vlp);
      this.splashView.setBackgroundResource(ResourceUtil.getId(mContext, "drawable", "belnedor_splash"));
      this.splashView.setVisibility(View.VISIBLE);
      this.linear = new LinearLayout(mContext);
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      this.linear.setLayoutParams(layoutParams);
      this.linear.addView(this.splashView);
      if(this.dialog == null || this.dialog.getOwnerActivity() != this.mActivity) {
         this.dialog = new Dialog(this.mActivity, ResourceUtil.getId(mContext, "style", "game_sdk_plugin_splash"));
         this.dialog.setOwnerActivity(this.mActivity);
         this.dialog.setContentView(this.linear);
         this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
         this.dialog.getWindow().setGravity(Gravity.TOP);
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8+ refuses an app's toast window that has no token: the splash is a window of the activity
            this.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
         } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat up to Nougat the splash uses TYPE_TOAST; older releases use TYPE_PHONE.
            this.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
         } else {
            this.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
         }
      }

      // The dialog is shown only when it has a window.
      if(this.dialog.getWindow() != null) {
         this.dialog.show();
      }

   }

   /**
    * Dismisses the splash one second later from a java.util.Timer thread. Each call creates a new
    * Timer.
    */
   public void closeSplash() {
      TimerTask task = new TimerTask() {
         public void run() {
            if(GMcenter.this.dialog != null && GMcenter.this.dialog.getWindow() != null) {
               GMcenter.this.dialog.dismiss();
            }

         }
      };
      Timer timer = new Timer();
      timer.schedule(task, 1000L);
   }

   /**
    * All four conditions must hold: the bind was requested, the service has connected, the user is
    * logged in, and the server's suspensionBall setting is "1".
    */
   public void showFloatingView(Activity activity) {
      Utils.E("showFloatingView");
      if(this.isconnectionservice == 1 && this.mFloatViewService != null && this.isLogin == 1 && configInfo.getSuspensionBall().equals("1")) {
         this.mFloatViewService.showFloat(activity);
      }

   }

   public void hideFloatingView(Activity activity) {
      if(this.mFloatViewService != null) {
         this.mFloatViewService.hideFloat(activity);
      }

   }

   /**
    * Ends the process at once. isinit is reset first because nothing after System.exit runs.
    */
   public static void SystemExit() {
      Utils.E("SystemExit");

      try {
         isinit = 0;
         System.exit(0);
      } catch (Exception ignored) {
      }

   }

   /**
    * Shows a new ExitDialog on the given activity each time. No singleton state is touched.
    */
   public void exitDialog(Activity activity) {
      ExitDialog dialog = new ExitDialog();
      dialog.showIn(activity);
   }

   /**
    * Removes the float, stops the service and unbinds from it. The catch also absorbs the
    * IllegalArgumentException that unbindService throws when no binding exists. isinit is reset
    * only if the unbind succeeds.
    */
   public void exitGame(Activity activity) {
      Utils.E("exitGame");

      try {
         if(this.mFloatViewService != null) {
            Utils.E("exitGame222");
            this.mFloatViewService.removeFloat(activity);
            this.mFloatViewService.stopSelf();
            this.mFloatViewService = null;
            mContext.unbindService(this.mServiceConnection);
            this.isconnectionservice = 0;
         } else {
            Utils.E("exitGame3333");
            this.mFloatViewService = null;
            mContext.unbindService(this.mServiceConnection);
            this.isconnectionservice = 0;
         }

         isinit = 0;
      } catch (Exception e) {
         Utils.E("exitGame:" + e.toString());
      }

   }

   /**
    * The context originally passed to the constructor. getContext returns it, and checkLogin falls
    * back to it when mActivity is null.
    */
   private Context mCurrentContext;
   /**
    * True from sending the auto-login request until onSuccess or onError arrives for id 3.
    */
   private boolean isDoLogin;

   private void thirdPartyLogin(int requestCode, int resultCode, Intent data) {
      if(resultCode == Activity.RESULT_OK) {
         String action = data.getStringExtra("action");
         String Uid = data.getStringExtra("uid");
         // Only an "onComplete" action with a non-empty uid is stored. The stored username keeps
         // the first 12 characters of the uid, so a shorter uid throws
         // StringIndexOutOfBoundsException, while the username field gets the full uid. For
         // example, uid 0123456789abcdef is stored as wx_0123456789ab.
         if("onComplete".equals(action) && !StringUtil.isEmpty(Uid) && action.equals("onComplete")) {
            this.setLoginType("4");
            this.setUsername("wx_" + Uid);
            UserDataStore.savePassword(this.mActivity, Codec.hash(Uid.getBytes()).substring(0, 12));
            UserDataStore.saveSessionId(this.mActivity, Codec.hash(Uid.getBytes()));
            UserDataStore.saveUsername(this.mActivity, "wx_" + Uid.substring(0, 12));
            UserDataStore.saveLoginType(this.mActivity, "4");
            UserDataStore.saveString(this.mActivity, "wx_" + Uid.substring(0, 12) + "_logintype", "4");
            UserDataStore.saveThirdPartyUid(this.mActivity, Uid);
            Utils.E("thirdPartyLogin onComplete");
         }
      }

      // checkLogin runs even when the result was cancelled, subject to its 500 ms check. With a
      // saved session it sends a type-4 login; otherwise it opens the login screen.
      this.checkLogin();
      Utils.E("thirdPartyLogin End");
   }

   /**
    * Shows the identity dialog on the singleton's activity unless the device store already records
    * a real-name verification.
    */
   public void realNameAuthentication() {
      if(!UserDataStore.isRealNameVerified(this.mActivity)) {
         IdentityAuthDialog dialogShiMing = new IdentityAuthDialog();
         dialogShiMing.showIn(getInstance(this.mActivity).getActivity());
      }

   }

   /**
    * A non-zero server isshiming first records the current user as verified, so the check below
    * fails. Levels above 1 other than 3 show the prompt on every call and return true.
    */
   private boolean showShiMingNotice() {
      if(getConfigInfo().getIsShiming() != 0) {
         UserDataStore.setUserRealNameVerified(this.mActivity, UserDataStore.getUsername(this.mActivity), true);
      }

      if(!UserDataStore.isUserRealNameVerified(mContext, UserDataStore.getUsername(mContext)) && getConfigInfo().getIsOpenShiming() > 1 && !UserDataStore.isRealNameVerified(this.mActivity)) {
         if(getConfigInfo().getIsOpenShiming() != 3) {
            IdentityAuthDialog dialog = new IdentityAuthDialog();
            dialog.showIn(getInstance(this.mActivity).getActivity());
            return true;
         }

         // Level 3 only prompts once per session.
         if(!this.isShowIdentity) {
            IdentityAuthDialog dialog = new IdentityAuthDialog();
            dialog.showIn(getInstance(this.mActivity).getActivity());
            this.isShowIdentity = true;
            return true;
         }
      }

      return false;
   }

   /**
    * A non-zero server ischeck first records the current user's phone as bound. Levels above 1
    * other than 3 prompt on every call, for example on every pay attempt at level 2.
    */
   private boolean showBindingPhoneNotice() {
      if(getConfigInfo().getIsCheck() != 0) {
         UserDataStore.setUserPhoneBound(this.mActivity, UserDataStore.getUsername(this.mActivity), true);
      }

      if(!UserDataStore.isUserPhoneBound(mContext, UserDataStore.getUsername(mContext)) && getConfigInfo().getIsBindingPhone() > 1 && !UserDataStore.isPhoneBound(this.mActivity)) {
         if(getConfigInfo().getIsBindingPhone() != 3) {
            BindTipDialog dialog = new BindTipDialog();
            dialog.showIn(getInstance(this.mActivity).getActivity());
            return true;
         }

         // At level 3 the phone prompt is skipped once this instance has shown the identity
         // prompt.
         if(this.isShowIdentity) {
            this.isShowBindingPhone = true;
         }

         if(!this.isShowBindingPhone) {
            BindTipDialog dialog = new BindTipDialog();
            dialog.showIn(getInstance(this.mActivity).getActivity());
            this.isShowBindingPhone = true;
            return true;
         }
      }

      return false;
   }

   /**
    * Shows the server notice only when its status is 1 and a notice URL is set. Returns whether a
    * dialog was opened.
    */
   private boolean showNoticeDialog() {
      if(configInfo.getNoticeStatus() == 1 && !StringUtil.isEmpty(configInfo.getNoticeUrl())) {
         NoticeDialog noticeDialog = new NoticeDialog();
         noticeDialog.showDialog(this.mActivity, false);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Shows at most one dialog, and the identity prompt takes priority over the phone-binding
    * prompt. Each needs its server flag at 0, its level above 1 and no verification recorded on
    * the device.
    */
   public void showLoginNotice() {
      if(getConfigInfo().getIsShiming() == 0 && getConfigInfo().getIsOpenShiming() > 1 && !UserDataStore.isRealNameVerified(mContext)) {
         IdentityAuthDialog dialogShiMing = new IdentityAuthDialog();
         dialogShiMing.showIn(this.mActivity);
      } else if(getConfigInfo().getIsCheck() == 0 && getConfigInfo().getIsBindingPhone() > 1 && !UserDataStore.isPhoneBound(mContext)) {
         BindTipDialog dialog = new BindTipDialog();
         dialog.showIn(this.mActivity);
      }

   }

   /**
    * Sends the getloginkey payload with an empty username and password, URL-encoded the same way
    * as the login payloads.
    */
   private void requestLoginKeyParam() {
      String encode = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("getloginkey", mContext, "", "", configInfo)));
      ApiRequest.getLoginKey(mContext, this, "", encode);
   }

   /**
    * The host activity must forward this call. On the base request code, the key request is sent
    * only when every permission was granted.
    */
   public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
      List successPermissions = new ArrayList();
      List failurePermissions = new ArrayList();
      if(requestCode == PERMISSION_CODE) {
         for(int i = 0; i < permissions.length; ++i) {
            if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
               successPermissions.add(permissions[i]);
            } else {
               failurePermissions.add(permissions[i]);
            }
         }

         // At least one grant and no denial sends the key request. For example, results of granted
         // and denied end the process, and so do empty arrays from a cancelled request.
         if(successPermissions.size() != 0 && failurePermissions.size() == 0) {
            this.requestLoginKeyParam();
         } else {
            System.exit(0);
         }
      }

   }

   /**
    * Does nothing below API 23, where the constructor sends the key request itself.
    */
   private void requestBasePermission() {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         String[] permission = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
         if(!this.checkPermission(permission)) {
            this.mActivity.requestPermissions(permission, PERMISSION_CODE);
         } else {
            Log.e("tag", "requestLoginKeyParam");
            this.requestLoginKeyParam();
         }
      }

   }

   /**
    * Returns false at the first permission that is not granted. An empty array returns true.
    */
   public boolean checkPermission(String[] permissions) {
      for(String permission : permissions) {
         if(ActivityCompat.checkSelfPermission(this.mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
         }
      }

      return true;
   }

   public String getBirthday() {
      return this.birthday;
   }

   public void setBirthday(String birthday) {
      this.birthday = birthday;
   }

   public boolean isAuthentication() {
      return this.isAuthentication;
   }

   public void setAuthentication(boolean isAuthentication) {
      this.isAuthentication = isAuthentication;
   }

   /**
    * On connect it keeps the service object and creates the float on the current mActivity. On
    * disconnect it drops the object, which turns off showFloatingView.
    */
   private final ServiceConnection mServiceConnection = new ServiceConnection() {
      public void onServiceConnected(ComponentName name, IBinder binder) {
         GMcenter.this.mFloatViewService = ((FloatViewService.LocalBinder)binder).getService();
         Utils.E("onServiceConnected");
         GMcenter.this.mFloatViewService.createFloat(GMcenter.this.mActivity);
      }

      public void onServiceDisconnected(ComponentName name) {
         Utils.E("onServiceDisconnected");
         GMcenter.this.mFloatViewService = null;
      }
   };

   /**
    * Returns a fixed version string.
    */
   public String getSdkVersion() {
      return "6.0";
   }

   /**
    * Returns 0 for any arguments.
    */
   public int checkPermission(String arg0, int arg1, int arg2) {
      return 0;
   }

   /**
    * Returns false for any arguments.
    */
   public boolean isCheckPermission(String arg0, int arg1, int arg2) {
      return false;
   }

}
