/*
 * Builds the app's process-wide services once in onCreate and hands them out through static
 * getters. It opens the SQLite helper, puts four DB managers on Utils and creates their tables,
 * sets up the image loader with a disk cache under Contants.BEAUTY_PATH, creates the QQ and WeChat
 * SDK handles, and starts a location client whose callback keeps the latest fix. Apart from
 * pushChannelId, these static fields stay null until onCreate has run.
 */
package com.lz.beauty.compare.shop.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lz.beauty.compare.shop.support.db.FilterDBManager;
import com.lz.beauty.compare.shop.support.db.GlobalDBManager;
import com.lz.beauty.compare.shop.support.db.HomeDBManager;
import com.lz.beauty.compare.shop.support.db.OrderDBManager;
import com.lz.beauty.compare.shop.support.db.SQLHelper;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;

public class BeautyApplication extends Application {
	/** 商户在QQ互联、微信开放平台申请的应用ID */
	private static final String QQ_APP_ID = "";
	private static final String WX_APP_ID = "";

	private static Context context;
	private static SQLHelper sqlHelper;
	/**
	 * Written only by the location callback. It stays null until the first non-null fix arrives,
	 * and after that it is replaced but never cleared.
	 */
	private static BDLocation userLocation;
	private static Tencent tencent;
	private static IWXAPI iwxapi;
	private static String pushChannelId = "";
	private static Activity curActivity;
	private LocationClient locationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		sqlHelper = new SQLHelper(context);
		Utils.globalDBManager = GlobalDBManager.getInstance(context);
		Utils.homeDBManager = HomeDBManager.getInstance(context);
		Utils.orderDBManager = OrderDBManager.getInstance(context);
		Utils.filterDBManager = FilterDBManager.getInstance(context);
		// Tables are created here because SQLHelper.onCreate builds none, and each manager's
		// create() runs on every process start.
		Utils.globalDBManager.create();
		Utils.homeDBManager.create();
		Utils.orderDBManager.create();
		Utils.filterDBManager.create();

		// This must run before any adapter calls displayImage on the shared ImageLoader. The disk
		// cache has no size limit.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
				.diskCache(new UnlimitedDiskCache(new File(Contants.BEAUTY_PATH))).build());

		tencent = Tencent.createInstance(QQ_APP_ID, context);
		iwxapi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
		iwxapi.registerApp(WX_APP_ID);

		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null callback is ignored, so a failed fix keeps the last good location.
				if (location != null) {
					userLocation = location;
				}
			}
		});
		// Fixes arrive asynchronously, so getUserLocation() can still return null right after
		// startup.
		locationClient.start();
	}

	public static Context getBeautyContext() {
		return context;
	}

	public static SQLHelper getSQLHelper() {
		return sqlHelper;
	}

	public static BDLocation getUserLocation() {
		return userLocation;
	}

	public static Tencent geTencent() {
		return tencent;
	}

	public static IWXAPI getIWXAPI() {
		return iwxapi;
	}

	public static String getPushChannelId() {
		return pushChannelId;
	}

	public static void setCurActivity(Activity activity) {
		curActivity = activity;
	}
}
