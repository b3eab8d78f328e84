/*
 * Serializable holder for an order reply: the order number, pay type, a signature string and a map
 * of pay parameters, each set and read through plain accessors.
 */
package com.mimevan.print.entity;

import java.io.Serializable;
import java.util.TreeMap;

public class CzOrderReturnEntity implements Serializable{

    /**充值订单号*/
    private String orderNo;

    /**支付方式*/
    private String payType;

    /**组装的签名串*/
    private String autograph;

    /**微信返回的参数*/
    private TreeMap wxPayInfo;

    public String getAutograph() {
        return autograph;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPayType() {
        return payType;
    }

    /**
     * The map is a raw TreeMap, so callers must cast its keys and values; its entries iterate in
     * sorted key order.
     */
    public TreeMap getWxPayInfo() {
        return wxPayInfo;
    }

    public void setAutograph(String autograph) {
        this.autograph = autograph;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setWxPayInfo(TreeMap wxPayInfo) {
        this.wxPayInfo = wxPayInfo;
    }
}
