/*
 * Null-safe emptiness check for lists: null and empty both count as empty.
 */
package com.mimevan.androidbase.util;

import java.util.List;

public class CollectionUtils {
    /**
     *
     * 判断集合是否不是空，若为空返回false，不为空返回true
     */
    public static boolean isNotEmpty(List<?> list) {
        return !((list == null) || (list.isEmpty()));
    }
}
