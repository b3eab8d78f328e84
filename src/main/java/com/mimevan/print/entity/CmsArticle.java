/*
 * Read-only article with a title and an HTML content string; nothing here assigns either field.
 */
package com.mimevan.print.entity;

import java.io.Serializable;

/**
 * cms文章
 */
public class CmsArticle implements Serializable {

    private String title; // 标题
    private String content; // 内容(html)

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
