/*
 * Holds the external-storage cache directory path and a static flag for the WeChat pay result.
 */
package com.lz.beauty.compare.shop.support;

import android.os.Environment;

public class Contants {
	/** 应用缓存目录 */
	public static final String BEAUTY_PATH = Environment.getExternalStorageDirectory().getPath() + "/beauty/";
	/** 微信支付结果，由微信支付回调置为true */
	public static boolean wechatPaySuccess = false;
}
