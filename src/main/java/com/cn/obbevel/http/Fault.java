/*
 * Unchecked exception that carries a numeric error code along with its message, so callers need
 * not declare it.
 */
package com.cn.obbevel.http;

public class Fault extends RuntimeException {
    private int errorCode;

    public Fault(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
