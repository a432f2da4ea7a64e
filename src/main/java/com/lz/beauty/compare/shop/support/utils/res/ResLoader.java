/*
 * Reads strings, colors, string arrays and resource identifiers through the application context,
 * so callers need no Context of their own.
 */
package com.lz.beauty.compare.shop.support.utils.res;

import com.lz.beauty.compare.shop.support.BeautyApplication;

/**
 * 资源读取
 */
public class ResLoader {

	public static String getString(int resId) {
		return BeautyApplication.getBeautyContext().getString(resId);
	}

	public static int getColor(int resId) {
		return BeautyApplication.getBeautyContext().getResources().getColor(resId);
	}

	public static String[] getStringArray(int resId) {
		return BeautyApplication.getBeautyContext().getResources().getStringArray(resId);
	}

	/**
	 * 按名称查找资源ID
	 * @param name 资源名称
	 * @param type 资源类型，如drawable、string
	 */
	public static int getIdentifier(String name, String type) {
		// Returns 0 when no resource has that name and type. For example, the name built by
		// ProfileModel.ProfileItem.getImageName can be looked up with the type drawable.
		return BeautyApplication.getBeautyContext().getResources().getIdentifier(name, type,
				BeautyApplication.getBeautyContext().getPackageName());
	}
}
