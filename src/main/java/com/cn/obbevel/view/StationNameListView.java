/*
 * A plain ListView that keeps the normal measuring, so it scrolls instead of growing.
 */
package com.cn.obbevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class StationNameListView extends ListView {

    public StationNameListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
