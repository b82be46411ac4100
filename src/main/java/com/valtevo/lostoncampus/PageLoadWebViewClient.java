/*
 * Passes WebView page-load events to an ActionCallback: start() when a page starts loading and
 * stop() when it finishes, so a caller can show and hide progress. Links stay inside the WebView,
 * and errors get the default handling.
 */
package com.valtevo.lostoncampus;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PageLoadWebViewClient extends WebViewClient {
    /**
     * May be null, in which case the page events are simply not reported.
     */
    ActionCallback listener;

    public PageLoadWebViewClient(ActionCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // returning false makes the WebView load the url itself
        return false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only the default error handling runs; the callback is not told about errors.
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if(listener != null) {
            listener.start();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(listener != null) {
            // A page's finish triggers stop() even when that page was not the last one started.
            listener.stop();
        }
    }
}
