/*
 * Stand-in for the Tencent QQ open SDK (not served by any registry): the QQ user's profile can't be
 * fetched, so the listener gets an error.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		listener.onError(new UiError(-1, "QQ is not available", null));
	}
}
