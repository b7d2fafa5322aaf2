/*
 * Three click callbacks, each receiving one int: item, coupon, inner control.
 */
package com.cn.obbevel.callback;

public interface OnRecyclerViewItemClickListener {
    void onClick (int position);
    void onClickCoupon(int position);
    void onClickInnerCtrl (int position);
}
