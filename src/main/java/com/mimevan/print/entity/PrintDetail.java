/*
 * Serializable record of one print job: which file, device and order it belongs to, the print
 * count, its statuses, money, pay date and owner. It embeds a full PrintFile, which is itself
 * Serializable, so the whole job, file included, can be written out as one object. All members are
 * plain getters and setters with no checks.
 */
package com.mimevan.print.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 打印任务实体
 */
public class PrintDetail implements Serializable {
    /**id*/
    private Long id;
    /**文件ID*/
    private String fileId;
    /**打印设备ID*/
    private String deviceNo;
    /**打印张数*/
    private Integer printNum;
    /**订单ID*/
    private String orderId;
    /**创建日期*/
    private java.util.Date createtime;

    /**
     * The underscore name carries into getPrint_type and setPrint_type, so renaming the field
     * means renaming both accessors.
     */
    private String print_type;//打印类型

    /**
     * Declared ahead of its field; the matching setter is setPrintFile further down.
     */
    public PrintFile getPrintFile() {
        return printFile;
    }

    /**打印文件*/
    private PrintFile printFile;
    /**
     * A String here, whereas PrintOrders keeps its print status as an Integer, so values do not
     * copy across without conversion.
     */
    private String printStatus;

    /**
     * Primitive int, so an unset status reads as 0.
     */
    private int status;

    /**付款日期*/
    private java.util.Date payDate;

    private BigDecimal money;

    private Long userId;

    private String pageType;


    public java.util.Date getCreatetime() {
        return createtime;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getFileId() {
        return fileId;
    }

    public Long getId() {
        return id;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPageType() {
        return pageType;
    }

    public Date getPayDate() {
        return payDate;
    }

    public Integer getPrintNum() {
        return printNum;
    }

    public String getPrintStatus() {
        return printStatus;
    }

    public String getPrint_type() {
        return print_type;
    }

    public int getStatus() {
        return status;
    }

    public Long getUserId() {
        return userId;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    /**
     * java.util.Date is the same type as the imported Date returned by getPayDate.
     */
    public void setPayDate(java.util.Date payDate) {
        this.payDate = payDate;
    }

    public void setPrintFile(PrintFile printFile) {
        this.printFile = printFile;
    }

    public void setPrintNum(Integer printNum) {
        this.printNum = printNum;
    }

    public void setPrintStatus(String printStatus) {
        this.printStatus = printStatus;
    }

    public void setPrint_type(String print_type) {
        this.print_type = print_type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
