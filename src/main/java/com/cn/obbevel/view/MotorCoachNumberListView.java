/*
 * A ComplishListView with no changes, so it grows to show every row.
 */
package com.cn.obbevel.view;

import android.content.Context;
import android.util.AttributeSet;

public class MotorCoachNumberListView extends ComplishListView {

    public MotorCoachNumberListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
