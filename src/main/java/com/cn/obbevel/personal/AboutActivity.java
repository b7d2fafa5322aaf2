/*
 * Shows the about screen under a fixed title and writes the app's version name into the version
 * text view. The name comes from BuildConfig, which the build generates.
 */
package com.cn.obbevel.personal;

import android.os.Bundle;
import android.widget.TextView;

import com.cn.obbevel.BuildConfig;
import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getTitleTextView().setText("关于我们");
        ((TextView) findViewById(R.id.version)).setText("版本号：" + BuildConfig.VERSION_NAME);
    }
}
