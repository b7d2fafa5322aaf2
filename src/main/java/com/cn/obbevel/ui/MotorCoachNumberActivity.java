/*
 * Shows the coaches available for a trip. onCreate reads the destination and time extras. initView
 * registers the previous-day and next-day buttons (which move time by a day and reload), sets up
 * the list, and enqueues a bus-list request. parseXMLForBusList turns the XML reply into BusInfo
 * entries in mBusInfolist, and the MotorCoachNumberAdapter is built over that list. Only buses
 * that the reply does not mark as 不可售 are kept.
 */
package com.cn.obbevel.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obbevel.R;
import com.cn.obbevel.adapter.MotorCoachNumberAdapter;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.WebService;
import com.cn.obbevel.model.BusInfo;
import com.cn.obbevel.util.DateUtil;
import com.cn.obbevel.view.MotorCoachNumberListView;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MotorCoachNumberActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private ImageView iv_back;
    private TextView tv_day_before,tv_day_after;
    private MotorCoachNumberListView list;
    /**
     * Extras taken from the launching intent; each is null if the caller did not supply it.
     */
    private String time,destination;
    /**
     * Strings the parser appends: the whole reply first, then the string form of the current
     * BusInfo after every parse event, which is "null" until the first bus element opens.
     */
    private List<String> motorcoachnumber;
    private MotorCoachNumberAdapter adapter;
    /**
     * BusInfo rows given to the adapter; the parser appends sellable buses to this list.
     */
    private List<BusInfo> mBusInfolist;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motorcoachnumber);
        getTitleTextView().setText("到达");
        destination = getIntent().getStringExtra("destination");
        time =getIntent().getStringExtra("time");
        initView();
    }
    private void initView(){
        tv_day_before = (TextView)findViewById(R.id.day_before);
        tv_day_before.setOnClickListener(MotorCoachNumberActivity.this);
        tv_day_after = (TextView) findViewById(R.id.day_after);
        tv_day_after.setOnClickListener(MotorCoachNumberActivity.this);
        list = (MotorCoachNumberListView) findViewById(R.id.lv_motorCoachNumber);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        // The request is asynchronous, and its callback runs on the main thread only after
        // initView returns, so the two lists below exist before parsing starts.
        getMotorCoachNumbersList();
        mBusInfolist = new ArrayList<>();
        motorcoachnumber = new ArrayList<>();
        for (int i=0;i<motorcoachnumber.size();i++){
            BusInfo busInfo = new BusInfo();
            busInfo.setBusNo(motorcoachnumber.get(i));
            mBusInfolist.add(busInfo);
        }
        adapter = new MotorCoachNumberAdapter(this,mBusInfolist);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }
    /**
     * Requests the bus list for the destination and time extras with, as the third argument, the
     * current moment formatted as yyyy-MM-dd HH:mm:ss. A parse error shows a message, and
     * onFailure does nothing.
     */
    private void getMotorCoachNumbersList(){
        HttpHelper httpHelper = new HttpHelper.WebServiceBuilder().build();
        Retrofit retrofit = httpHelper.getRetrofit();
        WebService webService = retrofit.create(WebService.class);
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ft.format(dNow);
        Call<String> call = webService.getBusList(destination,time,ft.format(dNow));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                if (result == null) {
                    Toast.makeText(MotorCoachNumberActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    mBusInfolist.clear();
                    parseXMLForBusList(result);
                    adapter.notifyDataSetChanged();
                } catch (XmlPullParserException | IOException e) {
                    Toast.makeText(MotorCoachNumberActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }
    /**
     * Each MobilportBliidListHaveDiscount start tag creates a new BusInfo, and text under the
     * known child tags fills its fields. On that element's end tag the bus is appended to
     * mBusInfolist, but only when isShow is true.
     */
    private void parseXMLForBusList(String xmlText) throws XmlPullParserException, IOException{
        BusInfo busInfo = null;
        XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
        xmlPullParserFactory.setNamespaceAware(true);
        XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
        xmlPullParser.setInput(new StringReader(xmlText));
        motorcoachnumber.add(xmlText);
        int eventType = xmlPullParser.getEventType();
        String strTagName = "";
        String strTagText = "";
        // Starts false, so a bus that comes before any sellability tag is dropped. The flag is not
        // reset between buses, so a bus without BliidIsCanSellTicket inherits the previous bus's
        // value.
        Boolean isShow = false;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    strTagName = xmlPullParser.getName();
                    if (strTagName.equals("MobilportBliidListHaveDiscount")) {
                        busInfo = new BusInfo();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Cleared on every end tag, so whitespace text after a child element is not
                    // stored into the previous field.
                    strTagName = "";
                    if (xmlPullParser.getName().equals("MobilportBliidListHaveDiscount")) {
                        if (isShow) {
                            mBusInfolist.add(busInfo);
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                    strTagText = xmlPullParser.getText();
                    if (strTagName.equals("SendStationName")) {
                        busInfo.setStartStationName(strTagText);
                    } else if (strTagName.equals("PortName")) {
                        busInfo.setEndStationName(strTagText);
                    } else if (strTagName.equals("BusKindName")) {
                        busInfo.setBusType(strTagText);
                    } else if (strTagName.equals("BliidIsCanSellTicket")) {
                        // Only the exact text 不可售 hides a bus; any other value, including an empty
                        // one, makes it shown.
                        if (strTagText.equals("不可售")) {
                            isShow = false;
                        } else {
                            isShow = true;
                        }
                    } else if (strTagName.equals("Bliid")) {
                        busInfo.setBusNo(strTagText);
                    } else if (strTagName.equals("BliidSendTime")) {
                        busInfo.setSendTime(strTagText);
                    } else if (strTagName.equals("BliidCheckWindowID")) {
                        busInfo.setCheckWindowID(strTagText);
                    } else if (strTagName.equals("PortPrice")) {
                        busInfo.setTicketPrice(strTagText);
                    } else if (strTagName.equals("BliidCanSellNum")) {
                        // parseInt throws NumberFormatException on non-numeric text. onResponse
                        // catches only XML and IO exceptions, so that exception leaves the
                        // callback.
                        busInfo.setLeftTickets(Integer.parseInt(strTagText));
                    } else if (strTagName.equals("BliidIsFlow")) {
                        // Only "0" means not flowing; any other text sets the flow flag to true.
                        busInfo.setFlow(strTagText.equals("0") ? false : true);
                    } else if (strTagName.equals("BliidStartNum")) {
                        busInfo.setStartSeatNo(strTagText);
                    }
                default:
                    break;
            }
            eventType = xmlPullParser.next();
            motorcoachnumber.add(""+busInfo);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.day_after:
                day_after();
                break;
            case R.id.day_before:
                day_before();
                break;
        }
    }

    private void day_before(){
        if (time.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) {
            Toast.makeText(this, "已经是今天了", Toast.LENGTH_SHORT).show();
        } else {
            time = DateUtil.getSpecifiedDayBefore(time);
            getMotorCoachNumbersList();
        }
    }
    private void day_after(){
        time = DateUtil.getSpecifiedDayAfter(time);
        getMotorCoachNumbersList();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
