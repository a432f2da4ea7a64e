/*
 * Drives the app's two HTTP entry points against the backend that TestSupport starts once for the
 * class: HttpRequestClient.doPost with a DataCallBack, and HttpReqClient.post with a
 * BaseJsonHttpResponse. Each test hands in a callback that writes into a one-slot array, then
 * polls until that slot is filled, so both success and failure have to reach the callback. A
 * successful answer arrives as a JSONObject, and an answer that is a JSON array is expected
 * wrapped under the key addObj. A failure reaches the callback carrying the type number given with
 * the request, which lets each assertion tell which request failed.
 */
package com.lz.beauty.compare.shop.support.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.TestSupport;
import com.lz.beauty.compare.shop.support.http.response.BaseJsonHttpResponse;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.interfaces.ResponseCallBack;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopstub.StubBackend;

/**
 * Both HTTP clients of the app against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestClientTest {
	/**
	 * Base used by the plain-HTTP requests; the HTTPS test spells out its own host.
	 */
	private static final String API = "http://www.shop-api.example/merchants/api/front/1.9/";

	@BeforeClass
	public static void startBackend() throws Exception {
		TestSupport.startBackend();
	}

	/**
	 * The callbacks leave the slot empty until the request has ended, so a non-null first element
	 * means the answer or the failure has arrived.
	 */
	private static void waitFor(final Object[] answer) throws Exception {
		TestSupport.waitFor(() -> answer[0] != null);
	}

	/**
	 * Holds the outcome of one doPost: processData stores the data passed through Utils.toJson,
	 * and onFailed stores "failed " plus the type, so the slot ends up holding either a JSONObject
	 * or a string such as "failed 5". onHttpStart and onFinish write nothing, so neither can fill
	 * the slot before the outcome is known.
	 */
	static class Recorder implements DataCallBack {
		final Object[] answer = new Object[1];

		@Override
		public <T> void processData(T data, boolean isSuccess, int type) {
			answer[0] = Utils.toJson(data);
		}

		@Override
		public void onHttpStart() {
		}

		@Override
		public void onFailed(int type) {
			answer[0] = "failed " + type;
		}

		@Override
		public void onFinish(int type) {
		}
	}

	@Test
	public void doPostHandsTheAnswerToTheCallBack() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("device_type", "1");
		Recorder recorder = new Recorder();
		// Type 2 only travels back to the callback. The request log is then expected to hold the
		// method, the URL and the form body device_type=1, separated by spaces.
		HttpRequestClient.doPost(BeautyApplication.getBeautyContext(), API + "version", params, recorder, 2);
		waitFor(recorder.answer);

		JSONObject response = (JSONObject) recorder.answer[0];
		assertEquals(1, response.getInt("version_number_android"));
		assertTrue(StubBackend.requests().contains("POST http://www.shop-api.example/merchants/api/front/1.9/version device_type=1"));
	}

	@Test
	public void doPostOverHttpsWrapsAnArrayAnswer() throws Exception {
		Recorder recorder = new Recorder();
		// HTTPS with null params. The addresses answer is a JSON array, which the callback is
		// expected to receive as an object whose addObj holds that array.
		HttpRequestClient.doPost(BeautyApplication.getBeautyContext(),
				"https://www.shop.example/merchants/api/front/1.9/customers/addresses", null, recorder, 8);
		waitFor(recorder.answer);

		JSONObject response = (JSONObject) recorder.answer[0];
		assertEquals("501", response.getJSONArray("addObj").getJSONObject(0).getString("address_id"));
	}

	@Test
	public void doPostFailsWhenTheServerCannotBeReached() throws Exception {
		Recorder recorder = new Recorder();
		// The host can't be reached, so the outcome must be onFailed with the type 5 passed here,
		// never processData.
		HttpRequestClient.doPost(BeautyApplication.getBeautyContext(), "http://unknown.host.example/", null, recorder, 5);
		waitFor(recorder.answer);
		assertEquals("failed 5", recorder.answer[0]);
	}

	@Test
	public void doPostFailsWhenTheServerAnswersNoJson() throws Exception {
		Recorder recorder = new Recorder();
		// This host answers, but not with JSON; that too must end in onFailed with type 6 rather
		// than in processData.
		HttpRequestClient.doPost(BeautyApplication.getBeautyContext(),
				"http://www.beauty-shop.example/merchants/api/front/1.9/service_agreement", null, recorder, 6);
		waitFor(recorder.answer);
		assertEquals("failed 6", recorder.answer[0]);
	}

	@Test
	public void httpReqClientTellsTheCallBackWhenTheServerCannotBeReached() throws Exception {
		final Object[] answer = new Object[1];
		// The handler is built with type 9. On a failed request it calls resCallBack with a null
		// response, which this callback turns into "failed 9".
		HttpReqClient.post("http://unknown.host.example/", null, new BaseJsonHttpResponse(BeautyApplication.getBeautyContext(), 9,
				new ResponseCallBack() {
					@Override
					public void resCallBack(int type, JSONObject response) {
						answer[0] = response == null ? "failed " + type : response;
					}
				}, false));
		waitFor(answer);
		assertEquals("failed 9", answer[0]);
	}

	@Test
	public void httpReqClientPostsTheShopParamsAndWrapsAnArray() throws Exception {
		final Object[] answer = new Object[1];
		JsonHttpResponseHandler handler = new BaseJsonHttpResponse(BeautyApplication.getBeautyContext(), 7,
				new ResponseCallBack() {
					@Override
					public void resCallBack(int type, JSONObject response) {
						answer[0] = response == null ? "null" : response;
					}
				}, false);
		// The params are null, yet the request is expected to carry merchant_code and the device
		// token, so post must add the shop's parameters itself.
		HttpReqClient.post(API + "options/shops-for-switch", null, handler);
		waitFor(answer);

		JSONObject response = (JSONObject) answer[0];
		assertEquals("101", response.getJSONArray("addObj").getJSONObject(0).getString("shop_id"));
		String request = null;
		// Keeps the last logged line for this path, in case the log holds more than one.
		for (String line : StubBackend.requests()) {
			if (line.contains("shops-for-switch")) {
				request = line;
			}
		}
		assertNotNull(request);
		assertTrue(request, request.contains("merchant_code=10229"));
		assertTrue(request, request.contains("device_token=" + Utils.getUniqueIdentification()));
	}
}
