/*
 * Serializable print order record: who placed it, which file and device, how many copies, the
 * amount and its pay, print and comment state. Dates are kept as strings and status codes as boxed
 * Integers, so nothing here parses or validates them; every member is a plain getter or setter.
 */
package com.mimevan.print.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 打印订单实体
 */
public class PrintOrders implements Serializable {

    /**
     * id and orderId are separate Long fields; the order number is the String orderNo.
     */
    private Long id;
    /**标题**/
    private String title;
    /**
     * 订单号*
     */
    private String orderNo;
    /**
     * 用户ID*
     */
    private Long userId;
    /**
     * 订单金额*
     */
    private BigDecimal money;

    /**
     * 设备id*
     */
    private String deviceId;
    /**
     * Kept alongside deviceId; neither is derived from the other.
     */
    private String printDevice;

    /**
     * 文件id*
     */
    private Long fileId;
    //uuid
    private String fileUUID;

    /**
     * 打印类型*
     */
    private String printType;
    /**
     * 份数*
     */
    private Integer printNum;
    /**
     * 支付状态*
     */
    private Integer payStatus;
    /**
     * 创建时间*
     */
    private String createtime;
    /**
     * 支付类型*
     */
    private String payType;
    /**
     * 流水表id*
     */
    private Long orderId;
    /**
     * 状态*
     */
    private int status;

    /**支付时间*/
    private String payDate;

    /** 打印状态*/
    private Integer printStatus;

    /** 是否评论*/
    private Integer isComment;

    /**星级**/
    private Integer starCount;

    /**
     * Held as text rather than a Date, unlike PrintDetail, so any date ordering or arithmetic
     * needs parsing first.
     */
    public String getCreatetime() {
        return createtime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Long getFileId() {
        return fileId;
    }

    /**
     * fileUUID is independent of the numeric fileId; each must be set on its own.
     */
    public String getFileUUID() {
        return fileUUID;
    }

    public Long getId() {
        return id;
    }

    /**
     * isComment is an Integer code, not a boolean.
     */
    public Integer getIsComment() {
        return isComment;
    }

    /**
     * Compare amounts with compareTo, not equals: BigDecimal equals also checks scale, so 1.0 and
     * 1.00 are unequal though compareTo returns 0.
     */
    public BigDecimal getMoney() {
        return money;
    }

    public Long getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPayDate() {
        return payDate;
    }

    /**
     * Boxed Integer; unboxing a null payStatus into an int throws NullPointerException.
     */
    public Integer getPayStatus() {
        return payStatus;
    }

    public String getPayType() {
        return payType;
    }

    public String getPrintDevice() {
        return printDevice;
    }

    /**
     * printNum is boxed as well and null until set.
     */
    public Integer getPrintNum() {
        return printNum;
    }

    /**
     * An Integer here but a String in PrintDetail.
     */
    public Integer getPrintStatus() {
        return printStatus;
    }

    public String getPrintType() {
        return printType;
    }

    public Integer getStarCount() {
        return starCount;
    }

    /**
     * Primitive int, so an unset status reads as 0, while payStatus and printStatus read as null.
     */
    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public Long getUserId() {
        return userId;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public void setFileUUID(String fileUUID) {
        this.fileUUID = fileUUID;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsComment(Integer isComment) {
        this.isComment = isComment;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPrintDevice(String printDevice) {
        this.printDevice = printDevice;
    }

    public void setPrintNum(Integer printNum) {
        this.printNum = printNum;
    }

    public void setPrintStatus(Integer printStatus) {
        this.printStatus = printStatus;
    }

    public void setPrintType(String printType) {
        this.printType = printType;
    }

    public void setStarCount(Integer starCount) {
        this.starCount = starCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
