/*
 * A ComplishListView with no changes, so it too shows every row.
 */
package com.cn.obbevel.view;

import android.content.Context;
import android.util.AttributeSet;

public class SelectPassengersListView extends ComplishListView {

    public SelectPassengersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
