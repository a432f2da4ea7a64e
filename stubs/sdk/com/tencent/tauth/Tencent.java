/*
 * Stand-in for the Tencent QQ open SDK (not served by any registry). QQ sign-in and sharing are
 * not rebuilt: every call that would go to QQ answers the listener with an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {
	static final UiError UNAVAILABLE = new UiError(-1, "QQ is not available", null);
	private final QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onError(UNAVAILABLE);
		return -1;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(UNAVAILABLE);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(UNAVAILABLE);
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		return false;
	}

	public void setOpenId(String openId) {
	}

	public void setAccessToken(String accessToken, String expiresIn) {
	}

	public QQToken getQQToken() {
		return token;
	}
}
