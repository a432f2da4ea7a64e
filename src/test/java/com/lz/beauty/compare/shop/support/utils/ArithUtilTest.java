/*
 * Checks that ArithUtil's add, sub and mul give exact decimal results, and that div rounds half up
 * and refuses a negative scale.
 */
package com.lz.beauty.compare.shop.support.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Prices are added, subtracted, multiplied and divided exactly, as decimals.
 */
public class ArithUtilTest {

	@Test
	public void addSubMulAreExactDecimals() {
		assertEquals(0.3, ArithUtil.add(0.1, 0.2), 0);
		assertEquals(0.1, ArithUtil.sub(1.0, 0.9), 0);
		assertEquals(3.3, ArithUtil.mul(3, 1.1), 0);
	}

	@Test
	public void divRoundsHalfUpToTheScale() {
		assertEquals(0.67, ArithUtil.div(2, 3, 2), 0);
		// 35/10 is 3.5, which rounds half up to 4 at scale 0, while the two-argument div keeps ten
		// places.
		assertEquals(4, ArithUtil.div(35, 10, 0), 0);
		assertEquals(0.3333333333, ArithUtil.div(1, 3), 0);
	}

	@Test(expected = IllegalArgumentException.class)
	public void divRefusesANegativeScale() {
		ArithUtil.div(1, 3, -1);
	}
}
