/*
 * Base fragment that registers itself, once started, with a host activity implementing
 * BackHandledInterface. The host can then forward back presses and calls such as refreshData to
 * the fragment that started most recently. The hook methods do nothing unless a subclass overrides
 * them.
 */
package com.lz.beauty.compare.shop.support.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lz.beauty.compare.shop.support.interfaces.BackHandledInterface;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;

/**
 * 标签页Fragment的基类：显示时登记到宿主Activity(BackHandledInterface)，由Activity把返回键、刷新等事件转给当前Fragment
 */
public abstract class BackHandledFragment extends Fragment {
	protected BackHandledInterface mBackHandledInterface;

	/**
	 * 处理返回键
	 * @return true表示已处理，Activity不再处理
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A host without the interface leaves the field null, and onStart then skips registration.
		if (getActivity() instanceof BackHandledInterface) {
			mBackHandledInterface = (BackHandledInterface) getActivity();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mBackHandledInterface != null) {
			mBackHandledInterface.setSelectedFragment(this);
		}
	}

	/** 切换店铺后刷新数据 */
	public void refreshData() {
	}

	/** 商品规格弹框 */
	public void showSpecsDialog(OrderListModel.Order order) {
	}

	public void showDialog(Object goodsInfo, Object storeInfo) {
	}
}
