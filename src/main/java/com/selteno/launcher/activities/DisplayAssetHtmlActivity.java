package com.selteno.launcher.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-app viewer of the page named by the "Url" extra (policy and terms pages, web or
 * file:///android_asset/ pages). Links open in the same view; back goes back through the
 * visited pages, then leaves.
 */
public class DisplayAssetHtmlActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("Url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
