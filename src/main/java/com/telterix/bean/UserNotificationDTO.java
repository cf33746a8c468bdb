/*
 * Holds a notification's title and content as strings, both null until set and stored exactly as
 * given.
 */
package com.telterix.bean;

import java.io.Serializable;

/**
 * 系统通知
 */
public class UserNotificationDTO implements Serializable {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
