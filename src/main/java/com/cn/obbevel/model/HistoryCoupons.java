/*
 * Carries the same keys and types as Coupons, but without the selection flag, for a coupon entry
 * parsed by Gson. It is Serializable, so it can travel in a Bundle.
 */
package com.cn.obbevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HistoryCoupons implements Serializable {

    @SerializedName("loginId")
    private String loginId;
    @SerializedName("couponType")
    private String couponType;
    @SerializedName("coupon")
    private String coupon;
    /**
     * These three have no annotation, so their JSON keys are the field names themselves.
     */
    private String startDate;
    private String effectiveTime;
    private String isOutTime;
    @SerializedName("id")
    private String id;
    /**
     * Stays 0 when dbid is absent or null, because Gson does not assign null to a primitive.
     */
    @SerializedName("dbid")
    private int dbid;
    @SerializedName("status")
    private String status;

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDbid() {
        return dbid;
    }

    public void setDbid(int dbid) {
        this.dbid = dbid;
    }
}
