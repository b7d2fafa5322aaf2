/*
 * Maps the booking confirmation reply that confirmOrder returns. Gson fills a head with a success
 * flag and message, and a body with the order number and id read from bookNum and bookId. Check
 * the head's success before relying on the body.
 */
package com.cn.obbevel.model;

import com.google.gson.annotations.SerializedName;

public class ConfirmResult {
    @SerializedName("head")
    private Head mHead;
    @SerializedName("body")
    private Body mBody;

    public class Head {
        @SerializedName("success")
        private Boolean isSuccess;
        private String msg;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        /**
         * Returns the boxed Boolean, which is null when the reply had no success key; unboxing it
         * in a condition would then throw NullPointerException.
         */
        public Boolean getSuccess() {
            return isSuccess;
        }

        public void setSuccess(Boolean success) {
            isSuccess = success;
        }
    }

    public Head getHead() {
        return mHead;
    }

    public void setHead(Head head) {
        this.mHead = head;
    }

    public Body getBody() {
        return mBody;
    }

    public void setBody(Body body) {
        this.mBody = body;
    }

    public class Body {
        @SerializedName("bookNum")
        private String mOrderNo;
        @SerializedName("bookId")
        private String mOrderId;

        public String getOrderNo() {
            return mOrderNo;
        }

        public void setOrderNo(String orderNo) {
            this.mOrderNo = orderNo;
        }

        public String getOrderId() {
            return mOrderId;
        }

        public void setOrderId(String orderId) {
            this.mOrderId = orderId;
        }
    }
}
