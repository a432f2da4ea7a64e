/*
 * Callback set for one request: a start hook, generic data delivery with a success flag and int
 * type, and failure and finish hooks.
 */
package com.lz.beauty.compare.shop.support.http.utils;

public interface DataCallBack {
	/**
	 * 处理数据
	 */
	public <T> void processData(T data, boolean isSuccess, int type);

	public void onHttpStart();

	public void onFailed(int type);

	public void onFinish(int type);
}
