/*
 * Receives the previous and the new current index each time a wheel's current item changes.
 */
package com.lz.beauty.compare.shop.support.utils.widget.wheel;

/**
 * 滚轮当前项变化的监听
 */
public interface OnWheelChangedListener {
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
