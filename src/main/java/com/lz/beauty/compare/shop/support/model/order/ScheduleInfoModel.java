/*
 * Holds an order's progress steps, each with an int update type that reads 0 when never assigned,
 * a time string and text content.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 订单进度
 */
public class ScheduleInfoModel {
    private List<ScheduleInfo> addObj;

    public class ScheduleInfo {
        public int update_type;
        public String update_time;
        public String content;
    }

    public List<ScheduleInfo> getAddObj() {
        return addObj;
    }

    public void setAddObj(List<ScheduleInfo> addObj) {
        this.addObj = addObj;
    }
}
