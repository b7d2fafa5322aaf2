/*
 * Shows the bus runs to a destination station on a chosen day. The station and a yyyy-MM-dd day
 * arrive as intent extras. getBusInfoList asks the web service for the runs, and
 * parseXMLForBusList turns the XML reply into BusInfo rows for the RecyclerView. The previous and
 * next buttons move the day by one and reload, and the previous button refuses to step back from
 * today. Tapping a row opens login when logged out, or the order confirmation screen when tickets
 * remain; tapping a row's arrow fetches its stops and shows them in a popup. The parsers fill
 * shared fields (mBusInfoList, mPassStationList, busInfo) that the adapter and the popup then
 * read.
 */
package com.cn.obbevel.busInfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obbevel.R;
import com.cn.obbevel.adapter.StationPointAdapter;
import com.cn.obbevel.annotation.LoginStatus;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.callback.OnRecyclerViewItemClickListener;
import com.cn.obbevel.global.GlobalVariable;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.WebService;
import com.cn.obbevel.model.BusInfo;
import com.cn.obbevel.model.Contacter;
import com.cn.obbevel.model.Station;
import com.cn.obbevel.order.ConfirmOrderActivity;
import com.cn.obbevel.registerAndLogin.LoginActivity;
import com.cn.obbevel.util.DateUtil;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class BusInfoListActivity extends BaseActivity implements OnRecyclerViewItemClickListener , View.OnClickListener
{
    private RecyclerView mRecyclerView;
    private Button mPreBtn;
    private Button mNextBtn;
    private StationPointAdapter spAdapter;
    private TextView mDateTextView;
    private LinearLayout mLinearLayout;


    private RelativeLayout childLayout;
    private LinearLayout parentLayout;

    /**
     * Rows bound by CustomAdapter; the list is emptied before each load and filled in place by
     * parseXMLForBusList.
     */
    private List<BusInfo> mBusInfoList = new ArrayList<BusInfo>();
    private List<Station> mPassStationList;   //途径站点列表
    private CustomAdapter mAdapter;

    /**
     * Destination taken from the "station" extra; its ID goes into each bus list request, and it
     * is set as the to-station of each parsed bus.
     */
    private Station mDesStation;


    /**
     * Day being shown, in the yyyy-MM-dd form that onPreBtnClick compares with today; it starts as
     * the "date" extra and moves one day per button press.
     */
    private String mOutingDate;

    private Set<BusInfo> receivers;
    private Set<BusInfo> value = new HashSet<BusInfo>();

    private List<Contacter> mContacterlist;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before initData, which looks up its views with findViewById.
        setContentView(R.layout.activity_bus_list);
        getTitleTextView().setText("车次列表");

        initData();
    }


    private void initData()
    {

        //绑定对应切换的控件...
        parentLayout = (LinearLayout) findViewById(R.id.parent_layout);
        childLayout = (RelativeLayout) findViewById(R.id.child_layout);


        mLinearLayout = (LinearLayout) findViewById(R.id.main_layout);
        mPreBtn = (Button) findViewById(R.id.btn_pre);
        mNextBtn = (Button) findViewById(R.id.btn_next);
        mDateTextView = (TextView) findViewById(R.id.textView_date);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new CustomAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The activity itself receives row taps and arrow taps forwarded by the adapter.
        mAdapter.setmOnRecyclerViewItemClickListener(this);

        mBusInfoList = new ArrayList<BusInfo>();
        mPassStationList = new ArrayList<Station>();

        Intent intent = getIntent();
        mOutingDate = intent.getStringExtra("date");
        mDesStation = (Station) intent.getSerializableExtra("station");

        Date today = new Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        mDateTextView.setText(mOutingDate);


        // Starts the first load, for the day taken from the intent.
        getBusInfoList();
    }


    private void getBusInfoList()
    {
        // Clearing and refreshing first makes the previous day's rows vanish while the request is
        // still running.
        mBusInfoList.clear();
        mAdapter.notifyDataSetChanged();
        // A new Retrofit instance and service proxy are built for each request.
        Retrofit retrofit = new HttpHelper.WebServiceBuilder().build().getRetrofit();
        WebService webService = retrofit.create(WebService.class);


        Date today = new Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = dateFormat.format(today);

        // Sends the destination ID, the shown day and the current moment in yyyy-MM-dd HH:mm:ss
        // form.
        Call<String> call = webService.getBusList(mDesStation.getStationID(), mOutingDate, dateFormat.format(today));

        showHud();

        call.enqueue(new Callback<String>()
        {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                // The HUD is hidden before any branch, so it never stays up after a reply,
                // including one with an empty body.
                hideHud();
                String result = response.body();
                // Retrofit gives a null body for HTTP error statuses; the status code is shown and
                // the list stays empty.
                if (result == null) {
                    Toast.makeText(BusInfoListActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                try
                {
                    // A parse error shows a message, and the partly filled list is refreshed.
                    parseXMLForBusList(result);
                    mAdapter.notifyDataSetChanged();
                } catch (XmlPullParserException ie)
                {
                    Toast.makeText(BusInfoListActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                    mAdapter.notifyDataSetChanged();
                } catch (IOException ie)
                {

                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                hideHud();
                Toast.makeText(BusInfoListActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Streams the XML with a pull parser and tracks the current element name, so each TEXT event
     * reaches the matching BusInfo setter. Each MobilportBliidListHaveDiscount element starts a
     * fresh BusInfo in the shared busInfo field, and its end tag appends that object only if the
     * sale flag allowed it. After the whole document, either the list or the empty-state layout is
     * shown.
     */
    private void parseXMLForBusList(String strInfo) throws XmlPullParserException, IOException
    {
        XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
        pullFactory.setNamespaceAware(true);

        XmlPullParser xmlPullParser = pullFactory.newPullParser();
        xmlPullParser.setInput(new StringReader(strInfo));
        int eventType = xmlPullParser.getEventType();

        Log.d("车次列表数据", strInfo);

        String strTagName;
        String strTagText;

        strTagName = "";
        // isShow is set by each BliidIsCanSellTicket text: "不可售" hides the record, and any other
        // value shows it.
        Boolean isShow = false;
        while (eventType != xmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:

                    break;

                case XmlPullParser.START_TAG:
                    // Remembered so the next TEXT event knows which field its text belongs to.
                    strTagName = xmlPullParser.getName();
                    if (strTagName.equals("MobilportBliidListHaveDiscount"))
                    {
                        // A new object per record is needed because the previous one is already
                        // held in mBusInfoList.
                        busInfo = new BusInfo();
                        busInfo.setToStation(mDesStation);
                    }
                    break;
                case XmlPullParser.TEXT:
                    // Whitespace between tags also arrives as TEXT, but then strTagName is either
                    // a container name or empty, so no setter matches.
                    strTagText = xmlPullParser.getText();
                    if (strTagName.equals("SendStationName"))
                    {
                        busInfo.setStartStationName(strTagText);
                    }
                    else if (strTagName.equals("PortName"))
                    {
                        busInfo.setEndStationName(strTagText);
                    }
                    else if (strTagName.equals("BusKindName"))
                    {
                        busInfo.setBusType(strTagText);
                    }
                    else if (strTagName.equals("BliidIsCanSellTicket"))
                    {
                        if (strTagText.equals("不可售"))
                        {
                            isShow = false;
                        }
                        else
                        {
                            isShow = true;
                        }
                    }
                    else if (strTagName.equals("Bliid"))
                    {
                        busInfo.setBusNo(strTagText);
                    }
                    else if (strTagName.equals("BliidSendTime"))
                    {
                        busInfo.setSendTime(strTagText);
                    }
                    else if (strTagName.equals("BliidCheckWindowID"))
                    {
                        busInfo.setCheckWindowID(strTagText);
                    }
                    else if (strTagName.equals("PortPrice"))
                    {
                        busInfo.setTicketPrice(strTagText);
                    }
                    else if (strTagName.equals("BliidCanSellNum"))
                    {
                        // The value must be a decimal integer; it later decides whether the row
                        // shows 有票 and whether a tap may start an order.
                        busInfo.setLeftTickets(Integer.parseInt(strTagText));
                    }
                    else if(strTagName.equals("BliidIsFlow"))
                    {
                        // Any value other than "0" marks a flow bus, whose time cell then shows
                        // 流水车 instead of a departure time.
                        busInfo.setFlow(!strTagText.equals("0"));
                    }
                    else if(strTagName.equals("BliidStartNum"))
                    {
                        busInfo.setStartSeatNo(strTagText);
                    }



                    break;
                case XmlPullParser.END_TAG:
                    // Reset so that text after a closing tag is not written into the field that
                    // just closed.
                    strTagName = "";

                    if (xmlPullParser.getName().equals("MobilportBliidListHaveDiscount"))
                    {
                        // Records marked not for sale are parsed but dropped here.
                        if(isShow)
                        {
                            mBusInfoList.add(busInfo);
                        }
                    }
                    break;
            }
            eventType = xmlPullParser.next();
        }

        // Runs only when parsing finishes without an exception; an empty result hides the list
        // layout and shows the empty-state child layout.
        if(mBusInfoList.size() == 0)
        {
            parentLayout.setVisibility(View.GONE);
            childLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            parentLayout.setVisibility(View.VISIBLE);
            childLayout.setVisibility(View.GONE);
        }


    }


    /**
     * Fetches the stops of one bus run, identified by its bus number, on the shown day; a parsed
     * reply opens the stop popup, while a parse error shows a toast and no popup.
     */
    private void getPassStations(String id)
    {
        // Cleared first so the popup lists only this run's stops.
        mPassStationList.clear();
        showHud();
        Retrofit retrofit = new HttpHelper.WebServiceBuilder().build().getRetrofit();
        WebService webService = retrofit.create(WebService.class);
        Call<String> call = webService.getPassStations(id, mOutingDate);



        call.enqueue(new Callback<String>()
        {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                hideHud();
                String result = response.body();
                if (result == null) {
                    Toast.makeText(BusInfoListActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                try
                {
                    // The popup opens only after parsing has returned, so it shows the complete
                    // new list.
                    parseXMLForPassStations(result);
                    getStationPoint();
                } catch (XmlPullParserException ie)
                {
                    Toast.makeText(BusInfoListActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                } catch (IOException ie)
                {

                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                hideHud();
                Toast.makeText(BusInfoListActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses the same pull-parser pattern as the bus list: each bliidPortDistance element becomes a
     * Station with SerialNo as its ID and PortName as its name, appended at its end tag.
     */
    private void parseXMLForPassStations(String strInfo) throws XmlPullParserException, IOException
    {

        Station station = null;

        XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
        pullFactory.setNamespaceAware(true);

        XmlPullParser xmlPullParser = pullFactory.newPullParser();
        xmlPullParser.setInput(new StringReader(strInfo));
        int eventType = xmlPullParser.getEventType();

        Log.d("途径站点列表数据", strInfo);

        String strTagName;
        String strTagText;

        strTagName = "";
        while (eventType != xmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:

                    break;

                case XmlPullParser.START_TAG:
                    strTagName = xmlPullParser.getName();
                    if (strTagName.equals("bliidPortDistance"))
                    {
                        station = new Station();

                    }
                    break;
                case XmlPullParser.TEXT:
                    strTagText = xmlPullParser.getText();

                    if (strTagName.equals("SerialNo"))
                    {
                        station.setStationID(strTagText);
                    }
                    else if (strTagName.equals("PortName"))
                    {
                        station.setStationName(strTagText);
                    }

                    break;
                case XmlPullParser.END_TAG:
                    strTagName = "";

                    // The END_TAG case resets strTagName to empty before this check, so whitespace
                    // after a closing tag is ignored.
                    if (xmlPullParser.getName().equals("bliidPortDistance"))
                    {
                        mPassStationList.add(station);
                    }
                    break;
            }
            eventType = xmlPullParser.next();
        }
    }


    /**
     * The check is plain string equality with today in yyyy-MM-dd form, so it only blocks stepping
     * back when the shown day is exactly today.
     */
    public void onPreBtnClick(View v)
    {
        //判断一下是否超过当前日期...
        Date today = new Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = dateFormat.format(today);
        if (mOutingDate.equals(currentDate))
        {
            Toast.makeText(BusInfoListActivity.this, "已经是今天了", Toast.LENGTH_SHORT).show();
        } else
        {
            // DateUtil computes the previous day from the same yyyy-MM-dd string, and the list is
            // then reloaded for it.
            mOutingDate = DateUtil.getSpecifiedDayBefore(mOutingDate);
            mDateTextView.setText(mOutingDate);
            getBusInfoList();
        }
    }

    /**
     * There is no upper bound: each press moves the day one later and reloads.
     */
    public void onNextBtnClick(View v)
    {
        mOutingDate = DateUtil.getSpecifiedDayAfter(mOutingDate);
        mDateTextView.setText(mOutingDate);
        getBusInfoList();
    }

    public void onClick(int position)
    {

        // Logged-out users are sent to login first, and the tapped bus is not kept for afterwards.
        if (GlobalVariable.getLoginStatus() == LoginStatus.STATUS_LOGOUT)
        {
            Intent intent = new Intent(BusInfoListActivity.this, LoginActivity.class);
            startActivity(intent);
        } else
        {
            // position indexes mBusInfoList, the same list the adapter binds, so the tapped row
            // and its data match.
            BusInfo busInfo = mBusInfoList.get(position);
            if (busInfo.getLeftTickets() > 0)
            {
                // Passes the BusInfo under "busInfo" and the day under "outtingDate"; the
                // receiving screen must read those exact keys.
                Intent intent = new Intent(BusInfoListActivity.this, ConfirmOrderActivity.class);
                intent.putExtra("busInfo", busInfo);
                intent.putExtra("outtingDate", mOutingDate);
                startActivity(intent);
            } else
            {
                Toast.makeText(BusInfoListActivity.this, "该车次没有票了", Toast.LENGTH_SHORT).show();
            }

        }
    }

    public void onClickInnerCtrl(int position)
    {
        // The arrow on a row asks for that run's stops, keyed by its bus number.
        BusInfo busInfo = mBusInfoList.get(position);
        getPassStations(busInfo.getBusNo());
    }

    /**
     * Coupon taps do nothing on this screen.
     */
    @Override
    public void onClickCoupon(int position)
    {

    }


    /***获取站点信息**/
    private void getStationPoint() {
        //设置contentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_station_point,null);

        // Builds a full-width popup of the stops in mPassStationList, centred on screen; tapping
        // outside it or on the cancel text closes it.
        TextView tv_adult = (TextView) contentView.findViewById(R.id.tv_adult);
        ListView list_station_point = (ListView) contentView.findViewById(R.id.list_station_point);
        final TextView btnCancel = (TextView) contentView.findViewById(R.id.btn_cancel);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is what lets outside touches dismiss a PopupWindow; a transparent
        // one keeps the look unchanged.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setOutsideTouchable(true);

        View view=LayoutInflater.from(this).inflate(R.layout.activity_add_new_passengers,null);
        //显示PopupWindow
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);



        //popupWindow背景变灰
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the whole activity window to half opacity while the popup is up; the dismiss
        // listener sets it back to 1, so the screen brightens however the popup is closed.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        list_station_point.setAdapter(spAdapter);
        // A new adapter is built each time the popup opens, over the list that
        // parseXMLForPassStations just filled.
        spAdapter = new StationPointAdapter(BusInfoListActivity.this,mPassStationList);

        list_station_point.setAdapter(spAdapter);
        //为btnCancel 设置监听事件
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v)
    {

    }


    /**
     * Binds the enclosing activity's mBusInfoList directly, so changes to that list show only
     * after notifyDataSetChanged. Taps are forwarded to the listener passed to
     * setmOnRecyclerViewItemClickListener, which must be set before any row is tapped.
     */
    public class CustomAdapter extends RecyclerView.Adapter<ItemViewHolder>
    {

        private OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener;


        public void setmOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener)
        {
            mOnRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bus_info_list_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position)
        {
            // Listeners are attached again on every bind and capture this bind's position, so a
            // recycled holder reports the row it was last bound to.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mOnRecyclerViewItemClickListener.onClick(position);
                }
            });

            holder.bindData(mBusInfoList.get(position));


            // The arrow gets its own listener, so tapping it asks for the stops instead of opening
            // an order.
            holder.iv_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnRecyclerViewItemClickListener.onClickInnerCtrl(position);
                }
            });
        }


        @Override
        public int getItemCount()
        {
            return mBusInfoList.size();
        }
    }


    /**
     * Holds one row's views, looked up once when the holder is created, and fills them from a
     * BusInfo in bindData.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder
    {
        private TextView mSendDateTextView;
        private TextView mBusTypeTextView;
        private TextView mStartStationTextView;
        private TextView mEndStationTextView;
        private TextView mBusNoTextView;
        private TextView mPriceTextView;
        private TextView mDescTextView;
        private ImageView iv_down;


        public ItemViewHolder(View itemView)
        {
            super(itemView);
            mSendDateTextView = (TextView) itemView.findViewById(R.id.textView_sendDate);
            mBusTypeTextView = (TextView)itemView.findViewById(R.id.textView_busType);
            mStartStationTextView = (TextView)itemView.findViewById(R.id.textView_fromStation);
            mEndStationTextView = (TextView)itemView.findViewById(R.id.textView_toStation);
            mBusNoTextView = (TextView)itemView.findViewById(R.id.textView_busNo);
            mPriceTextView = (TextView)itemView.findViewById(R.id.textView_price);
            mDescTextView = (TextView)itemView.findViewById(R.id.textView_desc);
            iv_down = (ImageView) itemView.findViewById(R.id.station_point);



        }

        public void bindData(BusInfo busInfo)
        {
            // Non-flow buses need a send time that contains a space: the text after the first
            // space is shown, so "X 08:30:00" displays "08:30:00".
            String strSendTime = busInfo.getSendTime();
            if (busInfo.getFlow())
            {
                mSendDateTextView.setText("流水车");
            } else
            {
                mSendDateTextView.setText(strSendTime.split(" ")[1]);
            }

            mBusTypeTextView.setText(busInfo.getBusType());
            mStartStationTextView.setText(busInfo.getStartStationName());
            mEndStationTextView.setText(busInfo.getEndStationName());
            mBusNoTextView.setText("车次" + busInfo.getBusNo());

            // The price text is parsed as a BigDecimal and printed back, so "12.50" shows as
            // "￥12.50" with its scale kept; text that is not a number throws
            // NumberFormatException.
            BigDecimal bigDecimal = new BigDecimal(busInfo.getTicketPrice());

            mPriceTextView.setText("￥" + bigDecimal.toString());
            // A count of zero or less shows 无票, matching the check in onClick that blocks
            // ordering.
            if (busInfo.getLeftTickets() > 0)
            {
                mDescTextView.setText("有票");
            } else
            {
                mDescTextView.setText("无票");
            }

        }
    }

    /**
     * Record being filled by parseXMLForBusList between its start and end tags; the list holds
     * these same instances, which is why each record gets a fresh BusInfo.
     */
    BusInfo busInfo = null;

}
