/*
 * Binds a list of OrderInfo records to list rows, one item_complish layout per row, and fills six
 * text views with a fixed Chinese label followed by the record's value. The adapter keeps the
 * caller's list object itself, not a copy, so changes to that list appear only after the owner
 * calls notifyDataSetChanged.
 */
package com.cn.obbevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.obbevel.R;
import com.cn.obbevel.model.OrderInfo;

import java.util.List;

/**
 * Order rows: number, order date, destination, bus, departure and ticket count.
 */
public class ComplishAdapter extends BaseAdapter {
    private Context mContext;
    private List<OrderInfo> mOrderInfoList;

    public ComplishAdapter(Context context, List<OrderInfo> list) {
        mContext = context;
        mOrderInfoList = list;
    }

    @Override
    public int getCount() {
        return mOrderInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrderInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever the list changes order or size.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is; all six texts are overwritten below, so nothing from
        // the order shown there earlier remains.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_complish, parent, false);
        }
        OrderInfo orderInfo = mOrderInfoList.get(position);
        ((TextView) view.findViewById(R.id.order_no)).setText("订票编号：" + orderInfo.getOrderNo());
        ((TextView) view.findViewById(R.id.order_date)).setText("订票时间：" + orderInfo.getOrderDate());
        ((TextView) view.findViewById(R.id.to_station)).setText("目的站：" + orderInfo.getToStationName());
        ((TextView) view.findViewById(R.id.bus_no)).setText("班次：" + orderInfo.getBusNo());
        ((TextView) view.findViewById(R.id.send_date)).setText("发车时间：" + orderInfo.getSendDate());
        ((TextView) view.findViewById(R.id.tickets)).setText("张数：" + orderInfo.getTickets());
        return view;
    }
}
