/*
 * Serializable description of one print file: id, size, name, type, status, pages, owner, device,
 * modification time and its local location. The location is kept as a string and converted to and
 * from an Android Uri in its accessors, so the object can still go through Java serialization.
 * Everything else is plain get and set.
 */
package com.mimevan.print.entity;

import android.net.Uri;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 打印文件
 */

public class PrintFile implements Serializable {

    /**
     * 文件ID*
     */
    private Long id;
    /**
     * 文件的大小*
     */
    private BigDecimal size;
    /**
     * 文件名称*
     */
    private String name;

    /**
     * 文件类型*
     */
    private String type;

    private String icon;

    private int status;
    /**
     * 创建时间*
     */
    private String createtime;
    /**
     * 用户ID*
     */
    private Long userId;
    /**
     * 页数*
     */
    private Integer pages;

    /**
     * 设备id*
     */
    private Long deviceId;

    /**
     *文件大小描述*
     */
    private String sizeDesc;
    /**
     *上次更新时间*
     */
    private Long lastModified;

    /**
     * Package-private, unlike the other fields, so classes in this package can read it without
     * calling isLast.
     */
    boolean last;
    /**
     *本地路径* (kept as text: Uri is not Serializable)
     */
    private String uri;

    public String getCreatetime() {
        return createtime;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public String getIcon() {
        return icon;
    }

    public Long getId() {
        return id;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public String getName() {
        return name;
    }

    public Integer getPages() {
        return pages;
    }

    /**
     * Size is a BigDecimal here but a Long in PrintFileDto, so copying between the two needs a
     * conversion.
     */
    public BigDecimal getSize() {
        return size;
    }

    public String getSizeDesc() {
        return sizeDesc;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }

    public Long getUserId() {
        return userId;
    }

    public boolean isLast() {
        return last;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPages(Integer pages) {
        this.pages = pages;
    }

    public void setSize(BigDecimal size) {
        this.size = size;
    }

    public void setSizeDesc(String sizeDesc) {
        this.sizeDesc = sizeDesc;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Stores only the text form of the Uri; passing null clears it.
     */
    public void setUri(Uri uri) {
        this.uri = uri == null ? null : uri.toString();
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
