/*
 * Shows the signed-in customer's pay orders page by page, with pull-to-refresh and loading of the
 * next page when the list is scrolled to its end. Every request goes through getResponse, which
 * posts customer_id and the current page, and each reply comes back to processData under request
 * id 0. processData clears the list for page 1 and appends for later pages. The fields page,
 * onLoading and noData are shared by the scroll listener, processData and onFailed, so that only
 * one scroll-triggered page request is pending and paging stops once a page comes back empty.
 * Without an account the login screen opens first, and its result decides whether to reload or
 * close.
 */
package com.lz.beauty.compare.shop.support.ui.activity.privilege;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.privilege.MyPayOrderAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.privilege.MyPayOrderModel;
import com.lz.beauty.compare.shop.support.model.privilege.SubmitPayOrderModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.lz.beauty.compare.shop.support.utils.widget.swipemenu.SwipeMenu;
import com.lz.beauty.compare.shop.support.utils.widget.swipemenu.SwipeMenuCreator;
import com.lz.beauty.compare.shop.support.utils.widget.swipemenu.SwipeMenuItem;
import com.lz.beauty.compare.shop.support.utils.widget.swipemenu.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的买单列表页面
 */
public class MyPayOrderActivity extends BaseActivity {
	
	private RefreshableView rvRefresh;
	private SwipeMenuListView lvPayOrder;
	/**
	 * Page that the next call to getResponse asks for. It starts at 1 and is reset to 1 by
	 * pull-to-refresh.
	 */
	private int page = 1;
	/**
	 * Set while a pull-to-refresh request runs, so that onFinish knows it must stop the refresh
	 * animation.
	 */
	private boolean onRefresh = false;
	private Handler handler = new Handler();
	/**
	 * True while a scroll-triggered page request is pending, so that repeated onScroll calls do
	 * not request pages twice.
	 */
	private boolean onLoading = false;
	/**
	 * Set when a page returns no orders. It blocks scroll paging until a non-empty page arrives.
	 */
	private boolean noData = false;
	private MyPayOrderAdapter adapter;
	private ProgressBar progress_bar;
	private TextView description;
	/**
	 * Backing list shared with the adapter. Every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private List<SubmitPayOrderModel.Order> list;
	private Gson gson = new Gson();
	private MyPayOrderModel model;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_pay_order);
		initActionBar(R.drawable.xt_ico44, true, 0, true, 0, true,
				R.string.my_pay_order);
		
		init();
		
		getResponse();
	}
	
	private void init(){
		
		rvRefresh = (RefreshableView) findViewById(R.id.rvRefresh);
		lvPayOrder = (SwipeMenuListView) findViewById(R.id.lvPayOrder);
		rvRefresh.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			
			@Override
			public void onRefresh() {
				onRefresh = true;
				page = 1;
				// Posting to the Handler runs getResponse on the looper of the thread that created
				// the activity, after the listener has returned.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						getResponse();
					}
				});
			}
		});
		
		View footerView = LayoutInflater.from(MyPayOrderActivity.this)
				.inflate(R.layout.footer_view, null);
		
		progress_bar = (ProgressBar) footerView
				.findViewById(R.id.progress_bar);
		
		description = (TextView) footerView.findViewById(R.id.description);
		
		// The footer sits at position list.size(), after all orders. The click check and the
		// end-of-list checks rely on this.
		lvPayOrder.addFooterView(footerView);
		
		list = new ArrayList<SubmitPayOrderModel.Order>();
		
		adapter = new MyPayOrderAdapter(MyPayOrderActivity.this, list);
		
		lvPayOrder.setAdapter(adapter);
		
		lvPayOrder.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Removes the order only from the in-memory list. The swiped position indexes list
				// directly because the footer comes after every order.
				list.remove(position);
				adapter.notifyDataSetChanged();
			}
		});
		
		lvPayOrder.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// 滑到底部时加载下一页
				if (list.size() != 0 && !onLoading && !noData
						&& firstVisibleItem + visibleItemCount == totalItemCount) {
					// Example: 10 orders plus the footer give totalItemCount 11. Once the footer
					// is visible, first plus visible equals 11 and page 2 is requested.
					onLoading = true;
					page = page + 1;
					getResponse();
				}
				
			}
		});
		
		lvPayOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 底部加载提示不对应任何订单
				if (position >= list.size()) {
					return;
				}
				startActivity(new Intent(MyPayOrderActivity.this,
						PayOrderDetailActivity.class).putExtra("order", (Serializable)list.get(position)));
				
			}
		});
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(MyPayOrderActivity.this);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0x08, 0xb0, 0xb1)));
				deleteItem.setWidth(Utils.dip2px(60.0f));
				deleteItem.setIcon(R.drawable.xt_ico31a);
				menu.addMenuItem(deleteItem);
			}
		};
		
		lvPayOrder.setMenuCreator(creator);
	}
	
	private void getResponse(){
		
		// Without a stored account no request is sent. onActivityResult then reloads or closes the
		// page.
		if(PrefController.getAccount() == null){
			this.startActivityForResult(new Intent(this,
					LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
			ToastCtrl.getInstance().showToast(
					Toast.LENGTH_SHORT, "请登录！");
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("customer_id", PrefController.getAccount().getCustomer_id());
			params.put("page", page);
			
			// Request id 0 routes the reply to the case 0 branch of processData, and this activity
			// receives the callbacks.
			HttpRequestClient.doPost(MyPayOrderActivity.this,
					"http://www.shop.example/merchants/api/front/1.9/customers/manual-checkout-orders/mine", params, this,
					0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any successful result, such as a completed login, reloads the list. Any other result
		// closes the page.
		if (resultCode == RESULT_OK) {
			getResponse();
		} else {
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
		
	}

	@Override
	public <T> void processData(T t, boolean isCached, int httpID) {

		JSONObject jo = Utils.toJson(t);
		switch (httpID) {
		
		case 0:
			
			if(null != jo){
				try {
					// A first-page reply replaces the rows instead of adding to them, so a refresh
					// does not duplicate orders.
					if(page == 1){
						list.clear();
					}
					
					model = gson.fromJson(jo.toString(), MyPayOrderModel.class);
					// A missing or empty page marks the end. Paging stops and the footer shows the
					// no-more text.
					if(model.getOrders() == null || model.getOrders().size() == 0){
						noData = true;
						onLoading = false;
						progress_bar.setVisibility(View.GONE);
						description.setText(ResLoader.getString(R.string.have_none));
					} else {
						noData = false;
						onLoading = false;
						list.addAll(model.getOrders());
						adapter.notifyDataSetChanged();
						// 判断是否需要显示加载更多提示字样
						if (lvPayOrder.getLastVisiblePosition() == list.size()) {
							progress_bar.setVisibility(View.GONE);
							description.setText(ResLoader.getString(R.string.have_none));
						} else {
							noData = false;
							progress_bar.setVisibility(View.VISIBLE);
							description.setText(ResLoader.getString(R.string.refreshing));
							// After the first page arrives, page 2 is requested at once instead of
							// waiting for a scroll.
							if(page == 1){
								page++;
								getResponse();
							}
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onFinish(int httpID) {
		super.onFinish(httpID);
		// Only a refresh-started request stops the refresh animation; paging requests leave it
		// alone.
		if (onRefresh) {
			onRefresh = false;
			rvRefresh.finishRefreshing();
		}
	}

	@Override
	public void onFailed(int httpID) {
		super.onFailed(httpID);
		// 这一页没有取到：滑到底部时重新加载
		if (page > 1) {
			// Example: a failed request for page 3 sets page back to 2, so the next scroll asks
			// for page 3 again.
			page--;
		}
		onLoading = false;
	}

}
