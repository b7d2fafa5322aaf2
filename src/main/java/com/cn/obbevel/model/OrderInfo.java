/*
 * Gson fills one order row of the getOrderList reply. Every field starts with a default, so a key
 * absent from the JSON leaves a usable value instead of null. An explicit JSON null still
 * overwrites the String and BigDecimal fields. fromStationName, status, outingDate and amount
 * carry no @SerializedName and are matched by their own names.
 */
package com.cn.obbevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class OrderInfo {
    /**
     * Preset to a fixed station name, which remains unless the reply has a fromStationName key or
     * the setter runs.
     */
    private String fromStationName = "示例客运中心";//出发站
    @Expose
    @SerializedName("arrivalAddress")
    private String toStationName = "";//目的站
    @Expose
    @SerializedName("bliid")
    private String busNo = "";  //班次号
    @SerializedName("bliidSendDatetime")
    private String sendDate = "";  //出发时间
    @SerializedName("ticketNum")
    private int tickets = 0;    //张数
    @Expose
    @SerializedName("bookNum")
    private String orderNo = "";    //订票编号
    @Expose
    @SerializedName("bookDateTime")
    private String orderDate = "";  //订票时间
    @Expose
    @SerializedName("lastGetTicketDatetime")
    private String latestPayDate = "";  //最迟取票时间
    @Expose
    @SerializedName("id")
    private String orderID = "";
    private int status = 0;
    private String outingDate = ""; //外出时间
    /**
     * Starts at zero rather than null, so arithmetic on getAmount works before any value arrives.
     * Gson accepts either a JSON number or a numeric string here.
     */
    private BigDecimal amount = new BigDecimal(0);  //订票金额
    /**
     * An int code, 0 by default, not a boolean; TicketInfo maps the same bliidIsFlow key.
     */
    @Expose
    @SerializedName("bliidIsFlow")
    private int isFlow = 0; // 是否流水班次

    public String getFromStationName() {
        return fromStationName;
    }

    public void setFromStationName(String fromStationName) {
        this.fromStationName = fromStationName;
    }

    public String getToStationName() {
        return toStationName;
    }

    public void setToStationName(String toStationName) {
        this.toStationName = toStationName;
    }

    public String getBusNo() {
        return busNo;
    }

    public void setBusNo(String busNo) {
        this.busNo = busNo;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public int getTickets() {
        return tickets;
    }

    public void setTickets(int tickets) {
        this.tickets = tickets;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getLatestPayDate() {
        return latestPayDate;
    }

    public void setLatestPayDate(String latestPayDate) {
        this.latestPayDate = latestPayDate;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOutingDate() {
        return outingDate;
    }

    public void setOutingDate(String outingDate) {
        this.outingDate = outingDate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getIsFlow() {
        return isFlow;
    }

    public void setIsFlow(int isFlow) {
        this.isFlow = isFlow;
    }
}
