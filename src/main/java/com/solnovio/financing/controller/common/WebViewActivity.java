/*
 * Opens a URL in an in-app WebView. showWebView puts the title, the url and an optional ShareInfo
 * (as JSON) into the intent. onCreate reads them back, adds a share button only when a ShareInfo
 * is present, and loads the page with a progress bar. The back key walks the page history before
 * it closes the screen.
 */
package com.solnovio.financing.controller.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.ShareInfo;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.common.ShareBottomPopWindow;
import com.solnovio.financing.view.common.WebViewWithProgress;

/**
 * In-app browser. Without a title the page's own title is shown; with a ShareInfo the title bar
 * offers sharing it.
 */
public class WebViewActivity extends BaseActivity {

    public static void showWebView(Context ctx, String title, String url) {
        showWebView(ctx, title, url, null);
    }

    public static void showWebView(Context ctx, String title, String url, ShareInfo shareInfo) {
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        if (shareInfo != null) {
            // ShareInfo travels as a JSON string and is parsed back with the same Gson instance in
            // onCreate.
            intent.putExtra("shareInfo", GSONUtil.getGsonInstence().toJson(shareInfo));
        }
        ctx.startActivity(intent);
    }

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        final TitleDefault title = (TitleDefault) findViewById(R.id.title);
        final String strTitle = getIntent().getStringExtra("title");
        // The title starts empty when none was passed; the page title fills it once received.
        title.setTitle(strTitle == null ? "" : strTitle);

        String strShareInfo = getIntent().getStringExtra("shareInfo");
        if (strShareInfo != null) {
            final ShareInfo shareInfo = GSONUtil.getGsonInstence().fromJson(strShareInfo, ShareInfo.class);
            title.setRightButton(R.drawable.icon_share_white, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareBottomPopWindow.share(WebViewActivity.this, shareInfo, v);
                }
            });
        }

        final WebViewWithProgress webViewWithProgress = (WebViewWithProgress) findViewById(R.id.webViewWithProgress);
        webView = webViewWithProgress.webView;
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks in this WebView, which builds the history that
        // onBackPressed uses.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webViewWithProgress.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Only a null title extra lets the page title in; an empty title passed by a
                // caller stays empty.
                if (strTitle == null) {
                    title.setTitle(pageTitle);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page first; the screen closes only when no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
