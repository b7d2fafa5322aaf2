/*
 * Ticket states, each pairing a numeric code with a display label, with a lookup from code to
 * constant.
 */
package com.cn.obbevel.enumxx;

/**
 * 车票状态enum
 *
 */
public enum TicketStatus {
    TICKET_WAITING_PAY(0, "待支付"),
    TICKET_PAY(1, "已支付"),
    TICKET_CANCEL(2, "已取消"),
    TICKET_REFUND(3, "已退票"),
    TICKET_PRINT(4, "已出票")
    ;

    public int code;
    public String desc;

    TicketStatus(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Searches the constants linearly. A code that matches none falls back to TICKET_WAITING_PAY,
     * so 9 maps to the waiting-for-payment state.
     */
    public static TicketStatus getTicketStatus(int code) {
        TicketStatus[] values = TicketStatus.values();
        for (TicketStatus ticketStatus : values) {
            if (code == ticketStatus.code)
                return ticketStatus;
        }
        return TICKET_WAITING_PAY;
    }
}
