/*
 * Lets a host be told which BackHandledFragment is currently selected, through one setter.
 */
package com.lz.beauty.compare.shop.support.interfaces;

import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;

/**
 * Fragement事件监听
 */
public interface BackHandledInterface {
	public abstract void setSelectedFragment(BackHandledFragment selectedFragment);
}
