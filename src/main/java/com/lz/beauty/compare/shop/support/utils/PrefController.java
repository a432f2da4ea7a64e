/*
 * Saves model objects to SharedPreferences by Java-serializing them and storing the Base64 text.
 * Each model type gets its own preferences file, and the MD5 of its class name serves as both the
 * file name and the key. Static fields keep the last value saved or loaded. The account, area and
 * shop location are read from disk only while their cache is null, but both order lists are
 * re-read on every get. The shopping-cart key also includes the default shop's id, so it needs a
 * stored shop location. The clear methods wipe a whole file and drop or empty the cache, and
 * simple typed parameter helpers sit alongside.
 */
package com.lz.beauty.compare.shop.support.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.model.AreaModel;
import com.lz.beauty.compare.shop.support.model.LoginUserModel;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefController {
	/**
	 * Cached copies of the stored models; a null value means the next getter call reads from disk.
	 */
	static LoginUserModel account;
	static List<OrderListModel.Order> shoppings;
	static List<OrderListModel.Order> orders;
	static AreaModel area;
	static ShopLocationModel locationModel;


	public static void storageAccount(LoginUserModel user) {
		// The same MD5 string is used as both file name and key, and the getter and clear methods
		// recompute it the same way.
		String name = Utils.MD5(LoginUserModel.class.getSimpleName());
		account = user;
		storageObject(user, name, name);
	}
	
	public static LoginUserModel getAccount() {
		if (account == null) {
			String name = Utils.MD5(LoginUserModel.class.getSimpleName());
			// If nothing is stored or decoding fails, account stays null and the next call reads
			// the disk again.
			account = loadObject(name, name);
		}
		return account;
	}

	public static void storageOrderCar(List<OrderListModel.Order> orderList) {
		String name = Utils.MD5(OrderListModel.Order.class.getSimpleName());
		orders = orderList;
		storageObject((Serializable) orderList, name, name);
	}

	public static List<OrderListModel.Order> getOrderCar() {
		String name = Utils.MD5(OrderListModel.Order.class.getSimpleName());
		// Always reloads, replacing the cache. When nothing is stored, an empty list is saved
		// first, so later calls load a stored empty list.
		orders = loadObject(name, name);
		if (orders == null){
			orders = new ArrayList<>();
			storageOrderCar(orders);
		}
		return orders;
	}

	public static void storageShoppingCar(List<OrderListModel.Order> orderList) {
		// The key adds "shopping" and the default shop id, so each shop keeps its own cart. Both
		// this method and its getter dereference getShopLocation().getDefShop().
		String name = Utils.MD5(OrderListModel.Order.class.getSimpleName() + "shopping"
                                + PrefController.getShopLocation().getDefShop().shop_id);
		shoppings = orderList;
		storageObject((Serializable) orderList, name, name);
	}
	
	public static List<OrderListModel.Order> getShoppingCar() {
		String name = Utils.MD5(OrderListModel.Order.class.getSimpleName() + "shopping"
                                + PrefController.getShopLocation().getDefShop().shop_id);
		shoppings = loadObject(name, name);
		if (shoppings == null){
			shoppings = new ArrayList<>();
			storageShoppingCar(shoppings);
		}
		return shoppings;
	}

	public static void storageArea(AreaModel locationModel) {
		String name = Utils.MD5(AreaModel.class.getSimpleName());
		area = locationModel;
		storageObject(locationModel, name, name);
	}

	public static AreaModel getArea() {
		if (area == null) {
			String name = Utils.MD5(AreaModel.class.getSimpleName());
			area = loadObject(name, name);
		}
		return area;
	}

	public static void storageShopLocation(ShopLocationModel locationModel) {
		String name = Utils.MD5(ShopLocationModel.class.getSimpleName());
		PrefController.locationModel = locationModel;
		// A shop location with no default shop is only logged; it is still cached and stored.
		if (locationModel.getDefShop() == null) {
			System.out.println("---------========== Null ==========---------");
		}
		storageObject(locationModel, name, name);
	}

	public static ShopLocationModel getShopLocation() {
		if (locationModel == null) {
			String name = Utils.MD5(ShopLocationModel.class.getSimpleName());
			locationModel = loadObject(name, name);
		}
		return locationModel;
	}

	public static boolean clearAccout() {
		SharedPreferences spf = sharedPref(Utils.MD5(LoginUserModel.class
				.getSimpleName()));
		account = null;
		// Clears every entry in the file and commits synchronously; the return value is commit's
		// success flag.
		return spf.edit().clear().commit();
	}

	public static boolean clearOrderCar() {
		SharedPreferences spf = sharedPref(Utils.MD5(OrderListModel.Order.class
				.getSimpleName()));
		orders = null;
		return spf.edit().clear().commit();
	}
	
	public static boolean clearShoppingCar() {
		SharedPreferences spf = sharedPref(Utils.MD5(OrderListModel.Order.class
				.getSimpleName() + "shopping"
                + PrefController.getShopLocation().getDefShop().shop_id));
		// The cached list is emptied in place, so callers still holding it see it empty.
		if (shoppings != null)
			shoppings.clear();
		return spf.edit().clear().commit();
	}

	public static boolean clearArea() {
		SharedPreferences spf = sharedPref(Utils.MD5(AreaModel.class
				.getSimpleName()));
		area = null;
		return spf.edit().clear().commit();
	}

	public static boolean clearShopLocation() {
		SharedPreferences spf = sharedPref(Utils.MD5(ShopLocationModel.class
				.getSimpleName()));
		locationModel = null;
		return spf.edit().clear().commit();
	}

	public static SharedPreferences sharedPref(String name) {
		return BeautyApplication.getBeautyContext().getSharedPreferences(name,
				Context.MODE_PRIVATE);
	}

	/**
	 * The object is serialized into memory, Base64-encoded and committed synchronously. An
	 * IOException is logged and nothing is written.
	 */
	public static <T extends Serializable> void storageObject(T entity,
			String fileName, String keyName) {
		try {
			ByteArrayOutputStream toByte = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(toByte);
			oos.writeObject(entity);
			String str = Base64.encodeToString(toByte.toByteArray(),
					Base64.DEFAULT);
			sharedPref(fileName).edit().putString(keyName, str).commit();
		} catch (IOException e) {
			Log.e("Prefernce", e.toString());
		}
	}

	/**
	 * The cast is unchecked, so the caller's expected type must match what was stored. Any
	 * failure, such as corrupt text or a class that cannot be read back, is logged and returns
	 * null, just as a missing key does.
	 */
	public static <T extends Serializable> T loadObject(String fileName,
			String keyName) {
		try {
			SharedPreferences sharedPreferences = sharedPref(fileName);
			if (sharedPreferences != null) {
				String content = sharedPreferences.getString(keyName, null);
				if (content != null) {
					byte[] base64Bytes = Base64.decode(content, Base64.DEFAULT);
					ByteArrayInputStream bais = new ByteArrayInputStream(
							base64Bytes);
					ObjectInputStream ois = new ObjectInputStream(bais);
					return (T) ois.readObject();
				}
			}
		} catch (Exception e) {
			Log.e("Prefernce", e.toString());
		}
		return null;
	}

	/**
	 * Only String and Boolean values are written; other types are skipped, though the commit still
	 * runs.
	 */
	public static void storageParam(String fileName, String key, Object value) {
		SharedPreferences preferences = sharedPref(fileName);
		SharedPreferences.Editor editor = preferences.edit();
		if(value instanceof String ){
			editor.putString(key,(String)value);
		} else if (value instanceof Boolean){
			editor.putBoolean(key, (Boolean)value);
		}
		editor.commit();
	}
	
	public static String loadParam(String fileName, String key) {
		SharedPreferences preferences = sharedPref(fileName);
		if (preferences != null) {
			return preferences.getString(key, "");
		}
		return "";
	}
	
	public static int loadIntParam(String fileName, String key) {
		SharedPreferences preferences = sharedPref(fileName);
		if (preferences != null) {
			return preferences.getInt(key, 0);
		}
		return 0;
	}
	
	public static Boolean loadBooleanParam(String fileName, String key) {
		// A value saved through storageParam as a Boolean is returned as stored. Otherwise the
		// value is read as a string: missing or empty gives false, and Boolean.valueOf gives true
		// only for "true" in any case, so "yes" gives false.
		Object stored = sharedPref(fileName).getAll().get(key);
		if (stored instanceof Boolean) {
			return (Boolean) stored; // storageParam存的布尔值
		}
		String result = loadParam(fileName, key);
		if (TextUtils.isEmpty(result)){
			return false;
		}
		return Boolean.valueOf(result);
	}
	
	/**
	 * Reads from the fixed "params" file. A missing key yields "", which JSONObject rejects, so
	 * the method prints the exception and returns null.
	 */
	public static JSONObject loadParams(String key) {
		SharedPreferences preferences = sharedPref("params");
		if (preferences != null) {
			String value = preferences.getString(key, "");
			try {
				return new JSONObject(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
}
