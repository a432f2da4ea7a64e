/*
 * A lazily created single instance, obtained through a synchronized getInstance, holds one
 * precompiled pattern for phone number checks.
 */
package com.lz.beauty.compare.shop.support.utils;

import java.util.regex.Pattern;

public class StringHelper {
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static StringHelper instance;

	public static synchronized StringHelper getInstance() {
		if (instance == null) {
			instance = new StringHelper();
		}
		return instance;
	}

	/**
	 * 是否为手机号码(1[3-9]开头的11位数字)
	 */
	public boolean isPhoneNumber(String str, boolean strict) {
		// Null gives false. For example, "13812345678" matches, while "12812345678" and a 10-digit
		// number do not.
		return str != null && PHONE.matcher(str).matches();
	}
}
