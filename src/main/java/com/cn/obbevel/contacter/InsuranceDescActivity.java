/*
 * Shows the insurance terms: onCreate sets the title, then loads a fixed remote HTML page into the
 * layout's WebView.
 */
package com.cn.obbevel.contacter;

import android.os.Bundle;
import android.webkit.WebView;

import com.cn.obbevel.BuildConfig;
import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;

/**
 * 保险说明
 */
public class InsuranceDescActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_desc);

        getTitleTextView().setText("保险说明");

        mWebView = (WebView) findViewById(R.id.webView);

        loadWeb();
    }

    private void loadWeb() {
        // The address is fixed in code, so the content shown depends only on what that server page
        // returns.
        mWebView.loadUrl(BuildConfig.SERVER_URL + "help/insurance.html");
    }
}
