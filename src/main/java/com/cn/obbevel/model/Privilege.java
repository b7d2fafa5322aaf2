package com.cn.obbevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A discount coupon, the same record that Coupons reads. A new one is "no privilege": id "",
 * discount "0".
 */
public class Privilege implements Serializable {
    @SerializedName("id")
    private String mId = "";
    @SerializedName("coupon")
    private String mDiscount = "0";
    @SerializedName("startDate")
    private String mStartDate;
    @SerializedName("effectiveTime")
    private int mValidDays;
    /**
     * 0 = not used yet.
     */
    @SerializedName("status")
    private int mStatus;
    /**
     * Local, one of the PrivilegeStatus values.
     */
    private int mPrivilegeStatus;
    private Boolean mChoose = false;

    public String getId() {
        return mId;
    }

    public String getDiscount() {
        return mDiscount;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public int getValidDays() {
        return mValidDays;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setPrivilegeStatus(int privilegeStatus) {
        this.mPrivilegeStatus = privilegeStatus;
    }

    public Boolean getChoose() {
        return mChoose;
    }

    public void setChoose(Boolean choose) {
        this.mChoose = choose;
    }
}
