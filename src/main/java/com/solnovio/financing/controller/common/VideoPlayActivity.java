/*
 * Asks the server to turn a web page address into a player page sized to the screen, and shows the
 * result in a WebView whose progress bar follows the page load. onCreate sends the request at
 * once. Both the answer and a failure end in one loadUrl, so the WebView shows either the player
 * page or the original address.
 */
package com.solnovio.financing.controller.common;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.VideoUrlConvertReq;
import com.solnovio.financing.view.common.WebViewWithProgress;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Plays the video of a web page (extra url): the server converts the page address into a mobile
 * player page sized to the screen, which is shown in a WebView. If the conversion fails the page
 * itself is shown.
 */
public class VideoPlayActivity extends BaseActivity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play_activity);
        final WebViewWithProgress webViewWithProgress = (WebViewWithProgress) findViewById(R.id.webViewWithProgress);
        // The WebView is taken from the wrapper, which also draws the progress bar.
        webView = webViewWithProgress.webView;
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webViewWithProgress.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        final String url = getIntent().getStringExtra("url");
        DisplayMetrics dm = getResources().getDisplayMetrics();
        VideoUrlConvertReq req = new VideoUrlConvertReq();
        req.url = url;
        req.autoplay = true;
        // Size in dp: a 1080 x 1920 px screen at density 3.0 asks for 360 x 640.
        req.width = (int) (dm.widthPixels / dm.density);
        req.height = (int) (dm.heightPixels / dm.density);
        NetworkManager.startQuery(req, new UiSafeHttpJsonResponseHandler(this) {
            @Override
            public boolean onSuccessJson(JsonElement response) {
                JsonObject res = response.getAsJsonObject();
                // An answer without a "url" field falls back to the original address.
                webView.loadUrl(res.has("url") ? res.get("url").getAsString() : url);
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                // A failure still loads the original page before the default failure handling
                // runs.
                webView.loadUrl(url);
                return super.onFailure(statusCode, errorInfo);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the playback with the page.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Closes with a fade transition.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }
}
