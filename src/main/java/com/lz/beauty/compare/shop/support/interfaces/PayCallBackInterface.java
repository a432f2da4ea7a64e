/*
 * Payment result hook that passes a success flag and a string value.
 */
package com.lz.beauty.compare.shop.support.interfaces;

/**
 * 支付事件监听
 */
public interface PayCallBackInterface {
	public abstract void payCallBack(boolean success, String val);
}
