/*
 * Read-only configuration item holding one display text, used for comment tags.
 */
package com.mimevan.print.entity;

import java.io.Serializable;

/**
 * 配置项(评论标签)
 */
public class ConfigEntity implements Serializable {

    private String value; // 显示文字

    public String getValue() {
        return value;
    }
}
