/*
 * Stand-in for the Netcraft game's in-game web page (com.next.netcraft.ui.WebViewDialog), a part
 * of the game's library that is not in this checkout: a dialog, in the theme given, filled by one
 * WebView that shows the page.
 */
package com.next.netcraft.ui;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewDialog extends Dialog {
    private final WebView webView;

    public WebViewDialog(Context context, int theme, String url) {
        super(context, theme);
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        loadUrl(url);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
