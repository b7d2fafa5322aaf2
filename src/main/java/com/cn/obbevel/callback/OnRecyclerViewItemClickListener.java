/*
 * Three click callbacks, each receiving one int: item, coupon, inner control.
 */
package com.cn.obbevel.callback;

public interface OnRecyclerViewItemClickListener {
    void onClick (int i);
    void onClickCoupon(int i);
    void onClickInnerCtrl (int i);
}
