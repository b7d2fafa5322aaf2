/*
 * Shows the HTML passed in the intent extra "content" inside a WebView, under the title "详情".
 */
package com.cn.obbevel.home;

import android.os.Bundle;
import android.text.Html;
import android.webkit.WebView;

import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;

public class NewsDetailActivity extends BaseActivity {
    private WebView mWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        getTitleTextView().setText("详情");

        mWebView = (WebView) findViewById(R.id.webView);
        loadWebContent();
    }

    private void loadWebContent() {
        String strWebContent = getIntent().getStringExtra("content");
        // Html.fromHtml resolves entities and drops tags; the resulting plain text is what the
        // WebView then renders as text/html.
        strWebContent = Html.fromHtml(strWebContent).toString();

        mWebView.loadDataWithBaseURL(null, strWebContent,"text/html", "UTF-8",null);
    }
}
