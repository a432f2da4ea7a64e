/*
 * Sends one HTTP request per call on a new background thread and reports the outcome to an
 * HttpListener as an event code. The raw response text is passed along only on success. Callers
 * build an instance with a URL, an optional content type, a listener and a request type, then call
 * getRequeest() or postRequest(params). POST params are form-encoded into a UTF-8 body. The
 * no-network case is reported on the caller's thread, and every other outcome is reported on the
 * worker thread.
 */
package com.lz.beauty.compare.shop.support.http.utils;

import android.content.Context;

import com.lz.beauty.compare.shop.support.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 在子线程中发起GET/POST请求，结果通过HttpListener的事件码返回：
 * 成功(返回JSON)、无网络、网络异常、数据错误(非200或非JSON)
 */
public class HttpUrlUtils {
	/**
	 * Used as both the connect timeout and the read timeout, in milliseconds, so each is 20 s.
	 */
	private static final int TIMEOUT = 20000;
	private String url;
	private String contentType;
	private HttpListener listener;
	private int requestType;

	public HttpUrlUtils(Context context, String url, String contentType, HttpListener listener, int requestType) {
		this.url = url;
		// A null content type falls back to UTF-8 form encoding, which matches the body that
		// postRequest builds.
		this.contentType = contentType == null ? "application/x-www-form-urlencoded; charset=UTF-8" : contentType;
		this.listener = listener;
		this.requestType = requestType;
	}

	public void getRequeest() {
		request(null);
	}

	public void postRequest(Map<String, Object> params) {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					// An '&' goes only between pairs, so {a=1, b=x y} gives "a=1&b=x+y", because
					// URLEncoder turns a space into '+'. The pair order follows the map's
					// iteration order.
					if (body.length() > 0) {
						body.append('&');
					}
					// Values pass through String.valueOf, so a null value is sent as the text
					// "null".
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				}
			} catch (IOException e) {
				// The encoding exception is a subclass of IOException and cannot happen for UTF-8.
				// Here it is only rethrown as an unchecked exception.
				throw new IllegalStateException(e);
			}
		}
		// With null or empty params, the body is an empty string but not null, so an output stream
		// is still opened and zero bytes are written.
		request(body.toString());
	}

	private void request(final String body) {
		// Checked before any thread is created, so this case is reported right away on the calling
		// thread.
		if (!Utils.isNetworkConnected()) {
			listener.action(HttpListener.EVENT_NOT_NETWORD, null);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					// The method depends only on requestType. Whether a body exists does not
					// change it.
					conn.setRequestMethod(requestType == HttpRequestClient.HTTP_POST ? "POST" : "GET");
					// getRequeest passes null, so a GET sends no body and no Content-Type header.
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", contentType);
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					// Any status other than 200 is reported as a data error, and the response body
					// is not read.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						listener.action(HttpListener.EVENT_GET_DATA_EEEOR, null);
						return;
					}
					String data = read(conn.getInputStream());
					// nextValue parses only the first JSON value. A top-level string or number is
					// rejected below, and text that is not JSON throws JSONException.
					Object json = new JSONTokener(data).nextValue();
					if (json instanceof JSONObject || json instanceof JSONArray) {
						// The listener gets the raw text, not the parsed value, so it has to parse
						// the text again.
						listener.action(HttpListener.EVENT_GET_DATA_SUCCESS, data);
					} else {
						listener.action(HttpListener.EVENT_GET_DATA_EEEOR, null);
					}
				} catch (JSONException e) {
					listener.action(HttpListener.EVENT_GET_DATA_EEEOR, null);
				} catch (IOException e) {
					e.printStackTrace();
					// Timeouts, connection failures and stream errors all end up here as a network
					// error.
					listener.action(HttpListener.EVENT_NETWORD_EEEOR, null);
				} finally {
					if (conn != null) {
						// This runs on every path, including the early return after a non-200
						// status.
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * Collects the whole stream in 4 KB chunks and decodes it as UTF-8 only once at the end, so a
	 * multi-byte character split across two chunks is still decoded correctly.
	 */
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
