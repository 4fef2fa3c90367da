/*
 * A title-less dialog whose vertical layout holds a close button on top and a WebView below it
 * that fills the rest, loading YouniPay.guideUrl as soon as the dialog is constructed. The plain
 * WebViewClient keeps page navigation inside the view. Any download the page starts is handed to
 * the system as an ACTION_VIEW intent for its URL, started from the context the dialog was built
 * with.
 */
package com.quararex.youni.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The wallet's download page (YouniPay.guideUrl) in a dialog, with a button to close it.
 */
public class DownloadWebPage extends Dialog {

    public DownloadWebPage(final Context context) {
        super(context);
        // A window feature must be requested before setContentView; requesting it afterwards
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        WebView webView = new WebView(context);
        // Without a WebViewClient, followed links would leave this view for an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {

            // WebView does nothing with a download on its own, so the URL goes to whichever app
            // handles ACTION_VIEW for it.
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                // the wallet's installer is fetched by the system
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Loading begins in the constructor, before the dialog is shown.
        webView.loadUrl(YouniPay.guideUrl);

        setContentView(layout);
    }
}
