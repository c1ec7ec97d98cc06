/*
 * WebViewClient that drives two views during loading. The progress layout appears in onPageStarted
 * and is hidden in onPageFinished, when the stored web view is also made visible.
 */
package com.dalnetec.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/**
 * Shows the progress view while a page loads, then hides it and shows the web view.
 */
public final class BrowserWebViewClient extends WebViewClient {
    private final WebView webView;
    /**
     * May be null. Both callbacks then skip it, and only the web view's visibility changes.
     */
    private final RelativeLayout progressView;

    public BrowserWebViewClient(WebView webView, RelativeLayout progressView) {
        this.webView = webView;
        this.progressView = progressView;
    }

    /**
     * The context is not needed to show the progress.
     */
    public BrowserWebViewClient(WebView webView, RelativeLayout progressView, Context context) {
        this(webView, progressView);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The superclass is called first in both callbacks, before any visibility change.
        super.onPageStarted(view, url, favicon);
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        // Outside the null check, so the web view is shown after every finished page whether or
        // not a progress view exists.
        webView.setVisibility(View.VISIBLE);
    }
}
