/*
 * Serializable holder describing one uploaded file for payment: its names, identifiers, preview
 * image, extension, page count, a money amount and an agreement link. It has no behaviour beyond
 * paired getters and setters.
 */
package com.mimevan.print.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class FileUploadPayEntity implements Serializable{

    /**
     * Kept apart from fileName; nothing in this class derives one from the other, so both must be
     * set separately.
     */
    private String userFileName;
    /**
     * 真实文件名
     */
    private String fileName;
    private String fileUUID;

    /**
     * 图片URL
     */
    private String imgUrl;

    /***
     * 文件后缀名
     */
    private String extension;

    /**
     * Primitive int, so a page count that was never set reads as 0, not null.
     */
    private int filePages;

    /**
     * Held as BigDecimal for exact decimal amounts; it stays null until set, so arithmetic on it
     * needs a null check first.
     */
    private BigDecimal prePageMoney;
    private String loaclId;
    /**
     * Boxed Long, unlike fileUUID and loaclId, which are strings, so an absent id is null.
     */
    private Long fileId;
    private String agreementUrl;



    public String getAgreementUrl() {
        return agreementUrl;
    }

    public String getExtension() {
        return extension;
    }

    public Long getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFilePages() {
        return filePages;
    }

    public String getFileUUID() {
        return fileUUID;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLoaclId() {
        return loaclId;
    }

    public BigDecimal getPrePageMoney() {
        return prePageMoney;
    }

    public String getUserFileName() {
        return userFileName;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePages(int filePages) {
        this.filePages = filePages;
    }

    public void setFileUUID(String fileUUID) {
        this.fileUUID = fileUUID;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLoaclId(String loaclId) {
        this.loaclId = loaclId;
    }

    public void setPrePageMoney(BigDecimal prePageMoney) {
        this.prePageMoney = prePageMoney;
    }

    public void setUserFileName(String userFileName) {
        this.userFileName = userFileName;
    }
}
