/*
 * Shows a paged list of the signed-in customer's takeaway orders with pull-to-refresh, load-more
 * at the end of the list, tap-to-open details and swipe-to-delete. isWaimai starts true, so every
 * request goes to the takeaway list and remove endpoints and taps open TakeOutOrderDetailActivity.
 * getResponse sends each request and the DataCallBack methods receive the answers, action 0 for a
 * list page and 1 for a removal. page, onLoading, noData and onRefresh are shared between the
 * listeners and the callbacks to hold back repeat scroll loads and to end paging after an empty
 * later page.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.order.FoodOrderAdapter;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.FoodOrderModel;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.NewOrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.TakeOutOrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.lz.beauty.compare.shop.support.utils.widget.swipemenu.SwipeMenu;
import com.lz.beauty.compare.shop.support.utils.widget.swipemenu.SwipeMenuCreator;
import com.lz.beauty.compare.shop.support.utils.widget.swipemenu.SwipeMenuItem;
import com.lz.beauty.compare.shop.support.utils.widget.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 外卖列表
 */
public class TakeOutOrderListFragment extends BackHandledFragment implements DataCallBack {
	private View order;
	private RefreshableView refreshableView;
	/**
	 * Set while a pull-to-refresh fetch is pending; the first callback that sees it ends the
	 * spinner and clears it.
	 */
	private boolean onRefresh = false;
	private Handler handler = new Handler();
	private SwipeMenuListView lvFoodOrder;
	private ProgressBar progress_bar;
    private TextView description;
	private List<FoodOrderModel.FoodOrder> list;
	/**
	 * Page number, starting at 1, for the next list request; raised by onScroll and lowered again
	 * by onFailed.
	 */
	private int page = 1;
	private FoodOrderAdapter adapter;
	private FoodOrderModel model;
	/**
	 * While true, reaching the end of the list starts no new fetch.
	 */
	private boolean onLoading = false;
	/**
	 * Marks that a later page came back empty; a non-empty page clears it.
	 */
	private boolean noData = false;
	/**
	 * True selects the takeaway endpoints, the takeaway adapter mode and
	 * TakeOutOrderDetailActivity.
	 */
	private boolean isWaimai = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is reused, so listeners are attached only once per fragment instance.
		if (order == null) {
			order = inflater.inflate(R.layout.fragment_order_list, null);
			init();
		}
		page = 1;
		return order;
	}

	private void init() {
		lvFoodOrder = (SwipeMenuListView) order.findViewById(R.id.lvFoodOrder);
		refreshableView = (RefreshableView) order.findViewById(R.id.rvRefresh);

		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

			@Override
			public void onRefresh() {
				// Page 1 tells processData to clear the list first; posting defers the fetch until
				// the listener has returned.
				onRefresh = true;
				page = 1;
				handler.post(new Runnable() {

					@Override
					public void run() {
						getResponse();

					}
				});

			}
		});
		// The adapter is built on this list object; edits must happen in place and be followed by
		// notifyDataSetChanged.
		list = new ArrayList<FoodOrderModel.FoodOrder>();
		adapter = new FoodOrderAdapter(getActivity(), list,isWaimai);
		lvFoodOrder.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The end counts as reached when the footer becomes visible, e.g. 2 + 8 == 10
				// items. An empty list never triggers paging, and onLoading prevents duplicate
				// requests for one page.
				if (list.size() != 0 && !onLoading && !noData
						&& (firstVisibleItem + visibleItemCount == totalItemCount)) {
					onLoading = true;
					page++;
					getResponse();
				}

			}
		});
		lvFoodOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the footer row has no order behind it
				if (arg2 >= list.size()) {
					return;
				}
				if(isWaimai){
			    	startActivity(new Intent(getActivity(),TakeOutOrderDetailActivity.class).putExtra("order_id", list.get(arg2).order_id));
			    }else{
			    	startActivity(new Intent(getActivity(),NewOrderDetailActivity.class).putExtra("order_id", list.get(arg2).order_id));
			    }
			}
		});
		// Footer state: spinner plus refreshing text while more may come, have_none text once the
		// end is known; it must be added before setAdapter on older ListView versions.
		View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view, null);
		progress_bar = (ProgressBar) footerView.findViewById(R.id.progress_bar);
		description = (TextView) footerView.findViewById(R.id.description);
		lvFoodOrder.addFooterView(footerView);
		lvFoodOrder.setAdapter(adapter);
		lvFoodOrder.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				FoodOrderModel.FoodOrder order = list.get(position);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("customer_id", PrefController.getAccount().getCustomer_id());
				params.put("order_id", order.order_id);
				HttpRequestClient.doPost(getActivity(), isWaimai?"http://www.order-service.example/merchants/api/front/1.9/customers/takeaway-orders/remove":"http://www.order-service.example/merchants/api/front/1.9/meals/remove", params, TakeOutOrderListFragment.this, 1);
				// The order disappears locally before the server answers; processData handles that
				// answer as action 1.
				list.remove(position);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void getResponse() {
		// Without a stored account the login screen opens instead; its result decides what happens
		// next.
		if(PrefController.getAccount() == null){
			startActivityForResult(new Intent(getActivity(),LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
		}else{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("customer_id", PrefController.getAccount().getCustomer_id());
		params.put("page", page);
		HttpRequestClient.doPost(getActivity(),isWaimai?"http://www.order-service.example/merchants/api/front/1.9/customers/takeaway-orders":"http://www.order-service.example/merchants/api/front/1.9/customers/meals", params, TakeOutOrderListFragment.this, 0);
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result, whatever the requestCode, triggers a fetch; cancelling sends MainActivity
		// back to tab 0.
		if(resultCode == Activity.RESULT_OK){
			getResponse();
		}else{
			((MainActivity)getActivity()).setCurrentTab(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		page = 1;
		// 旧行不留到第一页返回，免得滚动先加载下一页
		list.clear();
		adapter.notifyDataSetChanged();
		// Each resume reloads from page 1.
		getResponse();
	}
	@Override
	public void onHttpStart() {

	}

	@Override
	public <T> void processData(T paramObject, boolean paramBoolean, int action) {
		JSONObject json = Utils.toJson(paramObject);
		switch (action) {
		case 0:
			// The pull spinner stops first, so an unusable answer still ends it.
			if (onRefresh) {
				onRefresh = false;
				refreshableView.finishRefreshing();
			}
			if (json == null) {
				return;
			}
			try {
				// A page-1 answer replaces all rows; higher pages add to them.
				if (page == 1)
					list.clear();
				Gson gson = new Gson();
				model = gson.fromJson(json.toString(), FoodOrderModel.class);
				if (model.getAddObj() != null && model.getAddObj().size() != 0) {
					noData = false;
					onLoading = false;
					refreshableView.setVisibility(View.VISIBLE);
					list.addAll(model.getAddObj());
					adapter.notifyDataSetChanged();
					// The footer occupies position list.size(); when it is the last visible row,
					// e.g. 3 rows at 0–2 and the footer at 3, the footer shows have_none.
					if (lvFoodOrder.getLastVisiblePosition() == list.size()) {
						progress_bar.setVisibility(View.GONE);
						description.setText(ResLoader.getString(R.string.have_none));
					} else {
						noData = false;
						progress_bar.setVisibility(View.VISIBLE);
						description.setText(ResLoader.getString(R.string.refreshing));
						// After page 1, page 2 is requested straight away; other pages are fetched
						// only from onScroll.
						if (page == 1) {
							page++;
							getResponse();
						}
					}
				} else if (page == 1) {
				
					// An empty first page hides the refreshable list entirely.
					refreshableView.setVisibility(View.GONE);
				} else {
					
					noData = true;
					onLoading = false;				
					progress_bar.setVisibility(View.GONE);
					description.setText(ResLoader.getString(R.string.have_none));
				}
				// 设置菜单创建器
				SwipeMenuCreator creator = new SwipeMenuCreator() {

					@Override
					public void create(SwipeMenu menu) {
						SwipeMenuItem item;
						switch (menu.getViewType()) {
						case 1:
							item = new SwipeMenuItem(getActivity());
							item.setBackground(new ColorDrawable(Color.rgb(0x08, 0xb0, 0xb1)));
							item.setWidth(Utils.dip2px(60));
							item.setIcon(R.drawable.xt_ico31a);
							menu.addMenuItem(item);
							break;
						default:
							break;
						}
					}
				};
				lvFoodOrder.setMenuCreator(creator);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 1:
			if (json == null) {
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "删除订单失败！");
				return;
			}
			try {
				// getString throws when success is absent, and that case is reported as a failed
				// delete too.
				if (json.getString("success").equals("true")) {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "删除订单成功！");
					// On success page 1 is fetched again, replacing the local list.
					page = 1;
					getResponse();
				} else {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "删除订单失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "删除订单失败！");
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onFinish(int action) {
		try {
			if (onRefresh) {
				onRefresh = false;
				refreshableView.finishRefreshing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(int paramInt) {
		// 这一页没有取到：滑到底部时重新加载
		if (paramInt == 0) {
			// Only failed list fetches roll back: a failed page 4 leaves page at 3 so the next
			// scroll to the end retries 4.
			if (page > 1) {
				page--;
			}
			onLoading = false;
		}
	}


	@Override
	public boolean onBackPressed() {
		// false lets the host activity handle the back press.
		return false;
	}

}
