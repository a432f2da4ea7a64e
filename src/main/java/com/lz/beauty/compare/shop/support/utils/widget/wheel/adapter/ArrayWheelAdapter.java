/*
 * Exposes an array to a wheel as a count and a text for each index.
 */
package com.lz.beauty.compare.shop.support.utils.widget.wheel.adapter;

import android.content.Context;

/**
 * 以数组为数据的滚轮adapter
 */
public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		// An out-of-range index gives null; elements are turned into text with String.valueOf.
		return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
	}
}
