/*
 * Switches between a ComplishFragment tab and an UncomplishFragment tab, each shown in
 * cs_frame_layout. initview starts on ComplishFragment. A tab tap resets both tab buttons to their
 * idle look, highlights the chosen one and swaps in a new fragment. The back image closes the
 * screen.
 */
package com.cn.obbevel.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.fragment.ComplishFragment;
import com.cn.obbevel.fragment.UncomplishFragment;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mBackImageView;
    private TextView mComplishTextView,mUncomplishTextView;
    private Fragment mfragmentContent;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide() ;
        setContentView(R.layout.activity_myorder);
        initview();

    }
    private void initview(){
        mBackImageView = (ImageView) findViewById(R.id.sc_back);
        mBackImageView.setOnClickListener(MyOrderActivity.this);
        mComplishTextView = (TextView) findViewById(R.id.btn_complish);
        mComplishTextView.setOnClickListener(MyOrderActivity.this);
        mUncomplishTextView = (TextView) findViewById(R.id.btn_uncomplish);
        mUncomplishTextView.setOnClickListener(MyOrderActivity.this);
        // On a new instance the field is still null here, so the first tab shown is always
        // ComplishFragment.
        if(mfragmentContent == null){
            mfragmentContent = new ComplishFragment();
        }
        switchConent(mfragmentContent);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_complish:
                resetAll();
                mfragmentContent = new ComplishFragment();
                mComplishTextView.setBackgroundResource(R.mipmap.choose_pro_2_all);
                mComplishTextView.setTextColor(getResources().getColor(R.color.themeColor));
                break;
            case R.id.btn_uncomplish:
                resetAll();
                mfragmentContent = new UncomplishFragment();
                mUncomplishTextView.setBackgroundResource(R.mipmap.choose_pro_1_my);
                mUncomplishTextView.setTextColor(getResources().getColor(R.color.themeColor));
                break;
            // After finish, control still reaches the check below. Because mfragmentContent is not
            // null, the current fragment is committed once more.
            case R.id.sc_back:
                finish();
        }
        // Every click that reaches here commits mfragmentContent: a new fragment after a tab tap,
        // the current one otherwise.
        if(mfragmentContent !=null){
            switchConent(mfragmentContent);
        }

    }
    /**
     * Records the fragment as current and replaces whatever occupies cs_frame_layout. Nothing is
     * added to the back stack, so pressing back leaves the screen rather than returning to the
     * previous tab.
     */
    public void switchConent(Fragment fragment){
        mfragmentContent = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.cs_frame_layout,mfragmentContent)
                .commit();
    }
    /**
     * Puts both tabs in their idle backgrounds with white text, so that onClick can then highlight
     * exactly one of them.
     */
    public void resetAll(){
        mComplishTextView.setBackgroundResource(R.mipmap.choose_pro_1_all);
        mComplishTextView.setTextColor(getResources().getColor(R.color.white));
        mUncomplishTextView.setBackgroundResource(R.mipmap.choose_pro_2_my);
        mUncomplishTextView.setTextColor(getResources().getColor(R.color.white));
    }
}
