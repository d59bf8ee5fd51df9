/*
 * FrameLayout that stacks a full-size WebView under a 3 dp horizontal ProgressBar along its top
 * edge; the bar shows whatever progress the owner passes in and leaves the layout once it reaches
 * 100.
 */
package com.solnovio.financing.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.solnovio.financing.utils.ViewUtils;

/**
 * WebView with a thin loading bar along its top edge. The owner forwards load progress through
 * setProgress; the bar hides at 100.
 */
public class WebViewWithProgress extends FrameLayout {

    /**
     * Public, so the owner configures and loads the page on it directly.
     */
    public WebView webView;
    private ProgressBar pgsLoading;

    public WebViewWithProgress(Context context) {
        super(context);
        init();
    }

    public WebViewWithProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        webView = new WebView(getContext());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // progressBarStyleHorizontal gives a determinate bar; the default style would be a
        // spinner.
        pgsLoading = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        pgsLoading.setMax(100);
        addView(pgsLoading, new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dp2px(3), Gravity.TOP));
    }

    /**
     * progress is 0..100.
     */
    public void setProgress(int progress) {
        pgsLoading.setProgress(progress);
        // Any value below 100 makes the bar visible again, so a new load shows it from its first
        // progress report.
        pgsLoading.setVisibility(progress >= 100 ? GONE : VISIBLE);
    }
}
