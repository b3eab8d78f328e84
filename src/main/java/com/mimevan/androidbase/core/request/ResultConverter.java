/*
 * Turns raw response data into another object; it may throw any exception.
 */
package com.mimevan.androidbase.core.request;

/**
 * 结果集转换器
 */
public interface ResultConverter {
    Object convert(Object rawData) throws Exception;
}
