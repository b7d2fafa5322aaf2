/*
 * Source-only int constants that tell item, header and footer view types apart in lists.
 */
package com.cn.obbevel.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface HolderViewType {
    int HOLDER_VIEW_TYPE_ITEM = 0;
    int HOLDER_VIEW_TYPE_HEADER = 1;
    int HOLDER_VIEW_TYPE_FOOTER = 2;
}
