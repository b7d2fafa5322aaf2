/*
 * Shows one order's tickets, fetched by order number and departure date, and lets the user pay,
 * cancel the whole order or refund chosen tickets. onCreate reads the intent extras and starts
 * getOrderDetail. Its success callback replaces mTicketInfoList and calls prepareForLayout, which
 * sets the buttons, sums the total and starts a countdown to the latest pay time; then the adapter
 * redraws. The rows and the footer read the shared fields mTicketInfoList and mTotalAmount. Row
 * checkboxes write each ticket's choose flag, and toRefund reads those flags back. A broadcast
 * with action "close_current_boundary" closes the screen.
 */
package com.cn.obbevel.order;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cn.obbevel.R;
import com.cn.obbevel.annotation.HolderViewType;
import com.cn.obbevel.annotation.OrderStatus;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.enumxx.PassengerType;
import com.cn.obbevel.enumxx.TicketStatus;
import com.cn.obbevel.global.GlobalVariable;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.HttpService;
import com.cn.obbevel.model.ListResultII;
import com.cn.obbevel.model.OrderInfo;
import com.cn.obbevel.model.OrderResult;
import com.cn.obbevel.model.PayResult;
import com.cn.obbevel.model.Result;
import com.cn.obbevel.model.TicketInfo;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class OrderDetailActivity extends BaseActivity {

    private final static int REQUEST_CHOOSE_PASSENGER = 1;
    /**
     * Message code that aliPay's worker thread posts and that mHandler matches to recognise a
     * payment result.
     */
    private static final int ALI_PAY_FLAG = 1;
    private RecyclerView mRecyclerView;
    private CustomAdapter mCustomAdapter;
    private TextView mOrderNoTextView;
    private TextView mOrderDateTextView;
    private TextView mSendDateTextView;
    private TextView mBusNoTextView;
    private TextView mHintTextView;
    private TextView mFromStationNameTextView;
    private TextView mToStationNameTextView;
    private Button mPayBtn;
    private Button mCancelBtn;
    /**
     * Sum of ticket and insurance prices over every ticket, built in prepareForLayout; passed
     * unscaled to PaymentActivity and shown with two decimals in the list footer.
     */
    private BigDecimal mTotalAmount;
    private Button mRefundBtn;
    private List<TicketInfo> mTicketInfoList;
    private String mOrderNo;
    private String mSendDate;
    /**
     * One timer per screen; once cancelled (deadline passed or onDestroy) a java.util.Timer
     * rejects new schedules, so the countdown cannot be restarted on it.
     */
    private Timer mTimer;
    private Date mLatestPayDate;
    private Date mOrderDate;
    private OrderInfo mOrderInfo;
    /**
     * Compared with OrderStatus.ORDER_FINISH everywhere to choose between pay/cancel mode and
     * refund mode.
     */
    private int mOrderStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_detail);

        getTitleTextView().setText("详情");

        Intent intent = getIntent();
        mOrderNo = intent.getStringExtra("orderNo");
        mSendDate = intent.getStringExtra("sendDate");
        // Defaults to 0 when the caller sends no orderStatus extra.
        mOrderStatus = intent.getIntExtra("orderStatus", 0);

        // Starts at zero so prepareForLayout can add each ticket's prices onto it.
        mTotalAmount = new BigDecimal(0);
        mTimer = new Timer();

        // Empty until the request returns, so getItemCount yields 0 and no footer is drawn before
        // data arrives.
        mTicketInfoList = new ArrayList<TicketInfo>();

        // 初始化控件
        mOrderNoTextView = (TextView) findViewById(R.id.textView_orderNo);
        mOrderDateTextView = (TextView) findViewById(R.id.textView_orderDate);
        mSendDateTextView = (TextView) findViewById(R.id.textView_sendDate);
        mBusNoTextView = (TextView) findViewById(R.id.textView_busNo);
        mHintTextView = (TextView) findViewById(R.id.textView_payHint);
        mFromStationNameTextView = (TextView) findViewById(R.id.textView_fromStationName);
        mToStationNameTextView = (TextView) findViewById(R.id.textView_toStationName);
        mPayBtn = (Button) findViewById(R.id.btn_pay);
        // All three buttons start hidden and are revealed only by prepareForLayout, so nothing can
        // be pressed while the ticket list is still empty.
        mPayBtn.setVisibility(View.GONE);
        mCancelBtn = (Button) findViewById(R.id.btn_cancel);
        mCancelBtn.setVisibility(View.GONE);
        mRefundBtn = (Button) findViewById(R.id.btn_refund);
        mRefundBtn.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mCustomAdapter = new CustomAdapter();
        mRecyclerView.setAdapter(mCustomAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The request is asynchronous; onCreate continues to registerBroadcast at once and the
        // layout fills in later from the callback.
        getOrderDetail();

        registerBroadcast();
    }


    /**
     * Precondition: at least one ticket, because the header reads element 0 and get(0) throws on
     * an empty list. Finished orders hide the hint, pay and cancel buttons; other orders show them
     * and hide refund.
     */
    private void prepareForLayout() {

        // 是否显示支付按钮
        if (mOrderStatus == OrderStatus.ORDER_FINISH) {
            mHintTextView.setVisibility(View.GONE);
            mPayBtn.setVisibility(View.GONE);
            mCancelBtn.setVisibility(View.GONE);
        } else {
            mHintTextView.setVisibility(View.VISIBLE);
            mRefundBtn.setVisibility(View.GONE);
            mPayBtn.setVisibility(View.VISIBLE);
            mCancelBtn.setVisibility(View.VISIBLE);
        }

        // paying becomes true at the first ticket whose status equals TICKET_PAY's code, but the
        // loop keeps going so the sum covers all tickets; e.g. prices 50 and 50 with insurance 2
        // and 0 add 102 to the total.
        Boolean paying = false;
        for (int i = 0; i < mTicketInfoList.size(); i++) {
            TicketInfo ticketInfo = mTicketInfoList.get(i);
            if (!paying && ticketInfo.getTicket_status() == TicketStatus.TICKET_PAY.code) {
                paying = true;
            }
            // 计算总和
            mTotalAmount = mTotalAmount.add(new BigDecimal(ticketInfo.getTicketPrice())).add(new BigDecimal(ticketInfo.getInsurancePrice()));
        }

        // Runs in both modes, so the refund button appears whenever any ticket is paid, even after
        // the unfinished branch hid it.
        if (paying) {
            mRefundBtn.setVisibility(View.VISIBLE);
        }


        // Header fields are taken from the first ticket only.
        TicketInfo ticketInfo = mTicketInfoList.get(0);
        mOrderNoTextView.setText("订单号:" + ticketInfo.getOrderNo());
        mOrderDateTextView.setText("订单日期" + ticketInfo.getOrderDate());
        // When getIsFlow() is 1 only the text before the first space of the send time is shown, so
        // a value like "day time" becomes "day" plus a fixed suffix.
        if (ticketInfo.getIsFlow() == 1) {
            mSendDateTextView.setText("发车时间:" + ticketInfo.getSendTime().split(" ")[0] + " 流水车");
        }else{
            mSendDateTextView.setText("发车时间" + ticketInfo.getSendTime());
        }
        mBusNoTextView.setText(ticketInfo.getBusNo());
        // The origin station name is fixed text, not read from the ticket.
        mFromStationNameTextView.setText("济南");
        mToStationNameTextView.setText(ticketInfo.getToStationName());

        // The latest pay date must match yyyy-MM-dd HH:mm:ss; on ParseException the empty catch
        // leaves mLatestPayDate unset and no countdown starts.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            mLatestPayDate = df.parse(ticketInfo.getLatestPayDate());
            Date curDate = new Date();

            // 时间差
            final long diff = mLatestPayDate.getTime() - curDate.getTime();

            TimerTask timertask = new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on the timer's background thread, and views may be changed
                    // only on the main thread, so each tick hops there.
                    OrderDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long diff = mLatestPayDate.getTime() - (new Date()).getTime();
                            String strHint;
                            // Past the deadline the timer stops, a toast reports the cancellation
                            // and the screen closes.
                            if (diff < 0) {
                                mTimer.cancel();
                                mHintTextView.setVisibility(View.GONE);
                                Toast.makeText(OrderDetailActivity.this, "订单已取消", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // Example: diff 125500 ms gives minute 2 and second (125500 −
                                // 120000) / 1000 = 5; leftover milliseconds are dropped and
                                // minutes are not capped at 60.
                                long minute = diff / 1000 / 60;
                                long second = (diff - minute * 60 * 1000) / 1000;
                                strHint = "请在" + minute + "分" + second + "秒内完成支付，否则订单会被取消";
                                mHintTextView.setText(strHint);
                            }
                        }
                    });
                }
            };

            // First tick after one second, then every second; skipped for finished orders or when
            // the deadline has already passed.
            if (diff > 0 && mOrderStatus != OrderStatus.ORDER_FINISH) { // 未支付且时间没有到，启动倒计时
                mTimer.schedule(timertask, 1000, 1000);
            }

        } catch (ParseException e) {
        }
    }


    // a countdown left running would say 订单已取消 after the screen is gone
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
        unregisterReceiver(receiver);
    }

    /**
     * Builds a fresh Retrofit service per call; Retrofit on Android delivers these callbacks on
     * the main thread, so they can touch views directly.
     */
    private void getOrderDetail() {

        showHud();

        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();
        HttpService httpService = retrofit.create(HttpService.class);

        Call<ListResultII<TicketInfo>> call = httpService.getOrderDetail(mOrderNo, mSendDate);
        call.enqueue(new Callback<ListResultII<TicketInfo>>() {
            @Override
            public void onResponse(Call<ListResultII<TicketInfo>> call, Response<ListResultII<TicketInfo>> response) {
                hideHud();

                ListResultII<TicketInfo> listResult = response.body();
                // A null body (non-2xx status or empty reply) shows the HTTP code and leaves the
                // list empty and buttons hidden.
                if (listResult == null) {
                    Toast.makeText(OrderDetailActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (listResult.getHead().getSuccess()) {
                    // The field now points at the server's list; prepareForLayout must run before
                    // the redraw so the footer shows the new total.
                    mTicketInfoList = listResult.getData();
                    prepareForLayout();
                    mCustomAdapter.notifyDataSetChanged();

                } else {
                    Toast.makeText(OrderDetailActivity.this, listResult.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ListResultII<TicketInfo>> call, Throwable t) {

                hideHud();

                // Network errors only show a toast; the screen stays with no tickets and hidden
                // buttons.
                Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

            }
        });

    }


    /**
     * Hands order number, departure date and the unscaled total to PaymentActivity; this screen
     * stays open underneath.
     */
    public void toPay(View v) {

        // 跳转到支付页面
        Intent in = new Intent(this, PaymentActivity.class);
        in.putExtra("orderNo", mOrderNo);
        in.putExtra("sendDate", mSendDate);
        in.putExtra("totalAmount", mTotalAmount.toString());
        startActivity(in);
    }


    /**
     * payV2 waits until the payment flow ends, so it runs on a new thread and posts its result map
     * to mHandler as an ALI_PAY_FLAG message.
     */
    private void aliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderDetailActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = ALI_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to that looper and the toasts and finish below run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALI_PAY_FLAG:

                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息

                    // Any status other than the one checked below shows a failure toast and keeps
                    // the screen open.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知
                        Toast.makeText(OrderDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知
                        Toast.makeText(OrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Cancels the whole order: every ticket's seat number is joined with commas, e.g. seats 3, 5
     * and 7 become "3,5,7".
     */
    public void toCancel(View v) {

        showHud();

        StringBuilder strSeats = new StringBuilder("");
        for (int i = 0; i < mTicketInfoList.size(); i++) {
            TicketInfo ticketInfo = mTicketInfoList.get(i);
            if (strSeats.length() == 0) {
                strSeats.append(ticketInfo.getSeatNo());
            } else {
                strSeats.append("," + ticketInfo.getSeatNo());
            }
        }


        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();
        HttpService httpService = retrofit.create(HttpService.class);
        Call<OrderResult> call = httpService.cancelOrder(mOrderNo, mSendDate, strSeats.toString());
        call.enqueue(new Callback<OrderResult>() {
            @Override
            public void onResponse(Call<OrderResult> call, Response<OrderResult> response) {

                hideHud();

                OrderResult orderResult = response.body();
                // A null body, a failed head and flags containing "false" all end with the same
                // failure toast; only the remaining case closes the screen.
                if (orderResult == null) {
                    Toast.makeText(getApplicationContext(), "取消订单失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (orderResult.getHead().getSuccess()) {
                    if (orderResult.getBody().getFlags().contains("false")) {
                        Toast.makeText(getApplicationContext(), "取消订单失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "取消订单成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "取消订单失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<OrderResult> call, Throwable t) {

                hideHud();

                Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }


    /**
     * Only tickets whose choose flag is TRUE are sent; their refund prices add up to the fee
     * shown, e.g. 2.5 and 3 show "5.50". setScale(2) has no rounding mode, so a sum with more than
     * two decimals throws ArithmeticException.
     */
    public void toRefund(View v) {

        StringBuilder strSeats = new StringBuilder("");
        BigDecimal refundTotalPrice = new BigDecimal("0");
        for (int i = 0; i < mTicketInfoList.size(); i++) {
            TicketInfo ticketInfo = mTicketInfoList.get(i);
            if (Boolean.TRUE.equals(ticketInfo.getChoose())) {
                if (strSeats.length() == 0) {
                    strSeats.append(ticketInfo.getSeatNo());
                } else {
                    strSeats.append("," + ticketInfo.getSeatNo());
                }
                refundTotalPrice = refundTotalPrice.add(new BigDecimal(ticketInfo.getRefundPrice()));
            }
        }
        // With nothing chosen a toast asks for a selection and no dialog opens.
        if (strSeats.length() == 0) {
            Toast.makeText(OrderDetailActivity.this, "请先选中车票", Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
            builder.setTitle("温馨提示:");
            builder.setMessage("确定要退票？退票手续费为：" + refundTotalPrice.setScale(2).toString() + "元");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The refund request is sent only after the user confirms, and also passes the
                    // current user ID.
                    showHud();

                    Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();
                    HttpService httpService = retrofit.create(HttpService.class);
                    Call<Result> call = httpService.refundTicket(mOrderNo, strSeats.toString(), mSendDate, GlobalVariable.getUserID());
                    call.enqueue(new Callback<Result>() {
                        @Override
                        public void onResponse(Call<Result> call, Response<Result> response) {
                            hideHud();
                            Result result = response.body();
                            if (result == null) {
                                Toast.makeText(OrderDetailActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (result.getHead().getSuccess()) {
                                Toast.makeText(OrderDetailActivity.this, "退票成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), result.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<Result> call, Throwable t) {
                            hideHud();
                            Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                    // Runs right after enqueue, before any response has arrived.
                    mCustomAdapter.notifyDataSetChanged();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * One holder class serves both row kinds: item holders fill the ticket views and leave
     * mTotalAmountTextView null, footer holders the reverse, so each bindData overload must only
     * reach its own kind.
     */
    private class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView mNameTextView;
        private TextView mCardNoTextView;
        private TextView mTypeTextView;
        private TextView mPriceTextView;
        private TextView mStatusTextView;
        private CheckBox mCheckBox;
        private TextView mTotalAmountTextView;
        /**
         * Ticket currently bound to this row; the checkbox listener writes the choose flag to it.
         */
        private TicketInfo mTicketInfo;;


        public CustomViewHolder(View itemView, int type) {
            super(itemView);
            if (type == HolderViewType.HOLDER_VIEW_TYPE_ITEM) {
                mNameTextView = (TextView) itemView.findViewById(R.id.confirmOrder_list_item_name_textView);
                mCardNoTextView = (TextView) itemView.findViewById(R.id.confirmOrder_list_item_cardNo_textView);

                mTypeTextView = (TextView) itemView.findViewById(R.id.textView_type);
                mPriceTextView = (TextView) itemView.findViewById(R.id.textView_price);
                mStatusTextView = (TextView) itemView.findViewById(R.id.textView_status);
                mCheckBox = (CheckBox) itemView.findViewById(R.id.checkBox);
                // bindData sets mTicketInfo before calling setChecked, so a listener call fired by
                // that setChecked writes to the newly bound ticket, not the previous one.
                mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                        mTicketInfo.setChoose(isChecked);

                        // True when this box is checked or any ticket's flag is TRUE; since this
                        // ticket's flag was just written, the loop alone already covers it.
                        boolean chosen = isChecked;
                        for (TicketInfo ticketInfo : mTicketInfoList) {
                            chosen = chosen || Boolean.TRUE.equals(ticketInfo.getChoose());
                        }
                        if(chosen){
                            // The refund button takes the first colour while any ticket is chosen
                            // and the second when none are.
                            mRefundBtn.setBackgroundColor(Color.parseColor("#3e83f8"));
                        }else{
                            mRefundBtn.setBackgroundColor(Color.parseColor("#cccccc"));
                        }
                    }
                });
            } else {
                // The footer layout is the platform's simple_list_item_1, whose root is a
                // TextView, so the cast holds; setTextSize(25) is in sp.
                mTotalAmountTextView = (TextView) itemView;
                mTotalAmountTextView.setTextColor(Color.BLACK);
                mTotalAmountTextView.setTextSize(25);
            }


        }


        public void bindData(String content) {
            mTotalAmountTextView.setText(content);
        }


        public void bindData(TicketInfo ticketInfo) {
            mTicketInfo = ticketInfo;

            mNameTextView.setText(ticketInfo.getPassengerName());
            mCardNoTextView.setText(ticketInfo.getPassengerCardNo());
            // Type and status codes are mapped to their display text through their enum lookups.
            PassengerType passengerType = PassengerType.getPassengerType(ticketInfo.getPassenger_type());
            mTypeTextView.setText(passengerType.desc);
            String strTicketPrice = "车票:" + ticketInfo.getTicketPrice() + "元";
            String strInsurancePrice = "保险:" + ticketInfo.getInsurancePrice() + "元";
            mPriceTextView.setText(strTicketPrice + " " + strInsurancePrice);
            int statusFlag = ticketInfo.getTicket_status();
            TicketStatus ticketStatus = TicketStatus.getTicketStatus(statusFlag);
            mStatusTextView.setText(ticketStatus.desc);
            // A null choose flag counts as unchecked.
            mCheckBox.setChecked(ticketInfo.getChoose() == null ? false : ticketInfo.getChoose().booleanValue());

            // 只有可退票的车票显示选择框
            if (mOrderStatus == OrderStatus.ORDER_FINISH) {
                if (statusFlag == TicketStatus.TICKET_PAY.code) {
                    mCheckBox.setVisibility(View.VISIBLE);
                }else{
                    mCheckBox.setVisibility(View.INVISIBLE);
                }
            } else {
                mCheckBox.setVisibility(View.GONE);
            }
        }

    }

    /**
     * One row per ticket plus one footer row holding the total, present only when the list is
     * non-empty.
     */
    private class CustomAdapter extends RecyclerView.Adapter<CustomViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Example: with 3 tickets positions 0–2 are items and position 3 is the footer.
            if (position == mTicketInfoList.size()) {
                return HolderViewType.HOLDER_VIEW_TYPE_FOOTER;
            }
            return HolderViewType.HOLDER_VIEW_TYPE_ITEM;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the application context and attachToRoot false, letting the
            // RecyclerView attach the row.
            LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
            View view;
            if (viewType == HolderViewType.HOLDER_VIEW_TYPE_ITEM) {
                view = layoutInflater.inflate(R.layout.order_detail_ticket_info, parent, false);
            } else {
                view = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            return new CustomViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, int position) {
            if (position == mTicketInfoList.size()) {
                holder.bindData("总计:" + mTotalAmount.setScale(2).toString() + "元");
            } else {
                holder.bindData(mTicketInfoList.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // Three tickets give 4 rows; an empty list gives 0, so no footer appears.
            return mTicketInfoList.size() > 0 ? mTicketInfoList.size() + 1 : mTicketInfoList.size();
        }
    }


    /**
     * Created in registerBroadcast from onCreate and unregistered in onDestroy.
     */
    OrderDetailActivity.MyReceiver receiver;    //自定义一个广播接收器(BroadcastReceiver)对象

    // 注册关闭当前页面的广播
    private void registerBroadcast() {

        receiver = new OrderDetailActivity.MyReceiver();

        IntentFilter filter = new IntentFilter();
        // Any sender broadcasting this action closes this screen.
        filter.addAction("close_current_boundary");// 只有持有相同的action的接受者才能接收此广播
        registerReceiver(receiver, filter);
    }

    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {//当这个广播接收器接收到所要截获的广播时调用的方法
            // Compares the action again even though the filter admits only this one.
            if (intent.getAction().equals("close_current_boundary")) {
                finish();
            }
        }
    }

}
