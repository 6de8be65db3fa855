package com.rensatia.alicashier.base;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.rensatia.alicashier.R;

/**
 * A screen that shows one web page: a toolbar with the page's title (and, where a subclass sets
 * one, a text action on its right) over a WebView loading the page's URL.
 */
public class WebPageActivity extends NetworkTipActivity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, the layout's root loses its layout_ attributes and fills the
        // window.
        setContentView(getLayoutInflater().inflate(R.layout.activity_web_page, null));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar was just called; setPageTitle relies on the
        // same bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open in this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    public void setPageTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Both this and setPageTitle need onCreate to have run; before it, webView is null.
     */
    public void loadPage(String url) {
        webView.loadUrl(url);
    }

    /**
     * Back steps through the page's own history before it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Releases the WebView's native resources; it must not be used after this.
            webView.destroy();
        }
        super.onDestroy();
    }
}
