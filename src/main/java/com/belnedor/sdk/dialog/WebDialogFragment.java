/*
 * Shows a full-screen dialog that hosts a WebView for the SDK's web pages (more apps, pay log,
 * gift packs, account management, forum, customer service) and for the QQ and Sina OAuth login
 * pages, choosing the start URL and title from pageType. The WebViewClient inspects every
 * navigated URL: it hands app schemes to other activities, posts payment and logout codes to
 * messageHandler, and starts APK downloads. For the login pages it pulls the authorization code
 * out of redirect URLs. A chain of ApiRequest calls follows, each answered through onSuccess or
 * onError; when the last one succeeds, the login is handed to GMcenter and UserDataStore on the
 * handler. The caller must call setPageType before show, because onActivityCreated reads pageType
 * to build the URL.
 */
package com.belnedor.sdk.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.data.UserDataStore;
import com.belnedor.sdk.util.ApiRequest;
import com.belnedor.sdk.util.ApkDownloader;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.util.HttpTask.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebDialogFragment extends DialogFragment implements ResponseCallback {

    /**
     * Message codes put in Message.what by postMessage or sendEmptyMessage; messageHandler below
     * acts on MSG_LOGIN_SINA, MSG_LOGIN_QQ, MSG_DISMISS, MSG_LOGOUT and MSG_LOGIN_FAILED, and any
     * other code reaches its default branch.
     */
    final int MSG_PAY_HEEPAY_WX = 1001;
    final int MSG_PAY_RESERVED_A = 1002;
    final int MSG_LOGIN_SINA = 2001;
    final int MSG_LOGIN_QQ = 2002;
    final int MSG_PAY_HEEPAY_ZFB = 3001;
    final int MSG_ORDER_PAID = 4001;
    final int MSG_ORDER_PAID_ALT = 4002;
    final int MSG_PAY_ALIPAY = 5001;
    final int MSG_PAY_RESERVED_B = 5002;
    final int MSG_PAY_18ZF_WX = 5003;
    final int MSG_PAY_ZALTEDEX = 6001;
    final int MSG_PAY_RESERVED_C = 6002;
    final int MSG_DISMISS = 7001;
    final int MSG_RESERVED_D = 8001;
    final int MSG_RESERVED_E = 8002;
    private final int MSG_LOGIN_FAILED = 2003;
    final int MSG_LOGOUT = 9001;
    /**
     * Plain text that onReceivedError loads in place of a page that failed to load.
     */
    private final String PAGE_NOT_FOUND = "Page not found !";

    // Request codes reported back through ResponseCallback
    private static final int REQUEST_AUTHORIZATION_CODE = 17;
    private static final int REQUEST_QQ_ACCESS_TOKEN = 31;
    private static final int REQUEST_QQ_OPENID = 32;
    private static final int REQUEST_QQ_USER_INFO = 35;
    private static final int REQUEST_SINA_USER_INFO = 36;

    /**
     * Set as a side effect in onCreateView, so bindViews and everything after it can use it; it is
     * null before that call.
     */
    private Context context;
    private GMcenter gmCenter;

    private WebView webView;
    private PopupWindow.OnDismissListener dismissListener;
    private TextView titleView;
    private ProgressBar progressBar;

    /**
     * Selects the start URL in buildPageUrl and the title in setTitleByType; the values "qqlogin"
     * and "sinalogin" also change what Back and the dismiss button do.
     */
    private String pageType;

    private boolean initialized = true;
    /**
     * True until the first history update, so the history is cleared exactly once and the first
     * page loaded becomes the bottom of the back stack.
     */
    private boolean clearHistoryPending = true;
    /**
     * URL that was current when handleBack last called goBack; a later navigation to the same URL
     * dismisses the dialog.
     */
    private String lastUrl = "";
    /**
     * Guards the QQ token request so that shouldOverrideUrlLoading and onLoadResource, which both
     * see the code redirect, start only one request; onSuccess and onError reset it for
     * REQUEST_QQ_ACCESS_TOKEN.
     */
    private boolean tokenRequested;
    /**
     * Same guard for the Sina token request started from a redirect URL with "code=" but no
     * "state="; it is reset for REQUEST_AUTHORIZATION_CODE.
     */
    private boolean authRequested;
    /**
     * Guards the follow-up QQ request made after a token arrives; it is reset when
     * REQUEST_QQ_OPENID answers or fails.
     */
    private boolean userInfoRequested;
    /**
     * Token kept between callbacks: written when a token response is parsed and read again when
     * the user-info step posts the login message.
     */
    private String accessToken;
    /**
     * Filled only when the config flag for QQ union id is "1"; handleQqLogin then builds the
     * username from it instead of from the openid.
     */
    private String unionId = "";

    private String orderId;
    private String sessionId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assigns context from getActivity() inside the argument list, before bindViews needs it
        // for resource id lookups.
        int layoutResId = ResourceUtil.getLayoutId(context = getActivity(), "game_sdk_dialog_webview");
        View view = inflater.inflate(layoutResId, null);
        bindViews(view);
        // Must run before the dialog's content is shown; requestWindowFeature fails once the
        // window has content, so it sits here rather than in onResume.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views exist when the title is set and the WebView is
        // configured.
        gmCenter = GMcenter.getInstance(context);
        setTitleByType(pageType);
        initWebView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back key release ends a LoginActivity host. Returning false leaves the event to the
        // dialog, which then handles Back as usual.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && getActivity() instanceof LoginActivity) {
                    getActivity().finish();
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the window fill the screen with a transparent background. Setting dimAmount to 0
        // while keeping FLAG_DIM_BEHIND means nothing behind the dialog is darkened.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.0f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loads an empty URL to stop the current page before the WebView is destroyed; webView
        // must not be used after this.
        webView.loadUrl("");
        webView.destroy();
    }

    /**
     * Finds the views by name through ResourceUtil instead of generated R ids and wires the back
     * and close controls; relies on context being set.
     */
    private void bindViews(View parentView) {
        RelativeLayout topBar = (RelativeLayout) parentView.findViewById(ResourceUtil.getId(context, "rl_top"));
        FrameLayout backBtn = (FrameLayout) parentView.findViewById(ResourceUtil.getId(context, "fl_back"));
        titleView = (TextView) parentView.findViewById(ResourceUtil.getId(context, "tv_title"));
        ImageView dismissBtn = (ImageView) parentView.findViewById(ResourceUtil.getId(context, "iv_dismiss"));
        webView = (WebView) parentView.findViewById(ResourceUtil.getId(context, "web_view"));
        progressBar = (ProgressBar) parentView.findViewById(ResourceUtil.getId(context, "progress_bar"));

        // The colour string is parsed on every bind; Color.parseColor throws
        // IllegalArgumentException for a malformed string.
        topBar.setBackgroundColor(Color.parseColor("#0086ff"));

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the login pages, closing also finishes the host activity and asks GMcenter to
                // check the login state before the dialog is dismissed. pageType.equals throws if
                // pageType was never set.
                if (pageType.equals("qqlogin") || pageType.equals("sinalogin")) {
                    getActivity().finish();
                    gmCenter.checkLogin();
                }
                dismissDialog();
            }
        });
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript, window opening and DOM storage are enabled for the hosted payment and login
        // pages. Wide viewport with overview mode fits the page to the screen width, and zoom is
        // allowed without the built-in controls.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);

        // Loads the start URL chosen by pageType; the clients are attached right after this call.
        webView.loadUrl(buildPageUrl());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every check below is an independent index lookup, so one URL can trigger more
                // than one action. The return value decides whether the WebView still loads the
                // URL: true means it was handled here.
                Utils.E("FloatView WebView = " + url);

                // A navigation back to the URL that was current before the last goBack closes the
                // dialog, so Back from a page reached by redirect does not loop.
                if (lastUrl.equals(url)) {
                    dismissDialog();
                }
                int i_apk = url.indexOf(".apk");
                int i_code = url.indexOf("code=");
                int i_state = url.indexOf("state=");
                int i_alipay_callback = url.indexOf("zfb_callback-cporderid");
                int i_decode_error = url.indexOf("wapcashier_pure_login");
                int i_result_success = url.indexOf("result=success");
                int i_close = url.indexOf("op=close");
                int i_logout = url.indexOf("op=logout");
                int i_order_no = url.indexOf("out_trade_no");
                // Compared with 0 further down, so only a URL that starts with the SDK API base
                // URL counts as the start of a payment.
                int i_start_pay = url.indexOf("http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&");
                int i_alipay_page = url.indexOf("_alipay");
                int i_alipay_first_page = url.indexOf("quickpay_alipay");
                int i_zaltedex_first_page = url.indexOf("quickpay_zaltedex");
                int i_heepay_wx_first_page = url.indexOf("quickpay_heepaywx");
                int i_heepay_zfb_first_page = url.indexOf("quickpay_heepayzfb");
                int i_pay18zf = url.indexOf("http://quickpay_18zfwx:");
                int i_mqqopensdkapi = url.indexOf("mqqopensdkapi");
                int i_mqqwpa = url.indexOf("mqqwpa://im/chat?chat_type=wpa");
                // Mapped to 1 or -1 so the tel check reads like the indexOf results around it.
                int i_call_tel = url.startsWith("tel:") ? 1 : -1;
                int i_wx = url.indexOf("https://wx.tenpay.com/");
                int i_wxh5 = url.indexOf("weixin://wap/pay");
                int i_alipay = url.indexOf("alipays://platformapi");
                int i_quickpay = url.indexOf("quickpay_");
                // Payment entry pages are reported to messageHandler with the URL as the first
                // list item; more than one of these ifs can fire for the same URL.
                if (i_heepay_wx_first_page != -1) {
                    postMessage(MSG_PAY_HEEPAY_WX, url, null);
                }

                if (i_heepay_zfb_first_page != -1) {
                    postMessage(MSG_PAY_HEEPAY_ZFB, url, null);
                }

                if (i_zaltedex_first_page != -1) {
                    postMessage(MSG_PAY_ZALTEDEX, url, null);
                }

                if (i_alipay_first_page != -1) {
                    postMessage(MSG_PAY_ALIPAY, url, null);
                }

                if (i_logout != -1) {
                    postMessage(MSG_LOGOUT, url, null);
                }

                if (i_pay18zf != -1) {
                    postMessage(MSG_PAY_18ZF_WX, url, null);
                }


                // App links are handed to whatever activity handles the URI. If none can start,
                // false lets the WebView try to load the URL itself.
                if (i_mqqopensdkapi != -1 || i_mqqwpa != -1) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    try {
                        context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }

                // The alipays scheme is always consumed, even when no app handles it, so the
                // WebView never tries to load a non-HTTP scheme.
                if (i_alipay != -1) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    try {
                        context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        return true;
                    }
                }
                // After the payment app is launched, the dialog is hidden rather than dismissed,
                // so the fragment and WebView survive and the result URL can still be handled when
                // the user returns.
                if (i_wxh5 != -1) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    try {
                        context.startActivity(intent);
                        hideDialog();
                        return true;
                    } catch (Exception e) {
                        return true;
                    }
                }

                // The order-check page reports the result: success posts MSG_ORDER_PAID with
                // orderId and dismisses, fail dismisses, and hideDialog runs in every case. The
                // checks use > 0, so a match at index 0 would not count.
                if (url.indexOf("ac=chkwxh5order") > 0) {
                    if (url.indexOf("result=success") > 0) {
                        postMessage(MSG_ORDER_PAID, orderId, null);
                        dismissDialog();
                    } else if (url.indexOf("result=fail") > 0) {
                        dismissDialog();
                    }
                    hideDialog();
                }

                // Any tel: URL starts a CALL intent in a new task. A failure is only logged, and
                // the URL is consumed either way.
                if (i_call_tel != -1) {
                    Intent intent = new Intent("android.intent.action.CALL",
                            Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Return page of a payment, not an entry page or a cashier login page. With
                // result=success the order id is cut out, for example
                // "...zfb_callback-cporderid-123&out_trade_no=456" gives "123". If split finds no
                // text after the marker, parts[1] throws ArrayIndexOutOfBoundsException.
                if (i_alipay_callback != -1 && i_alipay_first_page == -1 && i_zaltedex_first_page == -1 && i_decode_error == -1) {
                    if (i_result_success != -1) {
                        String[] parts = url.split("zfb_callback-cporderid-");
                        String cpOrderId = parts[1].split("&out_trade_no=")[0];
                        postMessage(MSG_ORDER_PAID, cpOrderId, null);
                    } else if (i_start_pay == 0) {
                        postMessage(MSG_ORDER_PAID_ALT, null, null);
                    }
                }
                // APK links are downloaded through ApkDownloader and the dialog is dismissed when
                // the download completes. -1 from download means it did not start.
                if (i_apk != -1) {
                    ApkDownloader apkDownloader = ApkDownloader
                            .getInstance(context);
                    apkDownloader
                            .setDownloadListener(new ApkDownloader.DownloadListener() {
                                @Override
                                public void onProgress(int progress) {

                                }

                                @Override
                                public void onComplete() {
                                    dismissDialog();
                                }

                            });
                    long downloadId = apkDownloader.download(context, url);
                    if (downloadId == -1) {
                        ToastUtil.show(context, ResourceUtil.getString(context, "game_sdk_win_tool_down_error"));
                    } else {
                        // File name for the toast: the text between the last "/" before ".apk" and
                        // ".apk". For example ".../files/game.apk?v=2" gives "game.apk".
                        String apkName = url.substring(url.lastIndexOf("/", url.indexOf(".apk")) + 1, url.indexOf(".apk")) + ".apk";
                        ToastUtil.show(context, ResourceUtil.getString(context, "game_sdk_win_tool_down_ing") + " " + apkName);
                    }
                } else if (i_code != -1) {
                    // With "state=" present this is the QQ redirect: the code is the text from
                    // after "code=" up to where "state=" starts, and the QQ token request is sent
                    // once. Returning true keeps the redirect page from loading.
                    if (i_state != -1) {
                        String url_top = "code=";
                        int top_len = url_top.length();
                        String authorization_code = url.substring(i_code + top_len,
                                i_state);
                        if (!tokenRequested) {
                            try {
                                ApiRequest.getOAuthToken(context, WebDialogFragment.this,
                                        URLEncoder.encode(GMcenter.getConfigInfo().getQqAppId(), "UTF-8"),
                                        GMcenter.getConfigInfo().getQqAppKey(), "authorization_code",
                                        URLEncoder.encode("http://api.gamesdk.example/sdkapi.php", "UTF-8"),
                                        authorization_code);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            tokenRequested = true;
                        }
                        return true;
                    } else {
                        // Without "state=" this is the Sina redirect: everything after "code=" is
                        // the code, and it is URL-encoded before the token request. Unlike the QQ
                        // branch, the URL then falls through to super and still loads.
                        if (!authRequested) {
                            String url_top = "code=";
                            int top_len = url_top.length();
                            try {
                                String authorization_code = url.substring(i_code + top_len);
                                ApiRequest.requestAccessToken(context, WebDialogFragment.this,
                                        URLEncoder.encode(GMcenter.getConfigInfo().getSinaAppKey(), "UTF-8"),
                                        URLEncoder.encode(GMcenter.getConfigInfo().getSinaAppSecret(), "UTF-8"),
                                        URLEncoder.encode("authorization_code", "UTF-8"),
                                        "http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&",
                                        URLEncoder.encode(authorization_code, "UTF-8"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            authRequested = true;
                        }
                    }
                } else if (i_quickpay != -1) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Shows a network error toast and replaces the page with the plain text, so the
                // WebView's default error page is never shown.
                ToastUtil.show(context, ResourceUtil.getString(context, "game_sdk_win_tool_networkerr"));
                view.loadData(PAGE_NOT_FOUND, "text/html", "UTF-8");
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Sub-resource loads are checked for the QQ redirect as well. tokenRequested is
                // shared with shouldOverrideUrlLoading, so only whichever callback sees the code
                // first sends the request.
                int i_code = url.indexOf("code=");
                int i_state = url.indexOf("state=");
                if (i_code != -1) {
                    if (i_state != -1) {
                        String url_top = "code=";
                        int top_len = url_top.length();
                        String authorization_code = url.substring(i_code + top_len,
                                i_state);
                        if (!tokenRequested) {
                            try {
                                ApiRequest.getOAuthToken(context, WebDialogFragment.this,
                                        URLEncoder.encode(GMcenter.getConfigInfo().getQqAppId(), "UTF-8"),
                                        GMcenter.getConfigInfo().getQqAppKey(), URLEncoder.encode("authorization_code", "UTF-8"),
                                        URLEncoder.encode("http://api.gamesdk.example/sdkapi.php", "UTF-8"),
                                        authorization_code);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            tokenRequested = true;
                        }
                    } else {
                        super.onLoadResource(view, url);
                    }
                } else {
                    super.onLoadResource(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      android.graphics.Bitmap favicon) {
                if (url.endsWith(".apk")) {
                }
                // Shown on each page start and hidden in onPageFinished. A page that starts but
                // never finishes leaves the bar visible.
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Utils.E("onPageFinished:" + url);
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url,
                                               boolean isReload) {
                Utils.E("doUpdateVisitedHistory:" + url);
                super.doUpdateVisitedHistory(view, url, isReload);
                // Clears the back-forward list once, after the first recorded page, so canGoBack
                // in handleBack is false on the start page and Back closes the dialog there.
                if (clearHistoryPending) {
                    clearHistoryPending = false;
                    webView.clearHistory();
                }
            }
        });
    }

    /**
     * Must be called before the fragment reaches onActivityCreated; the listener is only stored
     * here.
     */
    public void setPageType(String pageType,
                            PopupWindow.OnDismissListener dismissListener) {
        this.pageType = pageType;
        this.dismissListener = dismissListener;
    }

    /**
     * Wraps two strings in an ArrayList as msg.obj; the handler reads index 0 as the openid (or
     * URL or order id) and index 1 as the token. Either item may be null.
     */
    protected void postMessage(int what, String first, String second) {
        Message msg = messageHandler.obtainMessage();
        msg.what = what;
        List<String> list = new ArrayList<>();
        list.add(first);
        list.add(second);
        msg.obj = list;
        messageHandler.sendMessage(msg);
    }

    private String buildPageUrl() {
        // Reads the session id saved under "sessionid"; if none is stored it is null and appears
        // in the URL as the text "null".
        SharedPreferences shared = context.getSharedPreferences("abc", Context.MODE_PRIVATE);
        sessionId = shared.getString("sessionid", null);
        // Default when pageType matches no branch: the bare base URL. Each SDK page appends its ac
        // action plus sessionid, appid and coopid from the config.
        String url = "http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&";
        if (pageType.equals("moreapp")) {
            url = "http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&";
            url += "&ac=moreapp";
            url += "&sessionid=" + sessionId;
            url += "&appid=" + GMcenter.getConfigInfo().getAppId();
            url += "&coopid=" + GMcenter.getConfigInfo().getCoopId();
        } else if (pageType.equals("payorder")) {
            url = "http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&";
            url += "&ac=paylog";
            url += "&sessionid=" + sessionId;
            url += "&appid=" + GMcenter.getConfigInfo().getAppId();
            url += "&coopid=" + GMcenter.getConfigInfo().getCoopId();
        } else if (pageType.equals("pack")) {
            url = "http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&";
            url += "&ac=pack";
            url += "&sessionid=" + sessionId;
            url += "&appid=" + GMcenter.getConfigInfo().getAppId();
            url += "&coopid=" + GMcenter.getConfigInfo().getCoopId();
        } else if (pageType.equals("manage")) {
            url = "http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&";
            url += "&ac=manage";
            url += "&sessionid=" + sessionId;
            url += "&appid=" + GMcenter.getConfigInfo().getAppId();
            url += "&coopid=" + GMcenter.getConfigInfo().getCoopId();
        } else if (pageType.equals("bbs")) {
            url = "http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&";
            url += "&ac=bbs";
            url += "&sessionid=" + sessionId;
            url += "&appid=" + GMcenter.getConfigInfo().getAppId();
            url += "&coopid=" + GMcenter.getConfigInfo().getCoopId();
        } else if (pageType.equals("sinalogin")) {
            // Sina OAuth authorize URL asking for a code, with the redirect sent back to the SDK
            // API base URL, where shouldOverrideUrlLoading picks up "code=".
            url = "https://api.weibo.com/oauth2/authorize?";
            url += "client_id=" + GMcenter.getConfigInfo().getSinaAppKey();
            url += "&response_type=code&redirect_uri=http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&";
        } else if (pageType.equals("qqlogin")) {
            // The QQ login page URL comes from configuration unchanged.
            url = GMcenter.getConfigInfo().getQqLoginUrl();
        } else if (pageType.equals("customerService")) {
            url = "http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&";
            url += "&ac=contact&source=sdk";
            url += "&sessionid=" + sessionId;
            url += "&appid=" + GMcenter.getConfigInfo().getAppId();
            url += "&coopid=" + GMcenter.getConfigInfo().getCoopId();
        }
        Utils.E(url);
        return url;
    }

    private void setTitleByType(String type) {
        // Uses "literal".equals(type), so a null or unknown type leaves the title text unchanged
        // instead of throwing.
        if ("moreapp".equals(type)) {
            titleView.setText(ResourceUtil.getString(context, "game_sdk_win_tool_moreapp"));
        } else if ("payorder".equals(type)) {
            titleView.setText(ResourceUtil.getString(context, "game_sdk_win_tool_paylog"));
        } else if ("bbs".equals(type)) {
            titleView.setText(ResourceUtil.getString(context, "game_sdk_win_tool_shequ"));
        } else if ("pack".equals(type)) {
            titleView.setText(ResourceUtil.getString(context, "game_sdk_win_tool_pack"));
        } else if ("manage".equals(type)) {
            titleView.setText(ResourceUtil.getString(context, "game_sdk_win_tool_manage"));
        } else if ("sinalogin".equals(type)) {
            titleView.setText(ResourceUtil.getString(context, "game_sdk_win_tool_sinalogin"));
        } else if ("qqlogin".equals(type)) {
            titleView.setText(ResourceUtil.getString(context, "game_sdk_win_tool_qqlogin"));
        } else if ("customerService".equals(type)) {
            titleView.setText(ResourceUtil.getString(context, "game_sdk_win_tool_customer_service"));
        }
    }

    /**
     * Finishes a Sina login on the handler thread: the login type is "2", the in-memory username
     * is "s_" plus the openid, and the stored username is "sina_" plus the openid read back from
     * UserDataStore. The same token is saved as both token and access token. A null openid does
     * nothing.
     */
    private void handleSinaLogin(String openId, String accessToken) {
        if (openId != null) {
            gmCenter.setLoginType("2");
            gmCenter.setUsername("s_" + openId);
            UserDataStore.saveToken(context, accessToken);
            UserDataStore.saveAccessToken(context, accessToken);
            UserDataStore.saveUsername(context, "sina" + "_" + UserDataStore.getOpenId(context));
            UserDataStore.saveLoginType(context, "2");

            gmCenter.setIsLogin(1);
            gmCenter.checkLogin();
            if (getActivity() instanceof LoginActivity) {
                getActivity().finish();
            }
        }
    }

    /**
     * Finishes a QQ login with login type "3". The username is "qq_" plus the union id when the
     * config flag is "1", otherwise plus the openid. For example, openid "ABC" with the flag off
     * gives "qq_ABC".
     */
    private void handleQqLogin(String openId, String accessToken) {
        if (openId != null) {
            gmCenter.setLoginType("3");
            UserDataStore.saveToken(context, accessToken);
            UserDataStore.saveAccessToken(context, accessToken);
            UserDataStore.saveLoginType(context, "3");

            if (GMcenter.getConfigInfo().getQqUnionIdEnabled().equals("1")) {
                gmCenter.setUsername("qq_" + unionId);
                UserDataStore.saveUsername(context, "qq" + "_" + unionId);
            } else {
                gmCenter.setUsername("qq_" + openId);
                UserDataStore.saveUsername(context, "qq" + "_" + openId);
            }

            gmCenter.setIsLogin(1);
            gmCenter.checkLogin();
            if (getActivity() instanceof LoginActivity) {
                getActivity().finish();
            }
        }
    }

    private void handleBack() {
        // On the login pages, Back cancels the login: it closes the dialog, finishes the host and
        // tells the login listener with "1". Elsewhere it walks the WebView history and closes the
        // dialog only when no page is left behind.
        if ("qqlogin".equals(pageType) || "sinalogin".equals(pageType)) {
            dismissDialog();
            getActivity().finish();
            if (GMcenter.getInstance(context).getLoginListener() != null) {
                GMcenter.getInstance(context).getLoginListener().logcancelSuccessed("1");
            }
        } else {
            if (webView.canGoBack()) {
                // Remembered so that shouldOverrideUrlLoading dismisses the dialog if the previous
                // page redirects straight back here.
                lastUrl = webView
                        .getUrl();
                webView.goBack();
            } else {
                dismissDialog();
            }
        }
    }

    /**
     * Moves work posted from the WebView and network callbacks onto this handler's thread, where
     * the views, GMcenter and the host activity are used. The list casts rely on postMessage
     * storing an ArrayList.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_SINA:
                    ArrayList<String> sinaParams = (ArrayList<String>) msg.obj;
                    handleSinaLogin(sinaParams.get(0), sinaParams.get(1));
                    break;

                case MSG_LOGIN_QQ:
                    ArrayList<String> qqParams = (ArrayList<String>) msg.obj;
                    handleQqLogin(qqParams.get(0), qqParams.get(1));
                    break;
                case MSG_DISMISS:
                    dismissDialog();
                    break;
                case MSG_LOGOUT:
                    gmCenter.logout();
                    dismissDialog();
                    break;
                case MSG_LOGIN_FAILED:
                    ToastUtil.show(context, ResourceUtil.getString(context, "game_sdk_win_login_fail"));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onSuccess(int requestType, Object result) {
        switch (requestType) {
            case REQUEST_AUTHORIZATION_CODE:
                // Cleared first so a later Sina redirect can request a token again, whatever the
                // outcome.
                authRequested = false;
                if (result != null && result.toString().length() > 0) {
                    String jsonString = result.toString();
                    if (jsonString != null) {
                        if (jsonString.indexOf("access_token") != -1) {
                            try {
                                // The response is parsed three times for access_token, expires_in
                                // and uid. A missing key ends the branch in the catch, which only
                                // logs it.
                                String access_token = new JSONObject(jsonString).getString("access_token");
                                accessToken = access_token;
                                String secs =
                                        new JSONObject(jsonString)
                                                .getString("expires_in");
                                String openId = new JSONObject(
                                        jsonString).getString("uid");
                                // The uid is saved as the openid and used with the token to
                                // request the Weibo user info, which answers with
                                // REQUEST_SINA_USER_INFO.
                                if (openId != null) {
                                    UserDataStore.saveOpenId(
                                            context, openId);
                                    ApiRequest.getWeiboUserInfo(context,
                                            WebDialogFragment.this,
                                            access_token, openId);
                                } else {
                                    messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                        }
                    } else {
                        messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                    }
                } else {
                    messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                }
                break;

            case REQUEST_QQ_ACCESS_TOKEN:
                tokenRequested = false;
                if (result != null && result.toString().length() > 0) {
                    try {
                        // Reads the form-encoded token response by position. "access_token=" is 13
                        // characters and "&expires_in=" is 12, so
                        // "access_token=T1&expires_in=7776000&refresh_token=R" gives token "T1"
                        // and expiry "7776000". If a marker is missing, substring throws and the
                        // catch reports a failed login.
                        String response = result.toString();
                        if (response != null) {
                            int tokenIndex = response.indexOf("access_token");
                            int expiresIndex = response.indexOf("&expires_in=");
                            int refreshIndex = response.indexOf("&refresh_token=");
                            if (tokenIndex != -1) {
                                // skip past "access_token=" and "&expires_in="
                                accessToken = response.substring(tokenIndex + 13, expiresIndex);
                                String expiresIn = response.substring(expiresIndex + 12, refreshIndex);
                                // Sends the follow-up request only once until REQUEST_QQ_OPENID
                                // answers or fails.
                                if (!userInfoRequested) {
                                    ApiRequest.getTokenUserInfo(context, WebDialogFragment.this, accessToken);
                                    userInfoRequested = true;
                                }
                            } else {
                                messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                            }
                        } else {
                            messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                    }
                } else {
                    messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                }
                break;

            case REQUEST_QQ_OPENID:
                userInfoRequested = false;
                if (result != null && result.toString().length() > 0) {
                    String jsonString = result.toString();
                    // The response is JSON wrapped in "callback(" and ");". Stripping those and
                    // all spaces leaves a plain JSON object to parse for unionid and openid.
                    if (jsonString.indexOf("callback") != -1) {
                        jsonString = jsonString.replace("callback(", "");
                        jsonString = jsonString.replace(");", "");
                        jsonString = jsonString.replace(" ", "");
                        try {
                            if (GMcenter.getConfigInfo().getQqUnionIdEnabled().equals("1")) {
                                unionId = new JSONObject(jsonString).getString("unionid");
                            }
                            String openId = new JSONObject(
                                    jsonString).getString("openid");
                            // An empty openid counts as a failure; otherwise it is saved and used
                            // with the token and the QQ app id to fetch the user profile.
                            if (!openId.equals("")) {
                                UserDataStore.saveOpenId(context,
                                        openId);
                                ApiRequest.getQqUserInfo(context,
                                        WebDialogFragment.this,
                                        accessToken,
                                        GMcenter.getConfigInfo().getQqAppId(),
                                        openId);
                            } else {
                                messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                            }
                        } catch (JSONException e) {
                            messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                            e.printStackTrace();
                        }
                    } else {
                        messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                    }
                } else {
                    messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                }
                break;

            case REQUEST_QQ_USER_INFO:
                if (result != null && result.toString().length() > 0) {
                    String jsonString = result.toString();
                    try {
                        // The nickname is saved, and the stored openid with the current token is
                        // posted as MSG_LOGIN_QQ, so handleQqLogin runs on the handler.
                        String nickname = new JSONObject(
                                jsonString).getString("nickname");
                        UserDataStore.saveNickname(context, nickname);
                        postMessage(MSG_LOGIN_QQ, UserDataStore.getOpenId(context), accessToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                    }
                } else {
                    messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                }
                break;

            case REQUEST_SINA_USER_INFO:
                if (result != null && result.toString().length() > 0) {
                    String jsonString = result.toString();
                    try {
                        // The Sina profile "name" becomes the nickname, and MSG_LOGIN_SINA carries
                        // the stored openid and token to handleSinaLogin.
                        String name = new JSONObject(jsonString)
                                .getString("name");
                        UserDataStore.saveNickname(context, name);
                        postMessage(MSG_LOGIN_SINA, UserDataStore.getOpenId(context), accessToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                    }
                } else {
                    messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                }
                break;
        }

    }

    @Override
    public void onError(int requestType, int errCode) {
        switch (requestType) {
            case REQUEST_AUTHORIZATION_CODE:
                authRequested = false;
                messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                break;
            case REQUEST_QQ_ACCESS_TOKEN:
                tokenRequested = false;
                messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                break;
            case REQUEST_QQ_OPENID:
                userInfoRequested = false;
                messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                break;
            case REQUEST_QQ_USER_INFO:
            case REQUEST_SINA_USER_INFO:
                messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                break;

            default:
                break;
        }
    }

    /**
     * Adds the fragment under its own toString() as tag. commitAllowingStateLoss does not throw
     * when the host has already saved its state, but the add can then be lost on restore.
     */
    public void show(FragmentManager fm) {
        fm.beginTransaction().add(this, toString())
                .commitAllowingStateLoss();
    }

    /**
     * getDialog() is null before onCreateView and after the fragment is torn down, so both helpers
     * do nothing then. dismiss removes the dialog.
     */
    public void dismissDialog() {
        if (getDialog() != null)
            getDialog().dismiss();
    }

    /**
     * hide only makes the window invisible; the dialog and WebView stay alive, so loading and URL
     * handling continue.
     */
    public void hideDialog() {
        if (getDialog() != null)
            getDialog().hide();
    }

}
