/*
 * Gson fills one ticket of the getOrderDetail reply, with its price, passenger and seat, plus
 * order and bus fields that share OrderInfo's keys. Raw codes arrive as ints in ticket_status and
 * passenger_type, and Gson fills neither enum field. passengerType is derived only when
 * setPassenger_type runs, and ticketStatus is set only through setTicketStatus. Only isChoose has
 * an initializer, so absent keys leave Strings null and ints 0.
 */
package com.cn.obbevel.model;

import com.cn.obbevel.enumxx.PassengerType;
import com.cn.obbevel.enumxx.TicketStatus;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TicketInfo {
    /**
     * Prices stay as the Strings the reply sends, for example "25.00", and must be parsed before
     * any arithmetic.
     */
    @Expose
    @SerializedName("buyprice")
    private String ticketPrice;  //票价
    @Expose
    @SerializedName("InsurancePrice")
    private String insurancePrice;  //保险价格
    /**
     * Filled only by setPassenger_type, which stores the int and maps it through
     * PassengerType.getPassengerType. Gson writes passenger_type by reflection and skips that
     * setter, so this is null after parsing until the setter is called.
     */
    private PassengerType passengerType;
    @Expose
    @SerializedName("status")
    int ticket_status;
    /**
     * Like passengerType, Gson leaves this null; the raw code stays in ticket_status, and no setter
     * converts it.
     */
    TicketStatus ticketStatus; // 客票状态
    @Expose
    @SerializedName("seatNum")
    String seatNo;
    Boolean isChoose = false;
    @Expose
    @SerializedName("customName")
    private String passengerName;
    @Expose
    @SerializedName("customIDCardNo")
    private String passengerCardNo;
    @Expose
    @SerializedName("customType")
    private int passenger_type;// 乘客类型

    /**
     * Writes only the int; ticketStatus keeps whatever it held before.
     */
    public void setTicket_status(int ticket_status) {
        this.ticket_status = ticket_status;
    }

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public void setChoose(Boolean choose) {
        isChoose = choose;
    }

    public Boolean getChoose() {
        return isChoose;
    }

    /**
     * Field declarations continue below the methods. bookNum is the same key that OrderInfo maps
     * to its orderNo.
     */
    @Expose
    @SerializedName("bookNum")
    private String orderNo;

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getPassengerCardNo() {
        return passengerCardNo;
    }

    public void setPassengerCardNo(String passengerCardNo) {
        this.passengerCardNo = passengerCardNo;
    }

    public int getPassenger_type() {
        return passenger_type;
    }

    public void setPassenger_type(int passenger_type) {
        this.passenger_type = passenger_type;
        this.passengerType = PassengerType.getPassengerType(passenger_type);
    }

    public PassengerType getPassengerType() {
        return passengerType;
    }

    public void setPassengerType(PassengerType passengerType) {
        this.passengerType = passengerType;
    }

    public String getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(String ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public String getInsurancePrice() {
        return insurancePrice;
    }

    public void setInsurancePrice(String insurancePrice) {
        this.insurancePrice = insurancePrice;
    }

    public int getTicket_status() {
        return ticket_status;
    }

    public TicketStatus getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(TicketStatus ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public String getSeatNo() {
        return seatNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * These fields use OrderInfo's keys but have no defaults, so missing keys give null here
     * rather than an empty String.
     */
    @Expose
    @SerializedName("bookDateTime")
    private String orderDate;//订票时间
    @Expose
    @SerializedName("bliidSendDatetime")
    private String sendTime;//发车时间
    @Expose
    @SerializedName("bliid")
    private String busNo;//班次号
    /**
     * An int code from bliidIsFlow, 0 when the key is absent or null.
     */
    @Expose
    @SerializedName("bliidIsFlow")
    private int isFlow; //是否流水班次
    @Expose
    @SerializedName("lastGetTicketDatetime")
    private String latestPayDate;   //最迟取票时间
    @Expose
    @SerializedName("arrivalAddress")
    private String toStationName;   //到站信息
    /**
     * The refund fee as a String read from refundTicketFee; null when the key is absent.
     */
    @Expose
    @SerializedName("refundTicketFee")
    private String refundPrice; //退票费

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getBusNo() {
        return busNo;
    }

    public void setBusNo(String busNo) {
        this.busNo = busNo;
    }

    public int getIsFlow() {
        return isFlow;
    }

    public void setIsFlow(int isFlow) {
        this.isFlow = isFlow;
    }

    public String getLatestPayDate() {
        return latestPayDate;
    }

    public void setLatestPayDate(String latestPayDate) {
        this.latestPayDate = latestPayDate;
    }

    public String getToStationName() {
        return toStationName;
    }

    public void setToStationName(String toStationName) {
        this.toStationName = toStationName;
    }

    public String getRefundPrice() {
        return refundPrice;
    }

    public void setRefundPrice(String refundPrice) {
        this.refundPrice = refundPrice;
    }
}
