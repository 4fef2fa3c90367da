/*
 * Shows a full-screen dialog fragment that loads the notice page named in the SDK config into an
 * embedded web view. onCreateView inflates the layout, binds the views and configures the web
 * settings; onActivityCreated then loads the page and installs a client that intercepts
 * navigation. onResume stretches the window over the whole screen with a transparent background,
 * and hides the dialog if pendingHide is set. Closing dismisses the fragment, and when the host is
 * LoginActivity it also finishes that activity.
 */
package com.belnedor.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.util.ApkDownloader;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

public class NoticeDialog extends DialogFragment {
    private Activity activity;
    private int dialogWidth = 350;
    private int dialogHeight = 270;
    private TextView titleView;
    private ImageView backButton;
    private ImageView closeButton;
    private WebView webView;

    private Context context;
    private GMcenter center;
    private boolean pendingHide = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured here because bindViews and initWebSettings both need it, and both run before
        // onActivityCreated.
        activity = getActivity();
        View view = inflater.inflate(ResourceUtil.getLayout(activity, "game_sdk_dialog_notice"), null);
        bindViews(view);
        initWebSettings();
        // The title feature must be requested before the dialog gets its content view, and
        // DialogFragment only sets that view after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = ResourceUtil.getStyle(activity, "game_sdk_MyAnim");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before loadNotice so that the web view client callbacks always have a context for
        // starting intents and downloads.
        context = getActivity();
        center = GMcenter.getInstance(activity);
        loadNotice();
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setCancelable(true);
        // MATCH_PARENT on both axes makes the notice cover the screen, unlike the fixed dp size
        // used by RegisterDialog.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // FLAG_DIM_BEHIND is set with a dim amount of zero, so whatever lies behind the dialog
        // stays fully visible.
        layoutParams.dimAmount = 0.0f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);
        // hide() keeps the fragment attached, so the dialog can be shown again without being
        // recreated.
        if (pendingHide) {
            hideDialog();
        }
    }

    private void initWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Long.MAX_VALUE leaves the app cache without a practical size cap.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir creates the directory if it is missing, under the app's private data folder.
        settings.setAppCachePath(activity.getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(activity.getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
    }

    private void loadNotice() {
        titleView.setText(ResourceUtil.getString(activity, "game_sdk_win_notice"));
        webView.loadUrl(GMcenter.getConfigInfo().getNoticeUrl());
        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // handles close requests, QQ links and apk downloads
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Utils.E("FloatView WebView = " + url);
                // This is -1 when the URL has no ".apk"; it selects the download branch below.
                int apk = url.indexOf(".apk");

                // The close marker is checked first, so a URL that carries both "ac=dismiss" and
                // ".apk" closes the dialog and does not start a download.
                if (url.contains("ac=dismiss")) {
                    closeDialog();
                    return true;
                }
                // The URL is handed to the system as an implicit intent. If no activity can handle
                // it, startActivity throws, and returning false lets the web view try to load the
                // URL itself.
                if (url.indexOf("mqqopensdkapi") != -1) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    try {
                        context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                } else if (apk != -1) {
                    ApkDownloader downloader = ApkDownloader.getInstance(context);
                    downloader.setDownloadListener(new ApkDownloader.DownloadListener() {
                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onComplete() {
                            closeDialog();
                        }
                    });
                    // A returned id of -1 means the download could not be queued, so the error
                    // toast is shown instead of the file name.
                    long id = downloader.download(context, url);
                    if (id == -1) {
                        ToastUtil.show(context, ResourceUtil.getString(context, "game_sdk_win_tool_down_error"));
                    } else {
                        String appName = url.substring(url.lastIndexOf("/", url.indexOf(".apk")) + 1, url.indexOf(".apk")) + ".apk";
                        ToastUtil.show(context, ResourceUtil.getString(context, "game_sdk_win_tool_down_ing") + " " + appName);
                    }
                }
                // Downloads and all other links fall through to the base client, which decides
                // whether the web view navigates to the URL.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private void bindViews(View layout) {
        titleView = (TextView) layout.findViewById(ResourceUtil.getId(activity, "tv_title"));
        backButton = (ImageView) layout.findViewById(ResourceUtil.getId(activity, "iv_back"));
        closeButton = (ImageView) layout.findViewById(ResourceUtil.getId(activity, "iv_dismiss"));
        webView = (WebView) layout.findViewById(ResourceUtil.getId(activity, "web_view"));
        // A transparent page background lets the transparent window set in onResume show through.
        webView.setBackgroundColor(Color.TRANSPARENT);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }

    /**
     * Called by the close button, by a URL containing "ac=dismiss" and by download completion.
     * Dismissal comes first, and the host is finished only when it is a LoginActivity.
     */
    public void closeDialog() {
        dismiss();
        if (getActivity() instanceof LoginActivity) {
            getActivity().finish();
        }
    }

    public void showDialog(Activity activity, boolean showTitle) {
        // toString() gives a tag that is unique per instance, so this fragment's tag does not
        // clash with other dialogs in the same manager.
        show(activity.getFragmentManager(), toString());
    }

    /**
     * getDialog() is null before the dialog is created or after it is destroyed, in which case
     * nothing happens.
     */
    public void hideDialog() {
        if (getDialog() != null) {
            getDialog().hide();
        }
    }
}
