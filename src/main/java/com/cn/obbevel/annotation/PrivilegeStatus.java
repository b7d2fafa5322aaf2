/*
 * Source-only int constants for privilege states: in use (0), unused (1) and expired (2).
 */
package com.cn.obbevel.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface  PrivilegeStatus {
    int PRIVILEGE_STATUS_USE = 0;
    int PRIVILEGE_STATUS_UNUSE = 1;
    int PRIVILEGE_STATUS_EXPIRE = 2;
}
