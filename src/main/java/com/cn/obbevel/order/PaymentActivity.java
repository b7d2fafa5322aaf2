/*
 * Payment-method screen titled 支付方式. initView registers the wechat_pay and alipay_pay rows with
 * this activity, and onClick routes each tap to the method of the same name.
 */
package com.cn.obbevel.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;

public class PaymentActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout mWechatPayLinearLayout,mAlipayPayLinearLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ticket);
        getTitleTextView().setText("支付方式");
        initView();

    }
    private void initView(){
        mWechatPayLinearLayout = (LinearLayout) findViewById(R.id.wechat_pay);
        mWechatPayLinearLayout.setOnClickListener(PaymentActivity.this);
        mAlipayPayLinearLayout = (LinearLayout) findViewById(R.id.alipay_pay);
        mAlipayPayLinearLayout.setOnClickListener(PaymentActivity.this);

    }

    /**
     * Dispatches by view id. Only the two rows registered in initView send clicks here, so any
     * other id falls through the switch and does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.wechat_pay:
                wechat_pay();
                break;
            case R.id.alipay_pay:
                alipay_pay();
                break;
        }
    }

    private void wechat_pay(){

    }
    private void alipay_pay(){

    }
}
