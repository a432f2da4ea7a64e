/*
 * Single-method hook through which an adapter passes an untyped object to its listener.
 */
package com.lz.beauty.compare.shop.support.interfaces;

/**
 * Adapter事件监听
 */
public interface AdapterCallBack {
	void adapterCallBack(Object obj);
}
