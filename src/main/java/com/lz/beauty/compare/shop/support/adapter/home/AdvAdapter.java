/*
 * Pager adapter for the carousel, built over a fixed list of views with one view per page. Each
 * page's key object is the view itself, which isViewFromObject compares by identity.
 */
package com.lz.beauty.compare.shop.support.adapter.home;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 轮播图：每页一个View
 */
public class AdvAdapter extends PagerAdapter {
	private List<View> views;

	public AdvAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view still attached to an old parent is detached first, because addView throws for a
		// child that already has a parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
