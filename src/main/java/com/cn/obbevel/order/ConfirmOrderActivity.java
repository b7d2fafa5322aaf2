/*
 * Shows one bus trip passed in through the intent, lets the user build a passenger list, pick a
 * privilege for each passenger and submit the order. initData reads the "busInfo" and
 * "outtingDate" extras, and initView fills the trip views from them. For flow buses, an XML web
 * call then rewrites the departure label. The add-passenger and coupon actions open other screens
 * for a result, and onActivityResult merges what comes back into mContacterList and the adapter.
 * The confirm button sends the trip plus comma-joined per-passenger fields, and on success opens
 * OrderDetailActivity. The adapter exists only after the first passenger result, so the row
 * callbacks can only fire after that.
 */
package com.cn.obbevel.order;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obbevel.R;
import com.cn.obbevel.adapter.PassengersOfConfirmOrderAdapter;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.callback.OnRecyclerViewItemClickListener;
import com.cn.obbevel.contacter.PassengerListActivity;
import com.cn.obbevel.enumxx.PassengerType;
import com.cn.obbevel.global.GlobalVariable;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.HttpService;
import com.cn.obbevel.httpapi.WebService;
import com.cn.obbevel.model.BusInfo;
import com.cn.obbevel.model.ConfirmResult;
import com.cn.obbevel.model.Contacter;
import com.cn.obbevel.model.Privilege;
import com.cn.obbevel.personal.privilege.UseablePrivilegeListActivity;
import com.cn.obbevel.view.PassengerListView;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts both as the click listener for its own layout buttons through onClick(View) and as the
 * adapter's row callback, where onClick(int) deletes a passenger row and onClickCoupon opens the
 * privilege chooser.
 */
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener, OnRecyclerViewItemClickListener {
    private TextView mSendDateTextView, mFromStationNameTextView, mToStationNameTextView;
    private TextView mBusNoTextView;
    private TextView mStartStationNameTextView, mEndStationNameTextView;
    private TextView mTicketPriceTextView;
    private TextView mCheckWindowTextView;
    private RelativeLayout mAddPassengerView;
    private PassengerListView mPassengerListView;
    private Button mConfirmBtn;
    private PassengersOfConfirmOrderAdapter mAdapter;
    /**
     * Holds either the text parsed from the flow web call or a fixed fallback, and it is placed
     * into the departure label.
     */
    private String mFlowTimePeriod; // 查询班车流水时间段
    private BusInfo mBusInfo;
    /**
     * Index i here is row i of the adapter. The list is replaced wholesale when a passenger result
     * arrives, and its order sets the order of every comma-joined field sent by sureOrder.
     */
    private ArrayList<Contacter> mContacterList;
    private String mOutingDate;
    Contacter contacter;
    private int mpassenger_type;

    private int flow_state;//流水判断

    private String arrival_point;
    private String origin_point;
    private int state_insurance; //保险状态
    private Boolean isBuyInsurance;
    private BusInfo busInfo;
    private int passenger_type; // 类型
    private String type_passenger;

    private static final int REQUEST_CHOOSE_PASSENGER = 1;
    private static final int REQUEST_CHOOSE_PRIVILEGE = 2;
    /**
     * Row whose privilege is being chosen: onClickCoupon sets it and the REQUEST_CHOOSE_PRIVILEGE
     * result reads it.
     */
    private int mPrivilegeIndex;
    private Boolean insurance_state;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        getTitleTextView().setText("确认订单");

        initData();
    }

    private void initData() {
        mContacterList = new ArrayList<>();
        // initView dereferences mBusInfo right away, so the "busInfo" extra must be present.
        mBusInfo = (BusInfo) getIntent().getSerializableExtra("busInfo");
        mOutingDate = getIntent().getStringExtra("outtingDate");
        initView();

        // Runs after initView because the callback writes into mSendDateTextView, which initView
        // looks up.
        if (mBusInfo.getFlow()) {
            getFlowInfo();
        }
    }

    private void initView() {
        mSendDateTextView = (TextView) findViewById(R.id.date_of_departure);
        // The send time must match "yyyy-MM-dd HH:mm". It is shown as "MM月dd日 HH:mm" followed by
        // the departure suffix, and if parsing fails the label keeps its layout text.
        DateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date actionTime = dt.parse(mBusInfo.getSendTime());
            DateFormat bt = new SimpleDateFormat("MM月dd日 HH:mm");
            mSendDateTextView.setText(bt.format(actionTime) + "发车");
        } catch (ParseException e) {
        }

        mFromStationNameTextView = (TextView) findViewById(R.id.orrigin_station);
        // The origin label is a fixed literal and is not read from mBusInfo.
        mFromStationNameTextView.setText("济南");

        mToStationNameTextView = (TextView) findViewById(R.id.arrival_station);
        mToStationNameTextView.setText(mBusInfo.getToStation().getStationName());

        mBusNoTextView = (TextView) findViewById(R.id.bus_number);
        mBusNoTextView.setText(mBusInfo.getBusNo());

        mStartStationNameTextView = (TextView) findViewById(R.id.origin_point);
        mStartStationNameTextView.setText(mBusInfo.getStartStationName());

        mEndStationNameTextView = (TextView) findViewById(R.id.terminal_point);
        mEndStationNameTextView.setText(mBusInfo.getEndStationName());

        mTicketPriceTextView = (TextView) findViewById(R.id.ticket_price);
        mTicketPriceTextView.setText(mBusInfo.getTicketPrice());

        mCheckWindowTextView = (TextView) findViewById(R.id.ticket_entrance);
        mCheckWindowTextView.setText(mBusInfo.getCheckWindowID());

        mAddPassengerView = (RelativeLayout) findViewById(R.id.add_passenger);
        mAddPassengerView.setOnClickListener(this);
        mConfirmBtn = (Button) findViewById(R.id.btn_sure_order);
        mConfirmBtn.setOnClickListener(this);

        mPassengerListView = (PassengerListView) findViewById(R.id.list_passenger);

        mPassengerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        //获取当前车的流水状态
        Boolean bus_isFlow = mBusInfo.getFlow();
        // Maps the bus's flow flag to 1 or 0.
        if (bus_isFlow.equals(true)) {
            flow_state = 1;
        } else {
            flow_state = 0;
        }
        PassengerType.getPassengerType(mpassenger_type);
    }

    /**
     * Shows the progress HUD and asks WebService for the flow-period description of this bus
     * number on the outing date. The reply is a raw XML string, which parseXMLForBusSendFlowInfo
     * reduces to a single text value.
     */
    private void getFlowInfo() {
        showHud();
        HttpHelper.WebServiceBuilder serviceBuilder = new HttpHelper.WebServiceBuilder();
        WebService webService = serviceBuilder.build().getRetrofit().create(WebService.class);
        Call<String> task = webService.getFlowBusSendTimeDesc(mBusInfo.getBusNo(), mOutingDate);
        task.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                hideHud();
                String body = response.body();
                if (body == null) {
                    Toast.makeText(ConfirmOrderActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // A parse or IO exception is swallowed, which leaves the label as initView set
                    // it.
                    mFlowTimePeriod = parseXMLForBusSendFlowInfo(body);

                    DateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    try {
                        Date actionTime = dt.parse(mBusInfo.getSendTime());
                        DateFormat bt = new SimpleDateFormat("MM月dd日");
                        // The hour and minute are dropped here, and the flow period text takes
                        // their place after the month and day.
                        mSendDateTextView.setText(bt.format(actionTime) + mFlowTimePeriod + " 发车");
                    } catch (ParseException e) {
                    }
                } catch (XmlPullParserException e) {
                } catch (IOException e) {
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideHud();
                // On a network failure the whole label is replaced by the fixed fallback text,
                // with no date.
                mFlowTimePeriod = "流水车";
                mSendDateTextView.setText(mFlowTimePeriod);
            }
        });
    }

    /**
     * Walks the pull events and keeps the text of the last TEXT event seen while inside an element
     * named "string". For example, <string>abc</string> returns "abc". If no such element exists,
     * the result is the empty string.
     */
    private String parseXMLForBusSendFlowInfo(String body) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // With namespace awareness on, getName returns the local name, so a "string" element in a
        // default namespace still matches.
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(body));

        int event = parser.getEventType();
        String tagName = "";
        String desc = "";
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    break;

                case XmlPullParser.TEXT:
                    // tagName is set on START_TAG and cleared on END_TAG, so only text directly
                    // inside "string" is captured.
                    if (tagName.equals("string")) {
                        desc = parser.getText();
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // Clearing the name here stops whitespace between or after elements from
                    // overwriting desc.
                    tagName = "";
                    break;
            }
            event = parser.next();
        }

        return desc;
    }

    @Override
    public void onClick(int position) {  //删除乘车人按钮的点击事件
        // Removing a row shifts the later rows down one place, and the adapter is refreshed so the
        // positions it reports stay aligned with mContacterList.
        mContacterList.remove(position);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickInnerCtrl(int position) {  //查看行程单和购买保险的点击事件

    }

    @Override
    public void onClickCoupon(int position) {
        Contacter contacter = mContacterList.get(position);
        // Assumes every passenger has a privilege object; an empty id is treated as "none" later
        // in sureOrder.
        String curPrivilegeID = contacter.getPrivilege().getId();
        ArrayList<String> privilegeIDs = new ArrayList<>();

        for (Contacter tempContacter : mContacterList) {
            // Other passengers are told apart by contact id. Their privilege ids go to the
            // chooser, and this passenger's own id is sent separately as "id".
            if (!tempContacter.getId().equals(contacter.getId())) {
                privilegeIDs.add(tempContacter.getPrivilege().getId());
            }
        }

        Intent intent = new Intent(ConfirmOrderActivity.this, UseablePrivilegeListActivity.class);
        intent.putExtra("id", curPrivilegeID);
        intent.putExtra("ids", privilegeIDs);
        // The result arrives only after this method returns, so setting mPrivilegeIndex after
        // the launch is enough.
        startActivityForResult(intent, REQUEST_CHOOSE_PRIVILEGE);
        mPrivilegeIndex = position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_passenger: //添加乘车人的点击事件
                addPassengers();
                break;
            case R.id.btn_sure_order: //确认下单的点击事件
                sureOrder();
                break;
            default:
                break;
        }
    }

    private void addPassengers() {
        Intent intent = new Intent();
        intent.setClass(this, PassengerListActivity.class);
        // The current list is passed along so the picker can start from the existing selection.
        intent.putExtra("data", mContacterList);
        startActivityForResult(intent, REQUEST_CHOOSE_PASSENGER);
    }

    private void sureOrder() {
        // Returns before any request is built when no passenger has been added.
        if (mContacterList.size() == 0) {
            Toast.makeText(this, "请先选择乘车人", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> entity = new HashMap<>();
        //获取用户名
        entity.put("entry.loginId", GlobalVariable.getUserID());
        // Takes the part of the send time before the first space, which is the "yyyy-MM-dd" date.
        entity.put("entry.ticketDate", mBusInfo.getSendTime().split(" ")[0]);
        entity.put("entry.bliid", mBusInfo.getBusNo());
        entity.put("entry.bliidSendDatetime", mBusInfo.getSendTime());
        entity.put("entry.startNo", mBusInfo.getStartSeatNo());
        entity.put("entry.CanSellNum", String.valueOf(mBusInfo.getLeftTickets()));
        entity.put("entry.arrivalPortID", mBusInfo.getToStation().getStationID());
        entity.put("entry.arrivalAddress", mBusInfo.getToStation().getStationName());
        // The ticket count equals the number of passengers.
        entity.put("entry.ticketNum", "" + mContacterList.size());
        entity.put("entry.price", String.valueOf(mBusInfo.getTicketPrice()));


        //新加个乘车人信息
        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        // The same stored phone number is sent for every passenger, and it is the empty string if
        // none was saved under "telephone".
        String telephone = sharedPreferences.getString("telephone","");

        StringBuilder strNames = new StringBuilder();
        StringBuilder strCardNos = new StringBuilder();
        StringBuilder strTypes = new StringBuilder();
        StringBuilder strInsurances = new StringBuilder();
        StringBuilder strPhones = new StringBuilder();
        StringBuilder strCouponIDS = new StringBuilder();


        // Builds parallel comma-separated lists in which position i of every list describes
        // passenger i.
        for (int i = 0; i < mContacterList.size(); i++) {
            Contacter contacter = mContacterList.get(i);


            // The insurance flag is inverted: a passenger who pays for insurance gets "0", and one
            // who does not gets "1".
            String strInsurance = contacter.getPayInsurance() ? "0" : "1";
            // A privilege with an empty id is sent as "1". For example, ids "a" and "" become
            // "a,1".
            String strCouponID = contacter.getPrivilege().getId().length() > 0 ? contacter.getPrivilege().getId() : "1";

            // Only the first entry is appended without a leading comma, so no list starts or ends
            // with a separator.
            if (i == 0) {
                strNames.append(contacter.getName());
                strCardNos.append(contacter.getCardNo());
                strTypes.append(contacter.getType());
                strInsurances.append(strInsurance);
                strPhones.append(telephone);
                strCouponIDS.append(strCouponID);

            } else {
                strNames.append("," + contacter.getName());
                strCardNos.append("," + contacter.getCardNo());
                strTypes.append("," + contacter.getType());
                strInsurances.append("," + strInsurance);
                strPhones.append("," + telephone);
                strCouponIDS.append("," + strCouponID);

            }
        }
        entity.put("entry.customName", strNames.toString());
        entity.put("entry.customIDCardNo", strCardNos.toString());
        entity.put("entry.customType", strTypes.toString());
        entity.put("entry.insurance", strInsurances.toString());
        entity.put("entry.customTelephone", strPhones.toString());
        // Sends the flow flag as "1" or "0", matching flow_state.
        entity.put("entry.bliidIsFlow", mBusInfo.getFlow() ? "1" : "0");

        entity.put("entry.couponId", strCouponIDS.toString());
        //确定下单成功后进入订单详情
        showHud("生成订单中...");
        HttpHelper.HttpServiceBuilder serviceBuilder = new HttpHelper.HttpServiceBuilder();
        HttpService httpService = serviceBuilder.build().getRetrofit().create(HttpService.class);
        final Call<ConfirmResult> task = httpService.confirmOrder(entity);
        task.enqueue(new Callback<ConfirmResult>() {
            @Override
            public void onResponse(Call<ConfirmResult> call, Response<ConfirmResult> response) {
                hideHud();
                // Reads the converted ConfirmResult and branches on its head's success flag.
                ConfirmResult result = response.body();
                if (result == null) {
                    Toast.makeText(ConfirmOrderActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (result.getHead().getSuccess()) {
                    Intent intent = new Intent(ConfirmOrderActivity.this, OrderDetailActivity.class);
                    intent.putExtra("orderNo", result.getBody().getOrderNo());
                    intent.putExtra("sendDate", mOutingDate);
                    startActivity(intent);
                    // finish removes this screen, so pressing back from the order details does not
                    // return to a submitted order.
                    finish();
                } else {
                    // Shows the server's own message when the order is rejected.
                    Toast.makeText(ConfirmOrderActivity.this, result.getHead().getMsg(),
                            Toast.LENGTH_SHORT).show();
                }

            }

            //进行异常信息打印
            @Override
            public void onFailure(Call<ConfirmResult> call, Throwable t) {
                // Network or conversion failures are logged, and their message is shown to the
                // user.
                Log.d("异常", "异常信息", t);

                hideHud();

                Toast.makeText(ConfirmOrderActivity.this, t.getLocalizedMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    //返回的数据处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CHOOSE_PASSENGER) {
            if (resultCode == RESULT_OK) {
                // The picker returns the full new selection, which replaces the current list.
                ArrayList<Contacter> tempList = (ArrayList<Contacter>) data.getSerializableExtra("contacter");

                // Copies each earlier passenger's privilege onto the entry with the same id in the
                // new list, so coupon choices survive re-picking. Newly added passengers keep
                // whatever privilege the picker supplied.
                for (Contacter contacter : mContacterList) {
                    for (int i = 0; i < tempList.size(); i++) {
                        Contacter tempContacter = tempList.get(i);
                        if (contacter.getId().equals(tempContacter.getId())) {
                            tempContacter.setPrivilege(contacter.getPrivilege());
                        }
                    }
                }

                mContacterList = tempList;

                // A new adapter is built for every passenger result, and this activity is
                // registered on it as the row callback.
                mAdapter = new PassengersOfConfirmOrderAdapter(ConfirmOrderActivity.this, mContacterList);
                mAdapter.setOnRecyclerViewItemClickListener(ConfirmOrderActivity.this);
                mPassengerListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CHOOSE_PRIVILEGE) {
            if (resultCode == RESULT_OK) {
                // Applies the chosen privilege to the row remembered in mPrivilegeIndex and
                // refreshes the adapter so the row shows it.
                Privilege privilege = (Privilege) data.getSerializableExtra("data");
                Contacter contacter = mContacterList.get(mPrivilegeIndex);
                contacter.setPrivilege(privilege);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
