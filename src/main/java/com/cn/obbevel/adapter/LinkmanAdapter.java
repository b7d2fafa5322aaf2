/*
 * Shows Contacter records as item_linkman rows with the name, card number and passenger type text.
 * The numeric type goes through PassengerType.getPassengerType to get its display text. The list
 * is held by reference, so the owner must call notifyDataSetChanged after changing it.
 */
package com.cn.obbevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.obbevel.R;
import com.cn.obbevel.enumxx.PassengerType;
import com.cn.obbevel.model.Contacter;

import java.util.List;

/**
 * Saved contacts: name, card number and passenger type of each.
 */
public class LinkmanAdapter extends BaseAdapter {
    private Context mContext;
    private List<Contacter> mContacterList;

    public LinkmanAdapter(Context context, List<Contacter> list) {
        mContext = context;
        mContacterList = list;
    }

    @Override
    public int getCount() {
        return mContacterList.size();
    }

    @Override
    public Object getItem(int position) {
        return mContacterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused; all three texts are rewritten each time, so no earlier contact
        // shows through.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_linkman, parent, false);
        }
        // The desc of whatever getPassengerType returns is read without a null check, so each
        // contact's type must map to an entry there.
        Contacter contacter = mContacterList.get(position);
        ((TextView) view.findViewById(R.id.linkman_name)).setText(contacter.getName());
        ((TextView) view.findViewById(R.id.linkman_card_no)).setText(contacter.getCardNo());
        ((TextView) view.findViewById(R.id.linkman_type)).setText(PassengerType.getPassengerType(contacter.getType()).desc);
        return view;
    }
}
