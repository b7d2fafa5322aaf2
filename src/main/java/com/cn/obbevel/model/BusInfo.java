/*
 * A plain holder for one bus's schedule, seat and ticket data, filled through setters and read
 * through getters with no logic in between. Being Serializable lets it travel in an Intent or
 * Bundle together with the Station it references.
 */
package com.cn.obbevel.model;

import java.io.Serializable;

/**
 * A bus from the XML bus list.
 */
public class BusInfo implements Serializable {
    private String mStartStationName;
    private String mEndStationName;
    private String mBusType;
    private String mBusNo;
    private String mSendTime;
    private String mCheckWindowID;
    /**
     * The price is kept as a string, so the caller must parse it before doing any arithmetic.
     */
    private String mTicketPrice;
    /**
     * The only primitive numeric field; it is 0 until it is set.
     */
    private int mLeftTickets;
    /**
     * A Boolean object defaulting to false. setFlow(null) would store null, and unboxing that null
     * throws.
     */
    private Boolean mFlow = false;
    private String mStartSeatNo;
    /**
     * This field is not transient, so Station must stay Serializable for a BusInfo to serialize.
     */
    private Station mToStation;

    public String getStartStationName() {
        return mStartStationName;
    }

    public void setStartStationName(String startStationName) {
        this.mStartStationName = startStationName;
    }

    public String getEndStationName() {
        return mEndStationName;
    }

    public void setEndStationName(String endStationName) {
        this.mEndStationName = endStationName;
    }

    public String getBusType() {
        return mBusType;
    }

    public void setBusType(String busType) {
        this.mBusType = busType;
    }

    public String getBusNo() {
        return mBusNo;
    }

    public void setBusNo(String busNo) {
        this.mBusNo = busNo;
    }

    public String getSendTime() {
        return mSendTime;
    }

    public void setSendTime(String sendTime) {
        this.mSendTime = sendTime;
    }

    public String getCheckWindowID() {
        return mCheckWindowID;
    }

    public void setCheckWindowID(String checkWindowID) {
        this.mCheckWindowID = checkWindowID;
    }

    public String getTicketPrice() {
        return mTicketPrice;
    }

    public void setTicketPrice(String ticketPrice) {
        this.mTicketPrice = ticketPrice;
    }

    public int getLeftTickets() {
        return mLeftTickets;
    }

    public void setLeftTickets(int leftTickets) {
        this.mLeftTickets = leftTickets;
    }

    public Boolean getFlow() {
        return mFlow;
    }

    public void setFlow(Boolean flow) {
        this.mFlow = flow;
    }

    public String getStartSeatNo() {
        return mStartSeatNo;
    }

    public void setStartSeatNo(String startSeatNo) {
        this.mStartSeatNo = startSeatNo;
    }

    public Station getToStation() {
        return mToStation;
    }

    public void setToStation(Station toStation) {
        this.mToStation = toStation;
    }
}
