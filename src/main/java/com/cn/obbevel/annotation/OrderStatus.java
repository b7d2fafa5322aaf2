/*
 * Source-only int constants for unfinished (0) and finished (1) orders.
 */
package com.cn.obbevel.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface OrderStatus {
    int ORDER_UNFINISH = 0;
    int ORDER_FINISH = 1;
}
