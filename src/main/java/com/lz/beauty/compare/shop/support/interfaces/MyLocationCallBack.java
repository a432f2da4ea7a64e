/*
 * Single-method hook that hands a Baidu BDLocation result to its receiver.
 */
package com.lz.beauty.compare.shop.support.interfaces;

import com.baidu.location.BDLocation;

public interface MyLocationCallBack {
	void locationCallBack(BDLocation bdLocation);
}
