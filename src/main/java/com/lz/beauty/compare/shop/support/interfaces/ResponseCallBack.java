/*
 * Response hook that passes an int request type and the response as an org.json JSONObject.
 */
package com.lz.beauty.compare.shop.support.interfaces;

import org.json.JSONObject;

/**
 * 网络请求事件监听
 */
public interface ResponseCallBack {
	void resCallBack(int type, JSONObject response);
}
