/*
 * Passenger categories, each pairing a numeric code with a display label, with a lookup from code
 * to constant.
 */
package com.cn.obbevel.enumxx;

/**
 * 乘车人类型enum
 *
 */
public enum PassengerType {
    PASSENGER_ADULT(0, "成人"),
    PASSENGER_CHILD(1, "儿童"),
    PASSENGER_STUDENT(2, "学生"),
    PASSENGER_SOLIDER(3, "军人")
    ;

    public int code;
    public String desc;

    PassengerType(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Searches the constants linearly. A code that matches none falls back to PASSENGER_ADULT, so
     * getPassengerType(7) returns the adult type.
     */
    public static PassengerType getPassengerType(int code) {
        PassengerType[] values = PassengerType.values();
        for (PassengerType passengerType : values) {
            if (code == passengerType.code)
                return passengerType;
        }
        return PASSENGER_ADULT;
    }
}
