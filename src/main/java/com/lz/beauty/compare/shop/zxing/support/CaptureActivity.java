/*
 * Runs a camera preview on the svPreview surface and hands each preview frame to a zxing
 * MultiFormatReader. The first frame that decodes ends the activity with RESULT_OK and the text in
 * the extra "result". The camera is opened in onResume and released in onPause, and the surface
 * callback attaches the preview once the surface exists. The manual button finishes with
 * MANUAL_INPUT. The back button finishes without setting a result, which the caller receives as
 * canceled.
 */
package com.lz.beauty.compare.shop.zxing.support;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.kejirj.baadi.R;

import java.io.IOException;

/**
 * 扫码：相机预览的每一帧交给zxing解码，扫到二维码或条码后以extra "result"返回；
 * "手动输入"返回"000"，由调用方改为手动输入
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	/** 调用方约定的"手动输入"结果 */
	public static final String MANUAL_INPUT = "000";
	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		holder = ((SurfaceView) findViewById(R.id.svPreview)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.btnManual).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(MANUAL_INPUT);
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws a RuntimeException when the camera is in use, and it returns null
			// when there is no back camera, which then fails on the next call. Both cases are
			// caught so the screen still opens. A camera opened before a later failure is still
			// released in onPause.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			// 没有相机或相机被占用，仍可手动输入
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is removed before stopping, so no frame arrives after release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Uses the whole frame as the luminance source, read from the start of the preview data at
		// the preview size.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			finishWith(result.getText());
		} catch (ReaderException e) {
			// 这一帧没有可识别的码，等下一帧
		} finally {
			// decodeWithState keeps state from the previous attempt, so the reader is reset after
			// every frame, whether it decoded or not.
			reader.reset();
		}
	}

	private void finishWith(String text) {
		setResult(RESULT_OK, new Intent().putExtra("result", text));
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (camera != null) {
			try {
				// The preview may have been set before the surface existed; setting it again here
				// attaches it to the created surface.
				camera.setPreviewDisplay(surfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}
}
