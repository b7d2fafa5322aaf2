package com.cn.obbevel.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * List response whose rows sit in data next to the head.
 */
public class ListResultII<T> {
    @SerializedName("head")
    private Result.Head mHead;
    @SerializedName("data")
    private List<T> mData;

    public Result.Head getHead() {
        return mHead;
    }

    public List<T> getData() {
        return mData;
    }
}
