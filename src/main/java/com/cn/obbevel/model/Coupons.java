/*
 * Gson fills one coupon entry of the list that getCoupons returns; each key matches its
 * @SerializedName or, where none is given, the field name itself. Being Serializable, an instance
 * can be placed in an Intent or Bundle. The extra isSelected flag lets a list of these carry a
 * per-item selection.
 */
package com.cn.obbevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A coupon as returned by the coupon list.
 */
public class Coupons implements Serializable {

    @SerializedName("loginId")
    private String loginId;
    @SerializedName("couponType")
    private String couponType;
    @SerializedName("coupon")
    private String coupon;
    private String startDate;
    private String effectiveTime;
    private String isOutTime;
    @SerializedName("id")
    private String id;
    /**
     * A primitive int, so a missing or null dbid leaves it at 0.
     */
    @SerializedName("dbid")
    private int dbid;
    @SerializedName("status")
    private String status;
    /**
     * Gson sets this only if the reply has an isSelected key; otherwise it stays false until
     * setSelected runs. It is included when the object is serialized.
     */
    private boolean isSelected;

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

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
