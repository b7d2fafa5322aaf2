package com.cn.obbevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Same shape as Coupons without the selection flag, used for coupons shown as history, where
 * nothing is chosen.
 */
public class HistoryCoupons implements Serializable {

    @SerializedName("loginId")
    private String loginId;
    @SerializedName("couponType")
    private String couponType;
    @SerializedName("coupon")
    private String coupon;
    /**
     * Bound by field name; keep these names in step with the server keys and with Coupons.
     */
    private String startDate;
    private String effectiveTime;
    private String isOutTime;
    @SerializedName("id")
    private String id;
    @SerializedName("dbid")
    private int dbid;
    @SerializedName("status")
    private String status;

    public String getLoginIdX() {
        return loginId;
    }

    public void setLoginIdX(String loginId) {
        this.loginId = loginId;
    }

    public String getCouponTypeX() {
        return couponType;
    }

    public void setCouponTypeX(String couponType) {
        this.couponType = couponType;
    }

    public String getCouponX() {
        return coupon;
    }

    public void setCouponX(String coupon) {
        this.coupon = coupon;
    }

    public String getStatusX() {
        return status;
    }

    public void setStatusX(String status) {
        this.status = status;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public String getIsOutTime() {
        return isOutTime;
    }

    public void setIsOutTime(String isOutTime) {
        this.isOutTime = isOutTime;
    }

    public String getIdX() {
        return id;
    }

    public void setIdX(String id) {
        this.id = id;
    }

    public int getDbidX() {
        return dbid;
    }

    public void setDbidX(int dbid) {
        this.dbid = dbid;
    }
}
