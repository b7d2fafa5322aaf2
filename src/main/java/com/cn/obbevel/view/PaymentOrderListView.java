/*
 * A ComplishListView with no changes, so it shows all its rows.
 */
package com.cn.obbevel.view;

import android.content.Context;
import android.util.AttributeSet;

public class PaymentOrderListView extends ComplishListView {

    public PaymentOrderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
