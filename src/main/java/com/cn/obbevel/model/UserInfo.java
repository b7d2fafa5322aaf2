/*
 * Gson target for the id and integral keys, both kept as strings and exposed only through getters.
 */
package com.cn.obbevel.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @SerializedName("id")
    private String mId;
    @SerializedName("integral")
    private String mIntegral;

    public String getId() {
        return mId;
    }

    public String getIntegral() {
        return mIntegral;
    }
}
