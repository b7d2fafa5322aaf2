/*
 * Supplies bus departure rows to a list view, one per BusInfo in the list given to the
 * constructor, which is held without copying. Each row's text views are looked up once when the
 * row is inflated and kept in a holder on the view's tag, so a recycled row is only refilled. A
 * flow bus shows a fixed label in place of a departure time; every row also shows the bus number,
 * start and end station names and ticket price.
 */
package com.cn.obbevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.obbevel.R;
import com.cn.obbevel.model.BusInfo;

import java.util.List;

public class MotorCoachNumberAdapter extends BaseAdapter {

    private Context ctx;
    private List<BusInfo> busInfoList;

    /**
     * The list is used as given and must not be null, since getCount reads its size.
     */
    public MotorCoachNumberAdapter(Context ctx, List<BusInfo> busInfoList) {
        this.ctx = ctx;
        this.busInfoList = busInfoList;
    }

    @Override
    public int getCount() {
        return busInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return busInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(ctx).inflate(R.layout.view_motorcoachnumber, null);
            holder.tv_bus_type_or_time = (TextView) view.findViewById(R.id.bus_type_or_time);
            holder.tv_bus_standards = (TextView) view.findViewById(R.id.standards);
            holder.tv_station_origin = (TextView) view.findViewById(R.id.station_origin);
            holder.tv_station_arrive = (TextView) view.findViewById(R.id.station_arrive);
            holder.tv_bus_motorCoachNumber = (TextView) view.findViewById(R.id.bus_motorCoachNumber);
            holder.tv_ticket_price = (TextView) view.findViewById(R.id.textView_price);
            holder.tv_ticket_has_or_no = (TextView) view.findViewById(R.id.ticket_has_or_no);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        BusInfo motorCoachNumber = busInfoList.get(i);

        // getFlow gives a Boolean, which the if below unboxes, so a null value throws
        // NullPointerException.
        Boolean isFlow = motorCoachNumber.getFlow();

        // A flow bus shows the fixed label; any other bus shows its getSendTime text in the same
        // view.
        if (isFlow) {
            holder.tv_bus_type_or_time.setText("流水车");

        } else {
            holder.tv_bus_type_or_time.setText(motorCoachNumber.getSendTime());
        }

        holder.tv_bus_motorCoachNumber.setText(motorCoachNumber.getBusNo());
        holder.tv_station_origin.setText(motorCoachNumber.getStartStationName());
        holder.tv_station_arrive.setText(motorCoachNumber.getEndStationName());
        holder.tv_ticket_price.setText(motorCoachNumber.getTicketPrice());

        return view;
    }

    class ViewHolder {
        TextView tv_bus_type_or_time;
        TextView tv_bus_standards;
        TextView tv_station_origin;
        TextView tv_station_arrive;
        TextView tv_bus_motorCoachNumber;
        TextView tv_ticket_price;
        TextView tv_ticket_has_or_no;
    }
}
