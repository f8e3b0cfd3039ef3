/*
 * Shows a titled web page in a WebView under a toolbar, with the title and URL passed as intent
 * extras by the static start helper. onCreate reads the extras, sets up the toolbar, then loads
 * the URL with JavaScript enabled and the activity registered as a JavaScript interface named
 * "android". Links keep loading inside the same WebView.
 */
package com.selnotec.gifmaker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.selnotec.gifmaker.R;

public class YinsiActivity extends BaseActivity {
    /**
     * Intent extra keys shared by start and onCreate.
     */
    public static final String EXTRA_URL = "DATA_URL";
    public static final String EXTRA_TITLE = "DATA_TITLE";

    public WebView webView;
    private String title = "";
    public String url = "";
    public TextView titleView;
    private Toolbar toolbar;
    private ActionBar actionBar;

    @SuppressLint("JavascriptInterface")
    private void setupWebView() {
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "android");//添加js监听 这样html就能调用客户端


        // Loading the link in the same view and returning true keeps navigation inside this
        // WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * The system title is turned off and the custom title view shows the text, with the navigation
     * icon acting as back.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
        titleView.setText(title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * A null or empty URL returns without starting anything, so the page never opens with a blank
     * address.
     */
    public static void start(Activity context, String title, String url) {
        Intent intent = new Intent(context, YinsiActivity.class);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinsi);

        // The views are looked up before the setup methods, which use them.
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.toolbar_title);
        webView = findViewById(R.id.content);
        url = getIntent().getStringExtra(EXTRA_URL);
        title = getIntent().getStringExtra(EXTRA_TITLE);

        setupToolbar();
        setupWebView();
    }
}
