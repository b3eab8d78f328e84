/*
 * Plain accessor pairs over seven fields of an order reply: number, pay type, signature string,
 * pay parameter map and three status flags; nothing is computed or checked.
 */
package com.mimevan.print.entity;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * 预约打印-下单接口返回值
 */
public class PrintOrderReturnEntity implements Serializable {

    /**组装的签名串*/
    private String autograph;

    /**是否使用余额进行抵扣*/
    private String isCouponPay;

    /**是否支付成功*/
    private String isSuccess;

    /**是否可用余额抵扣费用*/
    private String isHaveBalance;

    /**订单号*/
    private String orderNo;

    /**支付方式*/
    private String payType;

    private TreeMap wxPayInfo;

    /**
     * The signature string is passed through as received; nothing here builds or checks it.
     */
    public String getAutograph() {
        return autograph;
    }

    /**
     * The three flags are Strings, not booleans, so callers compare text values, and an unset flag
     * is null rather than false.
     */
    public String getIsCouponPay() {
        return isCouponPay;
    }

    public String getIsHaveBalance() {
        return isHaveBalance;
    }

    public String getIsSuccess() {
        return isSuccess;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPayType() {
        return payType;
    }

    /**
     * Raw TreeMap: keys and values come back as Object and need casts; entries iterate in sorted
     * key order.
     */
    public TreeMap getWxPayInfo() {
        return wxPayInfo;
    }

    public void setAutograph(String autograph) {
        this.autograph = autograph;
    }

    public void setIsCouponPay(String isCouponPay) {
        this.isCouponPay = isCouponPay;
    }

    public void setIsHaveBalance(String isHaveBalance) {
        this.isHaveBalance = isHaveBalance;
    }

    public void setIsSuccess(String isSuccess) {
        this.isSuccess = isSuccess;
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
