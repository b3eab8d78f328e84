/*
 * Plain record of one account transaction: ids, order numbers, amount, pay time, a remark and four
 * Integer codes. Unlike most classes in this package it does not implement Serializable, so it
 * cannot be put into a Java serialization stream as is. It has accessors only, with no checks.
 */
package com.mimevan.print.entity;

import java.math.BigDecimal;

/**
 * 充值明细对象
 */
public class RechargeDetailEntity {
    private Long id; // id
    private Long userId; // 用户表id
    private Long beeMoneyId; //小蜜蜂营业点
    private String orderNo; // 订单号
    /**
     * The four codes here are boxed Integers whose values are not defined in this class; unset
     * ones are null.
     */
    private Integer cutType; // 交易方式
    /**
     * BigDecimal keeps the amount exact; it is null until set.
     */
    private BigDecimal money; // 交易金额
    private Integer payStatus; // 支付状态
    /**
     * payType is an Integer here but a String in PrintOrders and PrintOrderReturnEntity.
     */
    private Integer payType; // 支付类型
    private Integer type; // 交易类型
    /**
     * payTime is text, not a Date, and is not parsed here.
     */
    private String payTime; // 支付时间
    private String printOrderNo; // 预约打印订单号
    /**
     * remark's accessors are the last pair in the class, after setUserId.
     */
    private String remark;

    /**
     * 获取  id
     */
    public Long getId() {
        return this.id;
    }

    /**
     * 获取  用户表id
     */
    public Long getUserId() {
        return this.userId;
    }

    /**
     * 获取 小蜜蜂营业点
     */
    public Long getBeeMoneyId() {
        return this.beeMoneyId;
    }

    /**
     * 获取 订单号
     */
    public String getOrderNo() {
        return this.orderNo;
    }

    /**
     * 获取  交易方式
     */
    public Integer getCutType() {
        return this.cutType;
    }

    /**
     * 获取  交易金额
     */
    public BigDecimal getMoney() {
        return this.money;
    }

    /**
     * 获取  支付状态
     */
    public Integer getPayStatus() {
        return this.payStatus;
    }

    /**
     * 获取  支付类型
     */
    public Integer getPayType() {
        return this.payType;
    }

    /**
     * 获取 交易类型
     */
    public Integer getType() {
        return this.type;
    }

    /**
     * 获取  支付时间
     */
    public String getPayTime() {
        return this.payTime;
    }

    /**
     * 获取  预约打印订单号
     */
    public String getPrintOrderNo() {
        return this.printOrderNo;
    }

    /**
     * 设置  id
     */
    public void setId(Long id) {
        this.id = id;
    }



    /**
     * 设置  小蜜蜂营业点
     */
    public void setBeeMoneyId(Long beeMoneyId) {
        this.beeMoneyId = beeMoneyId;
    }

    /**
     * 设置  订单号
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * 设置  交易方式
     */
    public void setCutType(Integer cutType) {
        this.cutType = cutType;
    }

    /**
     * 设置  交易金额
     */
    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    /**
     * 设置 支付状态
     */
    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    /**
     * 设置  支付类型
     */
    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    /**
     * 设置  交易类型
     */
    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * 设置  支付时间
     */
    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    /**
     * 设置  预约打印订单号
     */
    public void setPrintOrderNo(String printOrderNo) {
        this.printOrderNo = printOrderNo;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
