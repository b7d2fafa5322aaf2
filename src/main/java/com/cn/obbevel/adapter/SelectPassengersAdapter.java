/*
 * Supplies selectable passenger rows to a list view, one per Contacter: name, card number,
 * passenger type desc, a choose box and an insurance box. The two boxes write straight back into
 * the row's Contacter through listeners attached once in each ViewHolder, and getView points the
 * holder at the current Contacter before setting the boxes, so the state follows the data and not
 * the recycled view. Taps on the insurance text and on the type label go to the two listeners set
 * through their setters, which must be set before those taps. The static isSelected map is filled
 * in the constructor, one false entry per position.
 */
package com.cn.obbevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cn.obbevel.R;
import com.cn.obbevel.callback.OnCustomViewClickListener;
import com.cn.obbevel.callback.OnSelectPassengerTypeListener;
import com.cn.obbevel.enumxx.PassengerType;
import com.cn.obbevel.model.Contacter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPassengersAdapter extends BaseAdapter {
    private Context ctx;
    /**
     * Static, so it is shared by every instance and replaced each time an adapter is built; its
     * keys are the positions 0 to size-1 of the list at that time.
     */
    public static Map<Integer, Boolean> isSelected;


    private List<Contacter> mDataSourceList;


    public OnCustomViewClickListener getOnCustomViewClickListener() {
        return mOnCustomViewClickListener;
    }

    public void setOnCustomViewClickListener(OnCustomViewClickListener onCustomViewClickListener) {
        mOnCustomViewClickListener = onCustomViewClickListener;
    }

    private OnCustomViewClickListener mOnCustomViewClickListener;

    public SelectPassengersAdapter(Context context, List<Contacter> list) {
        ctx = context;
        mDataSourceList = list;
        init();
    }
    /**
     * Runs only from the constructor, so setDataSourceList neither adds nor removes entries; an
     * empty list leaves the map empty.
     */
    private void init() {
        isSelected = new HashMap<Integer, Boolean>();
        // 初始化数据 全部初始化为false
        for (int i = 0; i < mDataSourceList.size(); i++) {
            isSelected.put(i, false);
        }
    }

    public OnSelectPassengerTypeListener getOnSelectPassengerTypeListener() {
        return mOnSelectPassengerTypeListener;
    }

    public void setOnSelectPassengerTypeListener(OnSelectPassengerTypeListener onSelectPassengerTypeListener) {
        mOnSelectPassengerTypeListener = onSelectPassengerTypeListener;
    }

    private OnSelectPassengerTypeListener mOnSelectPassengerTypeListener;

    public List<Contacter> getDataSourceList() {
        return mDataSourceList;
    }

    /**
     * The list is held, not copied, and rows read it on their next getView.
     */
    public void setDataSourceList(List<Contacter> dataSourceList) {
        mDataSourceList = dataSourceList;
    }

    @Override
    public int getCount() {
        return mDataSourceList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataSourceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(ctx).inflate(R.layout.view_select_passengers, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Contacter contacter = mDataSourceList.get(position);
        // This has to happen before the setChecked calls below: setting a box fires the holder's
        // listener, which writes to mContacter, so the value it writes lands on this row's
        // Contacter and matches what that Contacter already holds.
        holder.mContacter = contacter;
        holder.mNameTextView.setText(contacter.getName());
        holder.mCardNoTextView.setText(contacter.getCardNo());
        PassengerType passengerType = PassengerType.getPassengerType(contacter.getType());
        holder.mTypeTextView.setText(passengerType.desc);
        // A null choose or pay-insurance value shows as an unchecked box.
        holder.mCheckbox.setChecked(contacter.getChoose() == null ? false : contacter.getChoose());
        holder.mInsuranceCheckbox.setChecked(contacter.getPayInsurance() == null ? false : contacter.getPayInsurance());
        holder.mInsuranceDescTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnCustomViewClickListener.onClick();
            }
        });
        // mPassengerType and mTypeTextView are found by the same id, so the type label itself is
        // the tap target for onClickType(position).
        holder.mPassengerType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnSelectPassengerTypeListener.onClickType(position);
            }
        });

        return view;
    }

    public class ViewHolder {
        public TextView mNameTextView;
        public TextView mCardNoTextView;
        public TextView mTypeTextView;
        public TextView mPassengerType;
        public TextView mInsuranceDescTextView;
        public CheckBox mCheckbox;
        public CheckBox mInsuranceCheckbox;
        public Contacter mContacter;

        /**
         * The box listeners are attached once here and read mContacter only when they fire, so
         * they reach the right Contacter after getView reassigns it for a recycled row.
         */
        public ViewHolder(View view) {
            mNameTextView = (TextView) view.findViewById(R.id.name_of_passenger);
            mCardNoTextView = (TextView) view.findViewById(R.id.number_of_idcard);
            mTypeTextView = (TextView) view.findViewById(R.id.type_of_passenger);
            mCheckbox = (CheckBox) view.findViewById(R.id.cb_st);
            mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    mContacter.setChoose(b);
                }
            });
            mInsuranceCheckbox = (CheckBox) view.findViewById(R.id.cbox_insurance);
            mInsuranceCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    mContacter.setPayInsurance(b);
                }
            });
            mInsuranceDescTextView = (TextView) view.findViewById(R.id.textView_insuranceDesc);
            mPassengerType = (TextView) view.findViewById(R.id.type_of_passenger);
        }

    }


}
