// Stand-in for the KPay SDK (not served): an order as the provider answers a QR-code payment:
// the order asked for, plus where its QR code is, when the provider took it, its type and the
// wallet that scans it (payType 11 QQ Wallet, 12 Alipay, 13 WeChat, 1 WeChat or Alipay).
package com.belnevik.sdk.kpay.model.order;

public class PayOrder extends com.belnevik.sdk.kpay.model.PayOrder {
    private String qrCodeUrl;
    private long orderTime;
    private String orderType;
    private int payType;

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
