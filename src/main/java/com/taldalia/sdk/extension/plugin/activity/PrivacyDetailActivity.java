package com.taldalia.sdk.extension.plugin.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import hcmix.cahx.obmelor.com.R;

/**
 * 协议详情: shows the agreement page (extras "url", "title") in the popup's orientation
 * ("markScreen": true portrait).
 */
public class PrivacyDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        boolean portrait = getIntent().getBooleanExtra("markScreen", true);
        setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.taldalia_privacy_detail);
        ((TextView) findViewById(R.id.privacy_detail_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.privacy_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.privacy_detail_web);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
