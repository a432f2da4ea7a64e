/*
 * Holds the message home list: named notification categories, each tagged with an int type id that
 * reads 0 when never assigned.
 */
package com.lz.beauty.compare.shop.support.model.notification;

import java.util.List;

/**
 * 消息首页
 */
public class NotificationModel {
    private List<MyNotification> addObj;

    public class MyNotification {
        public String name;
        public int notice_type_id;
    }

    public List<MyNotification> getAddObj() {
        return addObj;
    }

    public void setAddObj(List<MyNotification> addObj) {
        this.addObj = addObj;
    }
}
