/*
 * Supplies the confirm-order passenger rows to a list view, one per Contacter in the list given to
 * the constructor. Each row shows the passenger's name with the type's desc in brackets, the card
 * number, a delete image and a coupon label. Taps on the image and on the label are passed, with
 * the row position, to the listener given to setOnRecyclerViewItemClickListener, which must be set
 * before a row can be tapped. The coupon label is shown only for adult passengers and reads either
 * the plain word 优惠券 or the chosen discount in tenths.
 */
package com.cn.obbevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.obbevel.R;
import com.cn.obbevel.callback.OnCouponListener;
import com.cn.obbevel.callback.OnRecyclerViewItemClickListener;
import com.cn.obbevel.enumxx.PassengerType;
import com.cn.obbevel.model.Contacter;

import java.math.BigDecimal;
import java.util.List;

public class PassengersOfConfirmOrderAdapter extends BaseAdapter {
    private OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener;
    private OnCouponListener mOnCouponListener;
    private Context ctx;
    private List<Contacter> mContacterList;


    private BigDecimal mCoupon;

    public PassengersOfConfirmOrderAdapter(Context context, List<Contacter> contacterList) {
        ctx = context;
        mContacterList = contacterList;
    }

    @Override
    public int getCount() {
        return mContacterList.size();
    }

    @Override
    public Object getItem(int i) {
        return mContacterList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(ctx).inflate(R.layout.view_payment_order, null);
            viewHolder.mNameTextView = (TextView) view.findViewById(R.id.confirmOrder_list_item_name_textView);
            viewHolder.mCardNoTextView = (TextView) view.findViewById(R.id.confirmOrder_list_item_cardNo_textView);
            viewHolder.mImageView = (ImageView) view.findViewById(R.id.confirmOrder_list_item_delete_imageView);
            viewHolder.mCouponTextView = (TextView) view.findViewById(R.id.confirmOrder_list_item_coupon_textView);

            view.setTag(viewHolder);
        }
        // The holder is read from the tag both for a newly inflated row and for a recycled one.
        viewHolder = (ViewHolder) view.getTag();
        /*设置基本数据*/
        Contacter contacter = mContacterList.get(pos);
        String strPassengerType = PassengerType.getPassengerType(contacter.getType()).desc;
        viewHolder.mNameTextView.setText(contacter.getName() + "(" + strPassengerType + ")");
        viewHolder.mCardNoTextView.setText(contacter.getCardNo());
        // New listeners are attached on every call so the captured pos is always the row now
        // shown.
        viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnRecyclerViewItemClickListener.onClick(pos);
            }
        });
        viewHolder.mCouponTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnRecyclerViewItemClickListener.onClickCoupon(pos);
            }
        });
        // INVISIBLE hides the label for non-adults but keeps its space, so every row keeps the
        // same layout.
        if (PassengerType.getPassengerType(contacter.getType()) == PassengerType.PASSENGER_ADULT) {
            viewHolder.mCouponTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mCouponTextView.setVisibility(View.INVISIBLE);
        }
        // The discount is compared as text, so only exactly "0" counts as no coupon chosen.
        // Otherwise it is scaled to tenths, e.g. "0.85" times 10 is 8.50, set to one place as 8.5
        // and shown as "优惠券:8.5 折"; setScale(1) throws ArithmeticException when rounding would be
        // needed, e.g. "0.855".
        if(contacter.getPrivilege().getDiscount().equals("0")){
            viewHolder.mCouponTextView.setText("优惠券");
        }else {
            BigDecimal decimal = new BigDecimal(contacter.getPrivilege().getDiscount());
            String strCoupon = decimal.multiply(new BigDecimal(10)).setScale(1).toString();
            viewHolder.mCouponTextView.setText("优惠券:"+strCoupon + " 折");
        }
        return view;
    }

    class ViewHolder {
        TextView mNameTextView;
        TextView mCardNoTextView;
        TextView mCouponTextView;
        ImageView mImageView;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        mOnRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }
}
