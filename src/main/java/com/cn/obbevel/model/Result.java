package com.cn.obbevel.model;

import com.google.gson.annotations.SerializedName;

/**
 * Common response: a head with the success flag and message, and a body of type T.
 */
public class Result<T> {
    @SerializedName("head")
    private Head mHead;
    @SerializedName("body")
    private T mBody;

    public Head getHead() {
        return mHead;
    }

    public T getBody() {
        return mBody;
    }

    public static class Head {
        @SerializedName("success")
        private Boolean mSuccess;
        @SerializedName("msg")
        private String mMsg;

        public Boolean getSuccess() {
            return mSuccess;
        }

        public String getMsg() {
            return mMsg;
        }
    }
}
