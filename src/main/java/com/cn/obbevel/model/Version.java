/*
 * Gson target for a version response: the remark text and the APKPath string, read-only after
 * parsing.
 */
package com.cn.obbevel.model;

import com.google.gson.annotations.SerializedName;

public class Version {
    @SerializedName("remark")
    private String mRemark;
    @SerializedName("APKPath")
    private String mAPKPath;

    public String getRemark() {
        return mRemark;
    }

    public String getAPKPath() {
        return mAPKPath;
    }
}
