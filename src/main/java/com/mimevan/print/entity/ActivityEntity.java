/*
 * Read-only record for one activity: code, title, page address, list image and popup image; it has
 * only getters, so no code here assigns the fields.
 */
package com.mimevan.print.entity;

import java.io.Serializable;

/**
 * 活动
 */
public class ActivityEntity implements Serializable {

    private String activityCode; // 活动编码
    private String title; // 标题
    private String url; // 活动页地址
    private String listimg; // 列表图片
    private String pic; // 弹窗图片

    public String getActivityCode() {
        return activityCode;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getListimg() {
        return listimg;
    }

    public String getPic() {
        return pic;
    }
}
