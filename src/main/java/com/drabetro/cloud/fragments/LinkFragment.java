/*
 * Shows one web page in a WebView. initData reads the url argument, initView enables JavaScript
 * and installs a client whose onPageFinished notifies the inherited changeViewByLink listener, and
 * afterViewInit loads the url. reloadWebView goes back to that starting url.
 */
package com.drabetro.cloud.fragments;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.base.BaseFragment;

/**
 * A web page of the argument "url". Each page change is reported to the ChangeViewByLinkListener,
 * so the host can offer back and home.
 */
public class LinkFragment extends BaseFragment {
    private WebView webView;
    private String url;

    public interface ChangeViewByLinkListener {
        void changeViewByLink();

        /**
         * After the shown page changed: the host updates its controls as on a link change.
         */
        default void restore() {
            // Repeats changeViewByLink, so an implementer needs to supply only that one method.
            changeViewByLink();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_link;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The arguments must hold "url" before the fragment starts; with no arguments at all,
        // getArguments() returns null and this throws.
        url = getArguments().getString("url");
    }

    @Override
    protected void initView(View root) {
        webView = findView(R.id.link_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The listener may be unset; the check lets pages load without a host.
                if (changeViewByLink != null) {
                    // Runs for every finished load, the first one included.
                    changeViewByLink.changeViewByLink();
                }
            }
        });
    }

    @Override
    protected void afterViewInit() {
        // Runs only after initView has built the WebView and its client, so even the first page
        // reports to the listener.
        webView.loadUrl(url);
    }

    public WebView getWebView() {
        // Null until initView has run.
        return webView;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Back to the first page.
     */
    @Override
    public void reloadWebView() {
        // Null before initView; in that case the call does nothing.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }
}
