package com.cn.obbevel.view;

import android.content.Context;
import android.util.AttributeSet;

public class StationNameListView extends ComplishListView {

    public StationNameListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
