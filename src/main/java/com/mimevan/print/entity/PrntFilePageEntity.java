/*
 * Holds one page of print files and a last-page flag; same shape as PrintOrderPageEntity but with
 * PrintFile items, and the flag defaults to false.
 */
package com.mimevan.print.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 打印文件分页返回实体类
 */

public class PrntFilePageEntity implements Serializable {

    List<PrintFile> content;
    boolean last;

    public List<PrintFile> getContent() {
        return content;
    }

    public boolean isLast() {
        return last;
    }

    public void setContent(List<PrintFile> content) {
        this.content = content;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
