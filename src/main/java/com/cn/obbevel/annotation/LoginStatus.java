/*
 * Source-only int constants for logged-out (0) and logged-in (1) states.
 */
package com.cn.obbevel.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LoginStatus {
    int STATUS_LOGOUT = 0;
    int STATUS_LOGIN = 1;
}
