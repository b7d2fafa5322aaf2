/*
 * Reuses Result.Head, so success and message checks match those on Result. getBody returns null
 * when the body key is absent, so check it before calling getData.
 */
package com.cn.obbevel.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * List response whose rows sit in body.data.
 */
public class ListResult<T> {
    @SerializedName("head")
    private Result.Head mHead;
    @SerializedName("body")
    private Body<T> mBody;

    public Result.Head getHead() {
        return mHead;
    }

    public Body<T> getBody() {
        return mBody;
    }

    public static class Body<T> {
        @SerializedName("data")
        private List<T> mData;

        public List<T> getData() {
            return mData;
        }
    }
}
