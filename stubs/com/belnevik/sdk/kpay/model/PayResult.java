// Stand-in for the KPay SDK (not served): how a payment on an SDK screen has ended so far.
package com.belnevik.sdk.kpay.model;

public class PayResult {

    public enum PayStatus {
        SUCCESS, ERROR, PENDING, CANCEL
    }

    private PayStatus status;
    private int code;
    private String message;

    public PayStatus getStatus() {
        return status;
    }

    public void setStatus(PayStatus status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
