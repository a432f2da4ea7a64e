/*
 * Turns HttpListener event messages into DataCallBack calls and short toasts on the thread whose
 * Looper it was created on. Each message carries the request type in its data bundle. After
 * dispatch, every message hides the BaseActivity progress view and ends with onFinish, whatever
 * its event code.
 */
package com.lz.beauty.compare.shop.support.http.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;

class BaseHandler extends Handler {

	private DataCallBack callBack;
	private Context context;

	/**
	 * The no-argument Handler constructor binds to the current thread's Looper, so this must be
	 * created on a thread that has one.
	 */
	public BaseHandler(Context context, DataCallBack callBack) {
		super();
		this.context = context;
		this.callBack = callBack;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == HttpListener.EVENT_GET_DATA_SUCCESS) {
			// A success event without a payload is reported as a failure.
			if (msg.obj == null) {
				callBack.onFailed(msg.getData().getInt("type"));
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "获取网络数据失败！");
			} else {
				callBack.processData(msg.obj, true, msg.getData().getInt("type"));
			}
		} else if (msg.what == HttpListener.EVENT_NOT_NETWORD) {
			callBack.onFailed(msg.getData().getInt("type"));
			ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "当前无网络！");
		} else if (msg.what == HttpListener.EVENT_NETWORD_EEEOR) {
			callBack.onFailed(msg.getData().getInt("type"));
			System.out.println("Type =========================>> " + msg.getData().getInt("type"));
			ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "网络异常！");
		} else if (msg.what == HttpListener.EVENT_GET_DATA_EEEOR) {
			callBack.onFailed(msg.getData().getInt("type"));
			ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "获取网络数据失败！");
		} else if (msg.what == HttpListener.EVENT_CLOSE_SOCKET) {
			ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "链接断开！");
		}
		try {
			((BaseActivity) context).actionProgress.setVisibility(View.GONE);
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// This runs for every message, including unrecognised codes, so onFinish follows any
		// success or failure call.
		callBack.onFinish(msg.getData().getInt("type"));
	}
}
