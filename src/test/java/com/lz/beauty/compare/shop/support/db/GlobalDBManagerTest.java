/*
 * Checks that the global config manager keeps one stored JSON answer per shop id. A later add for
 * the same shop replaces the earlier one, other shops keep their own, and a shop never added reads
 * back as null.
 */
package com.lz.beauty.compare.shop.support.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lz.beauty.compare.shop.support.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The global config is cached per shop in SQLite, through the application's helper.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalDBManagerTest {

	@Test
	public void addThenReadPerShopAndOverwrite() {
		Utils.globalDBManager.add("{\"close_notice\":\"休息中\",\"shop_phone\":\"1\"}", "101");
		Utils.globalDBManager.add("{\"close_notice\":\"营业中\"}", "102");
		// Shop 101 is added a second time, and the read below expects this close_notice, so add
		// must overwrite the shop's first row rather than keep it.
		Utils.globalDBManager.add("{\"close_notice\":\"已打烊\"}", "101");

		assertEquals("已打烊", Utils.globalDBManager.getGlobalResponse("101").getClose_notice());
		assertEquals("营业中", Utils.globalDBManager.getGlobalResponse("102").getClose_notice());
		assertNull(Utils.globalDBManager.getGlobalResponse("103"));
	}
}
