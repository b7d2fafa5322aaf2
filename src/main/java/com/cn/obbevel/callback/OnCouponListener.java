/*
 * Single-method callback that receives one int when a click happens.
 */
package com.cn.obbevel.callback;

public interface OnCouponListener {
    void onClick(int position);
}
