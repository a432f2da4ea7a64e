/*
 * Describes one menu button, giving the background, width and icon that are read when a row builds
 * its image button.
 */
package com.lz.beauty.compare.shop.support.utils.widget.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 滑动菜单中的一个按钮
 */
public class SwipeMenuItem {
	private Drawable background;
	private int width;
	/**
	 * An icon resource id, where 0 means no icon is set. The width is used directly as the
	 * button's layout width in pixels.
	 */
	private int icon;

	public SwipeMenuItem(Context context) {
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
