/*
 * Entry point for requests made through HttpUrlUtils. doGet, doPost and getGlobal all go to
 * getDataFromServer. That method creates a BaseHandler on the calling thread and an HttpUrlUtils
 * whose listener packs each event and the request type into a Message for that handler. It then
 * shows progress, calls onHttpStart, and starts a GET or POST. Results reach DataCallBack on the
 * calling thread.
 */
package com.lz.beauty.compare.shop.support.http.utils;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;

import java.util.HashMap;
import java.util.Map;

public class HttpRequestClient {
	public static final int HTTP_GET = 1;
	public static final int HTTP_POST = 2;
	/**
	 * Reassigned by each getDataFromServer call, so it refers only to the most recent request's
	 * instance.
	 */
	private static HttpUrlUtils httpUrlUtils;

	public static void doGet(Context context, String url, DataCallBack callBack, int type) {
		// GET sends no content type or body parameters.
		getDataFromServer(context, url, null, null, HTTP_GET, callBack, type);
	}

	public static void doPost(Context context, String url,
			Map<String, Object> param, DataCallBack callBack, int type) {
		getDataFromServer(context, url, null, param, HTTP_POST, callBack, type);
	}

	public static void doPost(Context context, String url,
			String contentType, Map<String, Object> param,
			DataCallBack callBack, int type) {
		getDataFromServer(context, url, contentType, param, HTTP_POST, callBack,
				type);
	}
	
	public static void getGlobal(Context context, DataCallBack callBack, int type) {
		Map<String, Object> params = new HashMap<String, Object>();
		// If getUserLocation() or getDefShop() returns null, a NullPointerException is thrown
		// before the request or any callback starts.
		params.put("longitude", BeautyApplication.getUserLocation().getLongitude());
		params.put("latitude", BeautyApplication.getUserLocation().getLatitude());
		params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
		doPost(context, "http://www.shop-api.example/merchants/api/front/1.9/global-configs", 
				params, callBack, type);
	}

	public static void getDataFromServer(final Context context, String url,
			String contentType, Map<String, Object> params, int requestType,
			final DataCallBack callBack, final int type) {
		// The handler binds to the calling thread, which must have a Looper and is where
		// DataCallBack will run.
		final BaseHandler handler = new BaseHandler(context, callBack);
		httpUrlUtils = new HttpUrlUtils(context, url, contentType,
				new HttpListener() {
					@Override
					public void action(int actionCode, String object) {
						Message msg = new Message();
						msg.getData().putInt("type", type);
						switch (actionCode) {
						case EVENT_CLOSE_SOCKET:
							msg.what = EVENT_CLOSE_SOCKET;
							break;
						case EVENT_GET_DATA_EEEOR:
							msg.what = EVENT_GET_DATA_EEEOR;
							msg.obj = null;
							break;

						case EVENT_GET_DATA_SUCCESS:
							try {
								// Wrap a top-level array in an object
								if (object.startsWith("[")) {
									object = "{\"addObj\":" + object + "}";
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							System.out.println("Response ===>> " + object);
							msg.obj = object;
							msg.what = EVENT_GET_DATA_SUCCESS;
							break;
						case EVENT_NETWORD_EEEOR:
							msg.what = EVENT_NETWORD_EEEOR;
							break;
						case EVENT_NOT_NETWORD:
							msg.what = EVENT_NOT_NETWORD;
							break;
						}
						handler.sendMessage(msg);
					}
				}, requestType);

		try {
			((BaseActivity) context).actionProgress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// onHttpStart fires before the request is issued.
		callBack.onHttpStart();

		// A requestType other than HTTP_GET or HTTP_POST sends nothing.
		if (requestType == HTTP_GET) {
			httpUrlUtils.getRequeest();
		} else if (requestType == HTTP_POST) {
			httpUrlUtils.postRequest(params);
		}
	}
}
