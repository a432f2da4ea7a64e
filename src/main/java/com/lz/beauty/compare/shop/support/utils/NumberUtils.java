/*
 * Rounds a float half-up to a given number of decimals. It goes through Float.toString, so 2.345f
 * rounded to 2 decimals gives 2.35.
 */
package com.lz.beauty.compare.shop.support.utils;

import java.math.BigDecimal;

public class NumberUtils {
	/**
	 * 保留指定位数的小数，四舍五入
	 */
	public static float limitFloatDecimal(float value, int decimal) {
		return new BigDecimal(Float.toString(value)).setScale(decimal, BigDecimal.ROUND_HALF_UP).floatValue();
	}
}
