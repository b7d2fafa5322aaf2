/*
 * Payment-method screen titled 支付方式. initView registers the wechat_pay and alipay_pay rows with
 * this activity, and onClick routes each tap to the method of the same name. The Alipay row asks the
 * backend to sign the order that OrderDetailActivity.toPay hands in (orderNo, totalAmount,
 * sendDate) and pays it through PayTask.payV2 off the main thread.
 */
package com.cn.obbevel.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.global.GlobalVariable;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.HttpService;
import com.cn.obbevel.model.PayResult;
import com.cn.obbevel.model.Result;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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
        showHud();
        Intent intent = getIntent();
        HttpService httpService = new HttpHelper.HttpServiceBuilder().build().getRetrofit().create(HttpService.class);
        Call<Result<String>> call = httpService.getEncryptOrderInfo(intent.getStringExtra("orderNo"),
                intent.getStringExtra("totalAmount"), intent.getStringExtra("sendDate"), GlobalVariable.getUserID());
        call.enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                hideHud();
                Result<String> result = response.body();
                if (result == null) {
                    Toast.makeText(PaymentActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.getHead().getSuccess()) {
                    aliPay(result.getBody());
                } else {
                    Toast.makeText(PaymentActivity.this, result.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {
                hideHud();
                Toast.makeText(PaymentActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // as OrderDetailActivity.aliPay: the SDK blocks, so it runs on its own thread
    private void aliPay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(PaymentActivity.this).payV2(orderInfo, true);
                mHandler.sendMessage(mHandler.obtainMessage(0, result));
            }
        }).start();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            // 9000 means paid; the order detail waits for close_current_boundary
            if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                Toast.makeText(PaymentActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                sendBroadcast(new Intent("close_current_boundary"));
                finish();
            } else {
                Toast.makeText(PaymentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
