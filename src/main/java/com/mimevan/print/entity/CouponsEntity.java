/*
 * Read-only coupon record: ids, a numeric type with its name, a general-use flag, the paper type
 * it applies to, a count, a description and a validity period; only getters are exposed.
 */
package com.mimevan.print.entity;

import java.io.Serializable;

/**
 * 优惠券
 */
public class CouponsEntity implements Serializable {

    private Long id;
    private String uuid;
    private int type; // 类型，1 纸张券
    private String typeName; // 类型名称
    private int ifCommon; // 是否通用
    private int paperType; // 纸张类型 1 A4 2 照片
    /**
     * num is an Integer and can be null when absent, unlike the int fields, which default to 0.
     */
    private Integer num; // 数量
    private String description; // 描述
    /**
     * Both dates are plain strings; nothing here parses or checks their format.
     */
    private String beginDate; // 开始日期
    private String endDate; // 结束日期

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getIfCommon() {
        return ifCommon;
    }

    public int getPaperType() {
        return paperType;
    }

    public Integer getNum() {
        return num;
    }

    public String getDescription() {
        return description;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
