package com.rensatia.alicashier.base;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rensatia.alicashier.R;

/**
 * A screen showing one web page under a toolbar with a title, a back arrow and an optional text
 * on the right. Subclasses set the title and load the page's URL in onCreate; one that needs its
 * own layout overrides setContentView(View) and keeps the ids toolbar and web_view.
 */
public class WebPageActivity extends NetworkTipActivity {

    protected WebView webView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutInflater().inflate(R.layout.activity_web_page, null));
        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.web_view);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    public void setPageTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setToolbarTitle(String title) {
        setPageTitle(title);
    }

    public void loadPage(String url) {
        webView.loadUrl(url);
    }

    public void loadUrl(String url) {
        loadPage(url);
    }

    /**
     * The title, and the toolbar's right text with its click action (shown when showRight).
     */
    public void configureToolbar(String title, String rightText, View.OnClickListener rightClick, boolean showRight) {
        setPageTitle(title);
        TextView right = findViewById(R.id.ct_right_text);
        if (right != null) {
            right.setText(rightText);
            right.setOnClickListener(rightClick);
            right.setVisibility(showRight ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
