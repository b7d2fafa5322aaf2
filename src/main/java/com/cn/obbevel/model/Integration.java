/*
 * Gson target for a response that carries one string under the integral key.
 */
package com.cn.obbevel.model;

import com.google.gson.annotations.SerializedName;

public class Integration {
    @SerializedName("integral")
    private String mIntegral;

    public String getIntegral() {
        return mIntegral;
    }
}
