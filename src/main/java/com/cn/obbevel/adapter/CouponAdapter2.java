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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.obbevel.R;
import com.cn.obbevel.model.Coupons;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * List adapter for coupon history; each row shows the discount, the expiry date and one of two
 * status panels.
 */
public class CouponAdapter2 extends BaseAdapter {

    private Context mContext;
    private List<Coupons>mCouponsList;

    private BigDecimal mBigDecimal;

    LayoutInflater mLayoutInflater;

    public void setCouponsList(List<Coupons> couponsList) {

    }

    /**
     * A null list becomes an empty list so getCount returns 0 instead of throwing.
     */
    public CouponAdapter2(Context context, List<Coupons> couponsList) {
        this.mContext = context;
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

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.view_coupons, null);

            // Views are looked up only once per inflated row and are then reused through the
            // holder.
            holder.mTicketCouponTextView2 = (TextView) view.findViewById(R.id.history_coupon_discount);
            holder.mRangeOfApplicationIllustrateTextView2 = (TextView) view.findViewById(R.id.history_range_of_application_illustrate);
            holder.mPeriodOfValidityTextView2 = (TextView) view.findViewById(R.id.history_period_of_validity_illustrate);
            holder.mLoseEfficacyRelativeLayout = (RelativeLayout) view.findViewById(R.id.info_of_coupons);
            holder.mUsedRelativeLayout = (RelativeLayout) view.findViewById(R.id.info_of_coupons2);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        /*判断优惠券是否过期 或者使用*/
        Coupons coupons = mCouponsList.get(i);
        // Unlike CouponAdapter, the raw getCoupon text is shown here without scaling.
        holder.mTicketCouponTextView2.setText(coupons.getCoupon());

         /*获取当前时间*/
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date();
        // Formatting and reparsing the date drops the time of day, so the comparison below is made
        // between whole days.
        String currentDate = formatter.format(curDate); //获取当前时间

        /*获取有限期*/
        String strPeriodOfValidity = coupons.getEffectiveTime();

         /*        获取发放时间表*/
        String strTime = coupons.getStartDate();

        Date issueDate = null;
        Date currentTime = null;

        //优惠券有效期
        int validDays = Integer.parseInt(strPeriodOfValidity);
        try {
            issueDate = formatter.parse(strTime);//获得优惠券发放时间
            currentTime = formatter.parse(currentDate);//获取当前时间
        } catch (ParseException e) {
            e.printStackTrace();
            // an unreadable issue date gives no expiry date and no status to show
            holder.mPeriodOfValidityTextView2.setText("");
            holder.mLoseEfficacyRelativeLayout.setVisibility(View.GONE);
            holder.mUsedRelativeLayout.setVisibility(View.GONE);
            return view;
        }

        // Expiry is the issue date plus the given days; the 24L keeps the multiplication in long.
        Date expiryDate = new Date(issueDate.getTime() + validDays * 24L * 60 * 60 * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String strExpiryDate = simpleDateFormat.format(expiryDate);
        Log.d("时间", strExpiryDate);
        //将最后的时间设置到 有效期中
        holder.mPeriodOfValidityTextView2.setText(strExpiryDate);
        // Exactly one panel is visible for each row with a readable date, and both are set each
        // time because recycled rows keep the previous visibility. A coupon is expired from its
        // expiry day on; one still within its days is in this list because it was used.
        if (expiryDate.getTime() <= currentTime.getTime()) {
            holder.mLoseEfficacyRelativeLayout.setVisibility(View.VISIBLE);
            holder.mUsedRelativeLayout.setVisibility(View.GONE);
        } else {
            holder.mUsedRelativeLayout.setVisibility(View.VISIBLE);
            holder.mLoseEfficacyRelativeLayout.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder {
        TextView mTicketCouponTextView2;
        TextView mRangeOfApplicationIllustrateTextView2;
        TextView mPeriodOfValidityTextView2;
        RelativeLayout mLoseEfficacyRelativeLayout;
        RelativeLayout mUsedRelativeLayout;
    }
}
