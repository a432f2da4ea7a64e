/*
 * Logs under a tag fixed for each instance. e logs a Throwable together with its stack trace,
 * while other values go through String.valueOf, so null prints as "null".
 */
package com.lz.beauty.compare.shop.support.utils;

import android.util.Log;

public class LogUtil {
	private String tag;

	public LogUtil(String tag) {
		this.tag = tag;
	}

	public void i(Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void e(Object msg) {
		if (msg instanceof Throwable) {
			Log.e(tag, ((Throwable) msg).getMessage(), (Throwable) msg);
		} else {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
