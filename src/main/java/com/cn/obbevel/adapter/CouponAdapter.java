/*
 * Supplies coupon rows to a list view: each row shows the coupon's discount in tenths followed by
 * 折, a check box tied to the coupon's selected flag, and an expiry date worked out from its start
 * date plus its number of valid days. The adapter keeps the caller's list itself, so selected
 * flags written by a box toggle are seen through that same list. Each toggle also calls the
 * listener given to setOnCouponListener with the row position, so that listener has to be set
 * before any row's box can be changed.
 */
package com.cn.obbevel.adapter;

import android.content.Context;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.obbevel.R;
import com.cn.obbevel.callback.OnCouponListener;
import com.cn.obbevel.model.Coupons;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private OnCouponListener mOnCouponListener;
    private List<Coupons>mCouponsList;
    private Context context;
    private String strCouponId;
    private String couponId;


    private BigDecimal mBigDecimal;
    private int coupon;
    private BigDecimal mCoupon;


    LayoutInflater mLayoutInflater;

    List<Boolean> mChecked;

    /**
     * Later getCount and getView calls read the new list; the caller's list is held, not copied.
     */
    public void setCouponsList(List<Coupons> couponsList) {
        mCouponsList = couponsList;
    }

    /**
     * A null list becomes an empty one, so getCount gives 0 and no row is drawn.
     */
    public CouponAdapter(Context context, List<Coupons> couponsList,String couponId) {
        this.context = context;
        if (couponsList != null) {
            mCouponsList = couponsList;
        } else {
            mCouponsList = new ArrayList<>();
        }
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mCouponsList.size();
    }

    @Override
    public Object getItem(int i) {
        return mCouponsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Requires API 24 because the android.icu date formatter used for the expiry date exists only
     * from that level. A new row is inflated only when the list view passes no view to recycle;
     * the holder travels on the view's tag.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.view_coupons2, null);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // The views are looked up on every call, whether the row is new or recycled, so the holder
        // fields always refer to this row's views.
        holder.mTicketCouponTextView = (TextView) view.findViewById(R.id.discount_detail);
        holder.mRangeOfApplicationIllustrateTextView = (TextView) view.findViewById(R.id.range_of_application_illustrate);
        holder.mPeriodOfValidityTextView = (TextView) view.findViewById(R.id.period_of_validity_illustrate);
        holder.mCheckBox = (CheckBox) view.findViewById(R.id.coupon_select);
        // A recycled row's box shows this coupon's own choice, set while no listener is attached;
        // then a new listener is attached so the captured pos always matches the row shown.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        holder.mCheckBox.setChecked(mCouponsList.get(pos).isSelected());
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mCouponsList.get(pos).setSelected(b);
                mOnCouponListener.onClick(pos);
            }
        });
        holder.mCouponLinearLayout = (LinearLayout) view.findViewById(R.id.couponLayout);


        Coupons coupons = mCouponsList.get(pos);
        String discount = coupons.getCoupon();
        // new BigDecimal throws NumberFormatException if the coupon text is not a decimal number.
        mCoupon = new BigDecimal(discount);
        // getCoupon is a decimal fraction shown in tenths, e.g. "0.85" times 10 gives 8.5 and is
        // shown as "8.5折"; setScale(1) throws if the product needs more than one decimal place,
        // e.g. "0.855".
        String strCoupon = mCoupon.multiply(new BigDecimal(10)).setScale(1).toString();
        holder.mTicketCouponTextView.setText(strCoupon + "折");

        /*获取当前时间*/
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate= new Date();
        // Formatting today and parsing it back below gives today's date with the time of day
        // dropped.
        String   currentDate = formatter.format(curDate); //获取当前时间
        Log.d("当前时间", currentDate);

        /*获取有限期*/
        String strPeriodOfValidity = coupons.getEffectiveTime();

         /*        获取发放时间表*/
        String strTime = coupons.getStartDate();

        Date issueDate = null;
        Date curentTime = null;

        //优惠券有效期
        int validDays = Integer.parseInt(strPeriodOfValidity);

        try {
            issueDate = formatter.parse(strTime);//获得优惠券发放时间
            curentTime = formatter.parse(currentDate);//获取当前时间
        } catch (ParseException e) {
            e.printStackTrace();
            // an unreadable issue date gives no expiry date to show
            holder.mPeriodOfValidityTextView.setText("");
            return view;
        }
        // Expiry is the issue date plus the given days, e.g. issued 2000-01-01 with 30 days gives
        // 2000-01-31; the 24L keeps the product in long arithmetic.
        Date expiryDate = new Date(issueDate.getTime() + validDays * 24L * 60 * 60 * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String strExpiryDate = simpleDateFormat.format(expiryDate);

        //将最后的时间设置到 有效期中
        holder.mPeriodOfValidityTextView.setText(strExpiryDate);

        if (issueDate.getTime() > curentTime.getTime()) {
        } else {

        }

        return view;
    }

    /**
     * onCheckedChanged calls this listener on every toggle, so it has to be set before the user
     * can tap a box.
     */
    public void setOnCouponListener(OnCouponListener onCouponListener) {
        mOnCouponListener = onCouponListener;
    }

    /**
     * Holds one row's views; getView refills these fields on each call.
     */
    class ViewHolder {
        LinearLayout mCouponLinearLayout;
        TextView mTicketCouponTextView;
        TextView mRangeOfApplicationIllustrateTextView;
        TextView mPeriodOfValidityTextView;
        CheckBox mCheckBox;
    }
}
