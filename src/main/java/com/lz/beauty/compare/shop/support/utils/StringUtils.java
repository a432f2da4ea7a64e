/*
 * A null-safe emptiness check. Whitespace such as " " counts as not empty.
 */
package com.lz.beauty.compare.shop.support.utils;

public class StringUtils {
	/**
	 * 字符串为null或长度为0
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
