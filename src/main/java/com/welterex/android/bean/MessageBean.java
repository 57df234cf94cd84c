/*
 * Plain data holder for a message's title and date, both unchecked Strings that stay null until
 * set.
 */
package com.welterex.android.bean;

/**
 * 消息
 */
public class MessageBean {
    private String title;
    private String date;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
