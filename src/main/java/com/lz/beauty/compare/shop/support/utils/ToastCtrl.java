/*
 * Keeps one lazily created shared instance. Its showToast cancels the previous toast, then shows a
 * new one built on the application context, so only the latest message is visible.
 */
package com.lz.beauty.compare.shop.support.utils;

import android.widget.Toast;

import com.lz.beauty.compare.shop.support.BeautyApplication;

/**
 * 全局Toast，新的提示替换正在显示的提示
 */
public class ToastCtrl {
	private static ToastCtrl instance;
	private Toast toast;

	public static synchronized ToastCtrl getInstance() {
		if (instance == null) {
			instance = new ToastCtrl();
		}
		return instance;
	}

	/**
	 * @param duration Toast.LENGTH_SHORT或Toast.LENGTH_LONG
	 */
	public void showToast(int duration, String msg) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(BeautyApplication.getBeautyContext(), msg, duration);
		toast.show();
	}
}
