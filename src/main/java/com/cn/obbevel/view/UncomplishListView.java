/*
 * A ComplishListView with no changes, so it shows all its rows.
 */
package com.cn.obbevel.view;

import android.content.Context;
import android.util.AttributeSet;

public class UncomplishListView extends ComplishListView {

    public UncomplishListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
