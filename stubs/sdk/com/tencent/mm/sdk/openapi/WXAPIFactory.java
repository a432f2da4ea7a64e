/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk is not served by any registry). WeChat sign-in,
 * sharing and payment are not rebuilt: no request reaches WeChat, sendReq answers false, and no
 * payment is ever reported as made.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
