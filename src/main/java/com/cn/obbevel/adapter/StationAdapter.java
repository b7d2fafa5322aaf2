/*
 * Lists station names and shows a letter header on the first row of each group of stations whose
 * code starts with the same letter, ignoring case. getView asks getSectionForPosition for a row's
 * letter and getPositionForSection for the first row with that letter, and shows the header only
 * when the two positions match. The list must therefore be sorted by code for each letter to form
 * one group. updateListView swaps in a new list and redraws.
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

/**
 * Station list with a letter header above the first station of each initial of the station code.
 */
public class StationAdapter extends BaseAdapter {
    private Context mContext;
    private List<Station> mStationList;

    public StationAdapter(Context context, List<Station> list) {
        mContext = context;
        mStationList = list;
    }

    public void updateListView(List<Station> list) {
        mStationList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mStationList.size();
    }

    @Override
    public Object getItem(int position) {
        return mStationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_station, parent, false);
        }
        TextView letterTextView = (TextView) view.findViewById(R.id.catalog);
        TextView nameTextView = (TextView) view.findViewById(R.id.station_name);
        Station station = mStationList.get(position);
        int section = getSectionForPosition(position);
        // Example: with codes "AB", "AC", "BJ", position 1 has section 'A', which first occurs at
        // 0, so its header is hidden. Position 2 has 'B', which first occurs at 2, so "B" shows.
        if (position == getPositionForSection(section)) {
            letterTextView.setVisibility(View.VISIBLE);
            letterTextView.setText(String.valueOf((char) section));
        } else {
            letterTextView.setVisibility(View.GONE);
        }
        nameTextView.setText(station.getStationName());
        return view;
    }

    private int getSectionForPosition(int position) {
        // The section is the upper-cased first character of the code as an int. An empty or null
        // code throws here.
        return Character.toUpperCase(mStationList.get(position).getStationCode().charAt(0));
    }

    /**
     * First position whose station code starts with the given upper-case letter, or -1.
     */
    public int getPositionForSection(int section) {
        // A linear scan from the top, so each getView call can cost one pass over the list.
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }
}
