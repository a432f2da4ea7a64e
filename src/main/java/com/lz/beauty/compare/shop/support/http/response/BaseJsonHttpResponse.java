/*
 * Adapts loopj JSON callbacks to ResponseCallBack, passing along the request type given at
 * construction. Success delivers a JSONObject, with arrays wrapped under "addObj". Failure or a
 * null body delivers null. When the context is a BaseActivity, its progress view is shown as soon
 * as the handler is built and hidden after each outcome. For other contexts the cast fails and the
 * exception is only printed.
 */
package com.lz.beauty.compare.shop.support.http.response;

import android.content.Context;
import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lz.beauty.compare.shop.support.interfaces.ResponseCallBack;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.LogUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络请求返回数据基类
 */
public class BaseJsonHttpResponse extends JsonHttpResponseHandler {

	private LogUtil myLog = new LogUtil("HttpResponse");
	private ResponseCallBack callBack;
	private int type;
	private Context context;

	/**
	 * Progress becomes visible at construction, not at request start, so build this handler right
	 * before sending the request.
	 */
	public BaseJsonHttpResponse(Context context, int type,
			ResponseCallBack callBack, boolean isShow) {
		super();
		this.context = context;
		this.type = type;
		this.callBack = callBack;
		try {
			((BaseActivity) context).actionProgress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		myLog.e(responseString);
		System.out.println("Error ==>> " + throwable.getMessage());
		// Failure reaches the caller as a null result, so callers must treat null as an error.
		callBack.resCallBack(type, null);
		try {
			((BaseActivity) context).actionProgress.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 超时、无网络及返回JSON错误体时同样通知调用方
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		// JSON error bodies are turned into text and sent through the String overload, so every
		// failure takes one path. A null body becomes a null string.
		onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONArray errorResponse) {
		onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONArray response) {
		super.onSuccess(statusCode, headers, response);
		// An empty array "[]" is still wrapped. For example, [1,2] becomes {"addObj":[1,2]}.
		if (response != null && !response.toString().isEmpty()) {
			try {
				// Wrap the array in an object so callers always receive a JSONObject
				JSONObject obj = new JSONObject("{\"addObj\":" + response.toString() + "}");
				System.out.println("Response ==>> " + obj.toString());
				callBack.resCallBack(type, obj);
				myLog.i(response.toString());
			} catch (Exception e) {
				// If wrapping throws, no callback is made for this response, but the progress view
				// is still hidden below.
				e.printStackTrace();
			}
		} else {
			callBack.resCallBack(type, null);
		}
		try {
			((BaseActivity) context).actionProgress.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		// A null object is passed on as null, the same as a failure.
		if (response != null && !response.toString().isEmpty()) {
			myLog.i(response.toString());
			System.out.println("Response ==>> " + response.toString());
			callBack.resCallBack(type, response);
		} else {
			callBack.resCallBack(type, null);
		}
		// The view is hidden only after the callback returns, so the callback runs while progress
		// is still shown.
		try {
			((BaseActivity) context).actionProgress.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
