/*
 * Shows the help screen by loading the activity_help layout and putting the title "帮助" into the
 * title view that the base activity provides.
 */
package com.cn.obbevel.personal;

import android.os.Bundle;

import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;

public class HelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        getTitleTextView().setText("帮助");
    }
}
