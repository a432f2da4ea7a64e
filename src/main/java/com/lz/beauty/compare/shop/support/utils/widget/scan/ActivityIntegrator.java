/*
 * Starts CaptureActivity for a result from the given activity, using REQUEST_CODE so the caller
 * can pick out the scan in its onActivityResult.
 */
package com.lz.beauty.compare.shop.support.utils.widget.scan;

import android.app.Activity;
import android.content.Intent;

import com.lz.beauty.compare.shop.zxing.support.CaptureActivity;

/**
 * 打开扫码界面，结果在onActivityResult中以REQUEST_CODE返回，扫到的内容在extra "result"中
 */
public class ActivityIntegrator {
	public static final int REQUEST_CODE = 0x0000c0de;
	private final Activity activity;

	public ActivityIntegrator(Activity activity) {
		this.activity = activity;
	}

	public void initiateScan() {
		activity.startActivityForResult(new Intent(activity, CaptureActivity.class), REQUEST_CODE);
	}

	/**
	 * @param cameraId 摄像头编号(扫码界面用默认摄像头)；结果同样以REQUEST_CODE返回
	 */
	public void initiateScan(int cameraId) {
		// Delegates to the no-argument form; cameraId is not passed on to the scan screen.
		initiateScan();
	}
}
