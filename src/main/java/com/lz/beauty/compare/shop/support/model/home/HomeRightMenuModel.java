/*
 * Holds the home screen's right-side menu as a list of entries, each carrying display text, an
 * image name and a page id, all as plain strings.
 */
package com.lz.beauty.compare.shop.support.model.home;

import java.util.List;

/**
 * 首页右侧菜单列表
 */
public class HomeRightMenuModel {
    private List<HomeMenu> addObj;

    public class HomeMenu {
        public String text;
        public String image_name;
        public String app_page_id;
    }

    public List<HomeMenu> getAddObj() {
        return addObj;
    }

    public void setAddObj(List<HomeMenu> addObj) {
        this.addObj = addObj;
    }
}
