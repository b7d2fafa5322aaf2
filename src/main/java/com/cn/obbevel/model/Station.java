/*
 * Serializable record of a station's id, name and code, filled through setters. StationAdapter
 * groups stations by the upper-cased first character of the code, so any station shown there needs
 * a non-empty code.
 */
package com.cn.obbevel.model;

import java.io.Serializable;

/**
 * A station from the XML port lists; the code is its index letter.
 */
public class Station implements Serializable {
    private String mStationID;
    private String mStationName;
    private String mStationCode;

    public String getStationID() {
        return mStationID;
    }

    public void setStationID(String stationID) {
        this.mStationID = stationID;
    }

    public String getStationName() {
        return mStationName;
    }

    public void setStationName(String stationName) {
        this.mStationName = stationName;
    }

    public String getStationCode() {
        return mStationCode;
    }

    public void setStationCode(String stationCode) {
        this.mStationCode = stationCode;
    }
}
