/*
 * Data status values, each with its integer code; only VALID (1) is defined.
 */
package com.mimevan.androidbase.base.commEnum;

/**
 * 数据状态
 */
public enum StatusEnum {
    VALID(1); // 有效

    private final int value;

    StatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
