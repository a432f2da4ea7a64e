/*
 * Round-trips the logged-in account, the order cart and the per-shop shopping cart through
 * PrefController's stored preferences under Robolectric. Each test writes, then nulls the static
 * in-memory copies so the next read must reload from storage, and finally checks that clearing
 * leaves nothing behind.
 */
package com.lz.beauty.compare.shop.support.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.model.LoginUserModel;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account and the carts survive in the preferences (the in-memory copies are dropped to force a reload).
 */
@RunWith(RobolectricTestRunner.class)
public class PrefControllerTest {

	/**
	 * Resets the static caches after every test so that values cached by one test cannot leak into
	 * the next.
	 */
	@After
	public void dropCaches() {
		PrefController.account = null;
		PrefController.locationModel = null;
		PrefController.shoppings = null;
	}

	@Test
	public void accountRoundTripAndLogout() {
		LoginUserModel user = new LoginUserModel();
		user.setCustomer_id("42");
		user.setNickname("小王");
		PrefController.storageAccount(user);
		// Dropping the cached account makes getAccount read back what storageAccount wrote.
		PrefController.account = null;

		assertEquals("42", PrefController.getAccount().getCustomer_id());
		assertEquals("小王", PrefController.getAccount().getNickname());

		assertTrue(PrefController.clearAccout());
		assertNull(PrefController.getAccount());
	}

	@Test
	public void orderCarRoundTrip() {
		List<OrderListModel.Order> car = new ArrayList<OrderListModel.Order>();
		car.add(new Gson().fromJson("{\"product_id\":\"7\",\"chooseNum\":2}", OrderListModel.Order.class));
		PrefController.storageOrderCar(car);

		assertEquals(1, PrefController.getOrderCar().size());
		assertEquals(2, PrefController.getOrderCar().get(0).chooseNum);

		PrefController.clearOrderCar();
		// After clearOrderCar the cart reads back as an empty list, not as null, since size() is
		// called on it.
		assertEquals(0, PrefController.getOrderCar().size());
	}

	@Test
	public void shoppingCarIsKeptPerShopAndCleared() {
		choose("101");
		List<OrderListModel.Order> car = new ArrayList<OrderListModel.Order>();
		car.add(new Gson().fromJson("{\"product_id\":\"7\",\"chooseNum\":1}", OrderListModel.Order.class));
		PrefController.storageShoppingCar(car);

		// The shopping cart goes by the default shop: shop 102 starts empty while shop 101 still
		// holds its one order.
		choose("102");
		assertEquals(0, PrefController.getShoppingCar().size());
		choose("101");
		assertEquals(1, PrefController.getShoppingCar().size());

		// logging out clears it even when nothing has loaded it in this run
		PrefController.shoppings = null;
		assertTrue(PrefController.clearShoppingCar());
		assertEquals(0, PrefController.getShoppingCar().size());
	}

	/**
	 * Stores a location whose default shop has the given id, then drops the cached location so
	 * that the next cart read goes by that shop.
	 */
	private static void choose(String shopId) {
		ShopLocationModel model = new Gson().fromJson("{\"addObj\":[{\"shop_id\":\"" + shopId + "\"}]}",
				ShopLocationModel.class);
		model.setDefShop(model.getAddObj().get(0));
		PrefController.storageShopLocation(model);
		PrefController.locationModel = null;
	}
}
