/*
 * Sends HTTP requests through the loopj clients, adding shared fields to every call. For POST, the
 * caller's params (or a new empty set) get the account's customer id when logged in, plus the
 * device token and merchant code. For GET, the same id and token go into a query string. Both
 * methods check the network first. When offline they only show a short toast and never invoke the
 * response handler. getClient picks the synchronous or asynchronous client based on whether the
 * calling thread has a Looper.
 */
package com.lz.beauty.compare.shop.support.http;

import android.os.Looper;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;

public class HttpReqClient {
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static SyncHttpClient syncClient = new SyncHttpClient();

	static {
		// Both static clients are set up once: 20000 ms connect and response timeouts, and up to 3
		// retries with 20000 ms between them.
		client.setTimeout(20000);
		client.setConnectTimeout(20000);
		client.setResponseTimeout(20000);
		client.setMaxRetriesAndTimeout(3, 20000);
		syncClient.setTimeout(20000);
		syncClient.setConnectTimeout(20000);
		syncClient.setResponseTimeout(20000);
		syncClient.setMaxRetriesAndTimeout(3, 20000);
	}

	public static void post(String url, RequestParams params,
			JsonHttpResponseHandler jsonHttpResponseHandler) {
		if (params != null) {
			System.out.println("Params ========>> " + params.toString());
		} else {
			// A null params argument is replaced so the shared fields can still be attached.
			params = new RequestParams();
		}
		if (PrefController.getAccount() != null) {
			params.put("counter_customer_id", PrefController.getAccount()
					.getCustomer_id());
		}
		// These fields are put after the caller's values, so they are added even when the caller
		// supplied none.
		params.put("device_token", Utils.getUniqueIdentification());
		params.put("merchant_code", "10229");
		if (Utils.isNetworkConnected()) {
			getClient().post(url, params, jsonHttpResponseHandler);
		} else {
			ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "无网络连接");
		}
	}

	public static void get(String url, JsonHttpResponseHandler responseHandler) {
		if (Utils.isNetworkConnected()) {
			// Example: with customer id 7 the url "u" becomes
			// "u?counter_customer_id=7&device_token=<id>", so the url passed in must not already
			// carry a query.
			url = url + "?";
			if (PrefController.getAccount() != null) {
				url = url
						+ ("counter_customer_id="
								+ PrefController.getAccount().getCustomer_id() + "&");
			}
			url += "device_token=";
			url += Utils.getUniqueIdentification();
			getClient().get(url, responseHandler);
		} else {
			// The handler is not called here, so no success or failure callback follows.
			ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "无网络连接");
		}
	}

	// Threads without a Looper cannot receive async callbacks, so they use the synchronous client
	private static AsyncHttpClient getClient() {
		if (Looper.myLooper() == null) {
			return syncClient;
		} else {
			return client;
		}
	}
}
