/*
 * Holds one page of print orders together with a flag for whether it is the last page; both fields
 * are package-private and the flag defaults to false.
 */
package com.mimevan.print.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 打印订单分页返回实体类
 */

public class PrintOrderPageEntity implements Serializable {

    List<PrintOrders> content;
    boolean last;

    public List<PrintOrders> getContent() {
        return content;
    }

    public boolean isLast() {
        return last;
    }

    public void setContent(List<PrintOrders> content) {
        this.content = content;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
