/*
 * Fragment whose back-press hook always returns false, adding nothing else.
 */
package com.lz.beauty.compare.shop.support.ui.fragment;

public class EmptyFragment extends BackHandledFragment {

	@Override
	public boolean onBackPressed() {
		return false;
	}

}
