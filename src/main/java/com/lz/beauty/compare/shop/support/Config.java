/*
 * Reads the app theme color from the color resources through ResLoader.
 */
package com.lz.beauty.compare.shop.support;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

public class Config {
	/**
	 * 主题颜色
	 */
	public static int getThemeColor() {
		return ResLoader.getColor(R.color.theme);
	}
}
