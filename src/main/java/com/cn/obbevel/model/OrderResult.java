/*
 * Maps the reply that cancelOrder returns: the head uses Result.Head, and the body is a list of
 * flag strings.
 */
package com.cn.obbevel.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderResult {

    private Result.Head head;
    @SerializedName("body")
    private Body mBody;

    public Result.Head getHead() {
        return head;
    }

    public void setHead(Result.Head head) {
        this.head = head;
    }

    public Body getBody() {
        return mBody;
    }

    public void setBody(Body body) {
        this.mBody = body;
    }

    public class Head{
        @SerializedName("success")
        private Boolean isSuccess;
        private String msg;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public Boolean getSuccess() {
            return isSuccess;
        }

        public void setSuccess(Boolean success) {
            isSuccess = success;
        }
    }

    public class Body {
        /**
         * Null when the body has no flags key; otherwise Gson builds a list of Strings.
         */
        @SerializedName("flags")
        List<String> mFlags;

        public List<String> getFlags() {
            return mFlags;
        }

        public void setFlags(List<String> flags) {
            this.mFlags = flags;
        }
    }
}
