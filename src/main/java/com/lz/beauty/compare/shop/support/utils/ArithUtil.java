/*
 * Does decimal-exact arithmetic on doubles by turning each operand into a BigDecimal through
 * Double.toString, so add(0.1, 0.2) returns 0.3 rather than 0.30000000000000004.
 */
package com.lz.beauty.compare.shop.support.utils;

import java.math.BigDecimal;

/**
 * 精确的加减乘除，用于金额计算
 */
public class ArithUtil {
	/** 除法默认精度 */
	private static final int DEF_DIV_SCALE = 10;

	public static double add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double div(double v1, double v2) {
		return div(v1, v2, DEF_DIV_SCALE);
	}

	/**
	 * @param scale 保留的小数位数，四舍五入
	 */
	public static double div(double v1, double v2, int scale) {
		// A negative scale is rejected, and a zero divisor makes BigDecimal throw
		// ArithmeticException. Rounding is half-up, so div(2, 3, 2) gives 0.67.
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
