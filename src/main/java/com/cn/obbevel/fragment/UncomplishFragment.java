/*
 * Shows the signed-in user's unfinished orders, optionally filtered by a travel date. getOrderList
 * is the only loading path. It runs when the view is created, on every resume, after the calendar
 * screen returns a date, and when the date is cleared. Each run empties the list before asking the
 * server again. The date field opens the calendar with request code 1, and onActivityResult stores
 * the chosen date in mOutingDate for the next request. When a load ends, either the list or the
 * empty-state layout is visible, and tapping a row opens that order's detail screen.
 */
package com.cn.obbevel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.cn.obbevel.R;
import com.cn.obbevel.adapter.ComplishAdapter;
import com.cn.obbevel.annotation.OrderStatus;
import com.cn.obbevel.base.BaseFragment;
import com.cn.obbevel.calendar.CalendarActivity;
import com.cn.obbevel.callback.OnCustomViewClickListener;
import com.cn.obbevel.global.GlobalVariable;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.HttpService;
import com.cn.obbevel.model.ListResult;
import com.cn.obbevel.model.OrderInfo;
import com.cn.obbevel.order.OrderDetailActivity;
import com.cn.obbevel.view.ClearEditText;
import com.cn.obbevel.view.UncomplishListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UncomplishFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,
    OnCustomViewClickListener{
    private ClearEditText mDateEditText;
    private ScrollView mScrollView;
    /**
     * Date filter sent with each request. It is null until a date is chosen, holds the returned
     * string after the calendar closes with OK, and becomes an empty string once the field's clear
     * control is used.
     */
    private String mOutingDate;
    private RelativeLayout mRelativeLayout;
    private UncomplishListView listView;
    private ComplishAdapter adapter;
    private int order_state = 0;
    /**
     * Only page 1 with up to 100 rows is ever requested, so orders past the hundredth are not
     * loaded.
     */
    private int page = 1;
    private int rows = 100;
    private String order_date;
    private String id;
    private String time;
    /**
     * Replaced by a new list on each successful response; the row-click handler reads this field,
     * so its positions match the adapter built from the same list.
     */
    private ArrayList<OrderInfo> mOrderInfoList = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_uncomplish,null);
        mScrollView = (ScrollView) view.findViewById(R.id.main_layout);
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.child_layout);
        mDateEditText = (ClearEditText) view.findViewById(R.id.select_time);
        mDateEditText.requestFocus();
        // With no input type the keyboard does not open, and a tap reaches onClick, which launches
        // the calendar instead.
        mDateEditText.setInputType(InputType.TYPE_NULL);
        mDateEditText.setOnClickListener(this);
        mDateEditText.setOnCustomViewClickListener(this);
        listView = (UncomplishListView) view.findViewById(R.id.uncomplish);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(),OrderDetailActivity.class);
                // The detail screen receives the tapped order's number, its send date and the
                // unfinished status.
                intent.putExtra("orderNo",mOrderInfoList.get(position).getOrderNo());
                intent.putExtra("sendDate",mOrderInfoList.get(position).getSendDate());
                intent.putExtra("orderStatus",OrderStatus.ORDER_UNFINISH);
                startActivity(intent);
            }
        });
        getOrderList();
        return view;
    }

    private void getOrderList(){
        // Clearing and notifying first removes the old rows while the new request is pending, so a
        // changed filter never shows stale results.
        mOrderInfoList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        showHud();
        // A new Retrofit client and service proxy are built on every call. The query combines the
        // date filter, current user ID, page, row count and unfinished status.
        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();
        HttpService request = retrofit.create(HttpService.class);
        Call<ListResult<OrderInfo>> call = request.getOrderList(mOutingDate,GlobalVariable.getUserID(),page,rows,OrderStatus.ORDER_UNFINISH);
        call.enqueue(new Callback<ListResult<OrderInfo>>() {
            @Override
            public void onResponse(Call<ListResult<OrderInfo>> call, Response<ListResult<OrderInfo>> response) {
                hideHud();
                // the user has left the screen
                if (getActivity() == null) {
                    return;
                }
                ListResult<OrderInfo> result = response.body();
                // A null body, as for non-2xx replies, or a body without data shows a toast with
                // the HTTP status code and leaves the list empty.
                if (result == null || result.getBody() == null) {
                    Toast.makeText(getActivity(), "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The data is written back to JSON and read again through a TypeToken, because a
                // plain List class carries no element type and Gson would not build OrderInfo
                // objects.
                Gson gson = new Gson();
                String strBody = gson.toJson(result.getBody().getData());//先将GSON对象化为字符串
                Type listType = new TypeToken<List<OrderInfo>>(){}.getType();//TypeToken
                mOrderInfoList = gson.fromJson(strBody, listType);//由字符串换成目标类型

                for (int i = 0; i < mOrderInfoList.size(); i++) {
                    mOrderInfoList.get(i).getOrderNo();
                    mOrderInfoList.get(i).getOrderDate();
                    mOrderInfoList.get(i).getLatestPayDate();
                    mOrderInfoList.get(i).getOrderID();
                    mOrderInfoList.get(i).getToStationName();
                    mOrderInfoList.get(i).getBusNo();
                }
                // A fresh adapter is attached per response because mOrderInfoList now points to a
                // different list.
                adapter = new ComplishAdapter(getActivity(),mOrderInfoList);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // An empty result hides the scrolling list and shows the empty-state layout; any
                // rows reverse this.
                if (mOrderInfoList.size() == 0){
                    mScrollView.setVisibility(View.GONE);
                    mRelativeLayout.setVisibility(View.VISIBLE);
                }else {
                    mScrollView.setVisibility(View.VISIBLE);
                    mRelativeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ListResult<OrderInfo>> call, Throwable t) {
                hideHud();
                // The throwable's message is shown only while the fragment is still attached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(),t.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.select_time:
            {
                Date date = new Date();
                // Today's date, formatted as zero-padded year-month-day, is the calendar's
                // starting value.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Intent intent = new Intent(getActivity(), CalendarActivity.class);
                intent.putExtra("outingDate", dateFormat.format(date));
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent, 1);
                break;
            }
        }
    }

    @Override
    public void onClick() {//取消了选择时间
        mOutingDate = "";
        getOrderList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled calendar is ignored, so the filter and the list stay as they were.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            mOutingDate = data.getStringExtra("outingDate");
            mDateEditText.setText(mOutingDate);
            getOrderList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to this screen, in addition to the load started in onCreateView.
        getOrderList();
    }

}
