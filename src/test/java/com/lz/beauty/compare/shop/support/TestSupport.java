package com.lz.beauty.compare.shop.support;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.model.LoginUserModel;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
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
		// the shop's global config, as the start caches it
		try {
			Utils.globalDBManager.add(new String(Files.readAllBytes(Paths.get("stubs/data/global-configs.json")), "UTF-8"), shopId);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts an activity shows, including every row of its lists (laid out or not). */
	public static String screenText(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				collect(adapter.getView(i, null, (ViewGroup) view), out);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	public static void login(String customerId) {
		LoginUserModel user = new LoginUserModel();
		user.setCustomer_id(customerId);
		PrefController.storageAccount(user);
	}
}
