/*
 * Order payment screen titled 订单支付. onClick maps btn_pay to opening PaymentActivity, btn_pay_cancle to
 * pay_cancle, which closes the screen, and the select_passengers id to opening ContacterListActivity. initView registers
 * the two buttons and select_passengers with this listener. It also attaches an item listener to the passenger
 * list.
 */
package com.cn.obbevel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.contacter.ContacterListActivity;
import com.cn.obbevel.order.PaymentActivity;
import com.cn.obbevel.view.PaymentOrderListView;

public class PaymentOrderActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private TextView mSelectPassengerTextView;
    private String bookOrderNo,ticketDate,ticketSeatNo,modiMode;
    private Button btn_pay,btn_pay_cancle;
    private PaymentOrderListView mPaymentOrderListView;

   @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_order);
       getTitleTextView().setText("订单支付");
        initView();
    }
    private void initView(){
        mSelectPassengerTextView = (TextView) findViewById(R.id.select_passengers);
        mSelectPassengerTextView.setOnClickListener(PaymentOrderActivity.this);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(PaymentOrderActivity.this);
        btn_pay_cancle = (Button) findViewById(R.id.btn_pay_cancle);
        btn_pay_cancle.setOnClickListener(PaymentOrderActivity.this);
        mPaymentOrderListView = (PaymentOrderListView) findViewById(R.id.list_passengers_informations);
        mPaymentOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
    }

    /**
     * Only views registered with this activity as their click listener arrive here. Ids that are
     * not listed fall through the switch and do nothing.
     */
    @Override
    public void onClick(View view) {
       switch (view.getId()){
           case R.id.btn_pay:
               pay();
               break;
           case R.id.btn_pay_cancle:
               pay_cancle();
               break;
           case R.id.select_passengers:
               select_passengers();
               break;
       }
    }
    /**
     * Uses startActivity rather than a result request, so nothing chosen in the contact list is
     * returned to this activity.
     */
    private void select_passengers(){
        Intent in = new Intent(this,ContacterListActivity.class);
        startActivity(in);
    }


    /**
     * A plain startActivity leaves this order screen on the back stack beneath PaymentActivity, so
     * pressing back from there returns here.
     */
    private void pay(){
        Intent in = new Intent(this,PaymentActivity.class);
        startActivity(in);
    }
    private void pay_cancle(){
        finish();
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
