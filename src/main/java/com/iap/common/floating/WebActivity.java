/*
 * Activity holding one web view for a single URL. Its close button finishes it, and on destroy it
 * clears the manager's webShowing flag and asks the manager for the next queued popup.
 */
package com.iap.common.floating;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.iap.common.floating.model.FloatingManager;
import com.iap.common.web.FloatWebView;
import com.iap.sdk.billingclient.R;

/**
 * Shows the page given in the extra extra_url. While it is open the popup queue waits.
 */
public class WebActivity extends Activity {
    public static final String EXTRA_URL = "extra_url";
    private FloatWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iap_activity_webview);
        webView = new FloatWebView(this);
        ((ViewGroup) findViewById(R.id.iap_view_layout)).addView(webView);
        findViewById(R.id.web_close).setOnClickListener(v -> finish());
        String url = getIntent().getStringExtra(EXTRA_URL);
        // An empty or missing extra leaves the page blank.
        if (!TextUtils.isEmpty(url)) webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
        FloatingManager manager = FloatingManager.instance;
        // The queue resumes however the activity ends: by the close button, the back key or a
        // system finish.
        manager.webShowing = false;
        manager.showNextFromQueue();
    }
}
