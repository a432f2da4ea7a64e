/*
 * Converts a Baidu location to WGS-84 in one pass. It first undoes the BD-09 offset to get GCJ-02
 * coordinates, then subtracts the GCJ-02 shift estimated at those coordinates. Only latitude and
 * longitude are written into a new BDLocation, so no other field of the input is carried over.
 */
package com.lz.beauty.compare.shop.support.utils;

import com.baidu.location.BDLocation;

/**
 * 坐标转换：百度坐标(BD-09) -> 国测局坐标(GCJ-02) -> GPS坐标(WGS-84)
 */
public class LocationTools {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	public static BDLocation BAIDU_to_WGS84(BDLocation bd) {
		// BD-09 -> GCJ-02
		double x = bd.getLongitude() - 0.0065;
		double y = bd.getLatitude() - 0.006;
		// The offset is undone in polar form: z is the radius and theta the angle around the
		// shifted origin, each corrected by a small sine or cosine term.
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		double gcjLng = z * Math.cos(theta);
		double gcjLat = z * Math.sin(theta);
		// GCJ-02 -> WGS-84
		double dLat = transformLat(gcjLng - 105.0, gcjLat - 35.0);
		double dLng = transformLng(gcjLng - 105.0, gcjLat - 35.0);
		double radLat = gcjLat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		BDLocation wgs = new BDLocation();
		wgs.setLatitude(gcjLat - dLat);
		wgs.setLongitude(gcjLng - dLng);
		return wgs;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
