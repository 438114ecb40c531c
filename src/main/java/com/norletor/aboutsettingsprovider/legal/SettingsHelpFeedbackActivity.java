/*
 * Shows a single web page full screen: a new WebView becomes the content view and loads the URL
 * from the launching intent's extra_url string.
 */
package com.norletor.aboutsettingsprovider.legal;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the help, feedback or Tool Explorer page named by the "extra_url" extra, for when the
 * browser is not used.
 */
public class SettingsHelpFeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("extra_url"));
    }
}
