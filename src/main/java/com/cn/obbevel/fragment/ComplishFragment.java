/*
 * Shows the current user's finished orders, optionally filtered by an outing date. Tapping the
 * date field opens CalendarActivity. A picked date comes back through onActivityResult, and the
 * field's clear icon resets the filter through the no-argument onClick. Each path ends in
 * getOrderList, which empties the list, queries the server for finished orders, then swaps in a
 * new list and adapter. It also switches between the scroll view and the empty-state layout.
 * Tapping a row opens OrderDetailActivity with that order's number, send date and finished status.
 */
package com.cn.obbevel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.Log;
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
import com.cn.obbevel.view.ComplishListView;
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

/**
 * 已完成
 */
public class ComplishFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, OnCustomViewClickListener {

    private ComplishListView mComplishListView;
    private int page = 1;
    private int rows = 100;
    /**
     * Replaced by a new list on each successful response. The item-click handler reads this field
     * at click time, so positions match the adapter built over that same list.
     */
    private List<OrderInfo> mOrderInfoList = new ArrayList<>();
    private ComplishAdapter mComplishAdapter;
    private ClearEditText mDateEditText;
    /**
     * Date filter sent with the query. It is null until a date is picked and set to an empty
     * string when the clear icon is tapped.
     */
    private String mOutingDate;
    private RelativeLayout mRelativeLayout;
    private ScrollView mScrollView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complish, null);
        mScrollView = (ScrollView) view.findViewById(R.id.main_layout);
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.child_layout);
        mDateEditText = (ClearEditText) view.findViewById(R.id.select_time);
        mDateEditText.requestFocus();
        // With no input type the soft keyboard doesn't open, so the field only acts as a button
        // that opens the calendar.
        mDateEditText.setInputType(InputType.TYPE_NULL);
        mDateEditText.setOnClickListener(this);
        // The clear icon calls the no-argument onClick below.
        mDateEditText.setOnCustomViewClickListener(this);
        mComplishListView = (ComplishListView) view.findViewById(R.id.complish_order_list);
        mComplishListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // The position indexes mOrderInfoList directly. This relies on the adapter having
                // been built over that list in onResponse.
                intent.putExtra("orderNo", mOrderInfoList.get(position).getOrderNo());
                intent.putExtra("sendDate", mOrderInfoList.get(position).getSendDate());
                intent.putExtra("orderStatus", OrderStatus.ORDER_FINISH);
                startActivity(intent);
            }
        });
        // The first load on each view creation runs with whatever mOutingDate holds, which is null
        // on a fresh fragment.
        getOrderList();
        return view;
    }

    /**
     * 获取订单列表
     */
    private void getOrderList() {
        // Cleared before the request, and the adapter built over this list told so, so the list
        // shows no rows until the response arrives.
        mOrderInfoList.clear();
        if (mComplishAdapter != null) {
            mComplishAdapter.notifyDataSetChanged();
        }
        showHud();
        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();
        HttpService httpService = retrofit.create(HttpService.class);
        // Always asks for page 1 with up to 100 rows, so no more than 100 orders are shown.
        Call<ListResult<OrderInfo>> call = httpService.getOrderList(mOutingDate, GlobalVariable.getUserID(),
                page, rows, OrderStatus.ORDER_FINISH);
        call.enqueue(new Callback<ListResult<OrderInfo>>() {
            @Override
            public void onResponse(Call<ListResult<OrderInfo>> call, Response<ListResult<OrderInfo>> response) {
                // Called before the early returns so every response path pairs with the showHud in
                // getOrderList.
                hideHud();
                // the user has left the screen
                if (getActivity() == null) {
                    return;
                }
                ListResult<OrderInfo> result = response.body();
                // response.body() is null on HTTP errors
                if (result == null) {
                    Toast.makeText(getActivity(), "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.getHead().getSuccess()) {
                    // The body's data is serialized back to JSON and parsed with a TypeToken, so
                    // the field holds a typed List<OrderInfo>.
                    Gson gson = new Gson();
                    String strBody = gson.toJson(result.getBody().getData());
                    Log.d("我的订单", strBody);
                    Type type = new TypeToken<List<OrderInfo>>() {
                    }.getType();
                    mOrderInfoList = gson.fromJson(strBody, type);
                    // A new adapter over the freshly parsed list keeps the list view and
                    // mOrderInfoList pointing at the same data for item clicks.
                    mComplishAdapter = new ComplishAdapter(getActivity(), mOrderInfoList);
                    mComplishListView.setAdapter(mComplishAdapter);
                    mComplishAdapter.notifyDataSetChanged();
                    // An empty result swaps the scroll view for the empty-state layout; any rows
                    // swap them back.
                    if (mOrderInfoList.size() == 0) {
                        mScrollView.setVisibility(View.GONE);
                        mRelativeLayout.setVisibility(View.VISIBLE);
                    } else {
                        mScrollView.setVisibility(View.VISIBLE);
                        mRelativeLayout.setVisibility(View.GONE);
                    }
                } else {
                    // A failure reported by the server shows its message, and the list stays as
                    // cleared before the request.
                    Toast.makeText(getActivity(), result.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ListResult<OrderInfo>> call, Throwable t) {
                hideHud();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only the date field is handled; other ids are ignored.
        switch (v.getId()) {
            case R.id.select_time: {
                // The calendar is always opened at today's date, not at the current filter.
                // Request code 1 is the one onActivityResult checks for.
                Date date = new Date();
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                Intent intent = new Intent(getActivity(), CalendarActivity.class);
                intent.putExtra("outingDate", df.format(date));
                startActivityForResult(intent, 1);
                break;
            }
        }
    }

    @Override
    public void onClick() {
        mOutingDate = "";
        getOrderList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unrelated result leaves the filter and the list as they were.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                mOutingDate = data.getStringExtra("outingDate");
                mDateEditText.setText(mOutingDate);

                getOrderList();
            }
        }
    }
}
