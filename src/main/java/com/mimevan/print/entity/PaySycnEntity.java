/*
 * Read-only payment sync result whose single flag tells whether the order has been paid.
 */
package com.mimevan.print.entity;

import java.io.Serializable;

/**
 * 支付同步结果
 */
public class PaySycnEntity implements Serializable {

    private boolean flag; // 是否已支付

    public boolean isFlag() {
        return flag;
    }
}
