/*
 * Holds one print order together with a list of config tags; the setters keep the references they
 * are given, so later edits to the list show through here.
 */
package com.mimevan.print.entity;

import java.io.Serializable;
import java.util.List;

public class CommentReturnEntity implements Serializable {

    private PrintOrders order;
    private List<ConfigEntity> tagList;

    public PrintOrders getOrder() {
        return order;
    }

    public List<ConfigEntity> getTagList() {
        return tagList;
    }

    public void setOrder(PrintOrders order) {
        this.order = order;
    }

    public void setTagList(List<ConfigEntity> tagList) {
        this.tagList = tagList;
    }
}
