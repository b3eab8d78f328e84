/*
 * Read-only user profile with id, phone number, nickname and avatar image; only getters are
 * exposed and no code here assigns the fields.
 */
package com.mimevan.print.entity;

import java.io.Serializable;

/**
 * 用户
 */
public class User implements Serializable {

    private Long id;
    private String mobile; // 手机号
    private String name; // 昵称
    private String headImage; // 头像

    public Long getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getHeadImage() {
        return headImage;
    }
}
