/*
 * Supplies station rows to a popup list view, each showing the station's id and name from the list
 * given to the constructor, which is held without copying.
 */
package com.cn.obbevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.obbevel.R;
import com.cn.obbevel.model.Station;

import java.util.List;

public class StationPointAdapter extends BaseAdapter {
    private Context ctx;
    private List<Station>mStationPoint;


    /**
     * The list must be non-null, since getCount reads its size.
     */
    public StationPointAdapter(Context context, List<Station>mStationPoint){
        ctx = context;
        this.mStationPoint = mStationPoint;
    }
    @Override
    public int getCount() {
        return mStationPoint.size();
    }

    @Override
    public Object getItem(int i) {
        return mStationPoint.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * A row view is inflated and its two text views are looked up only when no recycled view is
     * passed in; otherwise they come from the holder on the view's tag, and only their text is
     * refilled.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if(view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(ctx).inflate(R.layout.view_pop_station_name,null);
            holder.tv_stationNumber = (TextView) view.findViewById(R.id.serial_numbers);
            holder.tv_stationPointName = (TextView) view.findViewById(R.id.station_names);

            view.setTag(holder);
        } else{
            holder = (ViewHolder) view.getTag();
        }
        Station station = mStationPoint.get(i);
        holder.tv_stationNumber.setText(station.getStationID());
        holder.tv_stationPointName.setText(station.getStationName());

        return view;
    }

    class ViewHolder{

        TextView tv_stationNumber;
        TextView tv_stationPointName;
    }
}
