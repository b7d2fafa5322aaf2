/*
 * Generic server reply envelope; isSuccess holds only when status is 200.
 */
package com.cn.obbevel.http;

public class BaseResponse<T> {
    public int status;
    public String message;
    public T data;

    public boolean isSuccess() {
        return status == 200;
    }
}
