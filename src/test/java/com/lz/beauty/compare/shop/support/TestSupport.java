package com.lz.beauty.compare.shop.support;

import android.os.Looper;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.model.LoginUserModel;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Shadows;

import shopstub.StubBackend;

/**
 * What the tests share: the stand-in backend, waiting for the app's answers, a chosen shop and a signed-in customer.
 */
public class TestSupport {

	public static void startBackend() throws Exception {
		StubBackend.start();
	}

	/** Runs the main looper (and its clock) until the condition holds, for at most ten seconds. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** The shop the customer has chosen, as LoadingActivity stores it. */
	public static void chooseShop(String shopId, String name) {
		ShopLocationModel model = new Gson().fromJson(
				"{\"addObj\":[{\"shop_id\":\"" + shopId + "\",\"name\":\"" + name + "\"}]}", ShopLocationModel.class);
		model.setDefShop(model.getAddObj().get(0));
		PrefController.storageShopLocation(model);
	}

	public static void login(String customerId) {
		LoginUserModel user = new LoginUserModel();
		user.setCustomer_id(customerId);
		PrefController.storageAccount(user);
	}
}
