/*
 * A ComplishListView with no changes, so it shows all its rows.
 */
package com.cn.obbevel.view;

import android.content.Context;
import android.util.AttributeSet;

public class PassengerListView extends ComplishListView {

    public PassengerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
