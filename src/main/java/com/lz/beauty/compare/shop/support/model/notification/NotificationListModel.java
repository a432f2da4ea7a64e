/*
 * Holds a list of notifications, each with title, content, sender, a send time kept as a string,
 * and the comment, article, channel and page ids it refers to.
 */
package com.lz.beauty.compare.shop.support.model.notification;

import java.util.List;

/**
 * 消息列表
 */
public class NotificationListModel {
    private List<Notification> addObj;

    /**
     * This is a non-static inner class, so each Notification needs an enclosing
     * NotificationListModel instance; its int ids read 0 when never assigned.
     */
    public class Notification {
        public int notice_id;
        public String title;
        public String content;
        public String sender;
        public String sent_time;
        public int comment_id;
        public int article_id;
        public int channel_id;
        public String app_page_id;
    }

    public List<Notification> getAddObj() {
        return addObj;
    }

    public void setAddObj(List<Notification> addObj) {
        this.addObj = addObj;
    }
}
