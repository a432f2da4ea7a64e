/*
 * Shows the details of one takeout order. On creation it builds a list with a header for order
 * number, date and status and two text footers, then posts the customer id and the intent's
 * "order_id" to the order-details endpoint. The reply reaches processData, which parses it with
 * Gson into the model field, fills the header, the bottom bar and the footers, and replaces the
 * adapter's rows. Pull-to-refresh sets onRefresh and sends the request again; processData or
 * onFinish clears the flag and ends the refresh animation. With no stored account the login screen
 * opens first, and onActivityResult then retries or closes this screen.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.order.FoodOrderDetailAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.FoodOrderDetailModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 外卖订单详情
 * 
 */
public class FoodOrderDetailActivity extends BaseActivity {

	private ListView lvFoodOrderDetail;
	/**
	 * Last parsed reply; it stays null until the first response parses, which onClick checks
	 * before navigating.
	 */
	private FoodOrderDetailModel model;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
	 * keeps the same reference.
	 */
	private List<FoodOrderDetailModel.LineItem> list;
	private FoodOrderDetailAdapter adapter;
	private TextView tvOrderAmount, tvGetOrderNumber, tvOrderNum, tvOrderDate,
			tvOrderStatus, footerView, footerView2;
	private LinearLayout llGetOrder;
	private RefreshableView refreshableView;
	/**
	 * True only while a pull-to-refresh request is outstanding, so only that path calls
	 * finishRefreshing.
	 */
	private boolean onRefresh = false;
	/**
	 * Built with the activity, so it posts to the looper of the thread that created the activity,
	 * normally the main thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_order_detail);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
				R.string.take_out_order_status);
		init();
		// Loads the order as soon as the views exist, because processData writes straight into
		// them.
		getResponse(true);
	}

	private void init() {
		refreshableView = (RefreshableView) findViewById(R.id.rvRefresh);
		refreshableView
				.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

					@Override
					public void onRefresh() {
						onRefresh = true;
						handler.post(new Runnable() {
							@Override
							public void run() {
								getResponse(false);
							}
						});
					}
				});

		lvFoodOrderDetail = (ListView) findViewById(R.id.lvFoodOrderDetail);
		llGetOrder = (LinearLayout) findViewById(R.id.llGetOrder);
		tvOrderAmount = (TextView) findViewById(R.id.tvOrderAmount);
		tvGetOrderNumber = (TextView) findViewById(R.id.tvGetOrderNumber);
		llGetOrder.setOnClickListener(this);
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.food_order_detail_header, null);
		tvOrderNum = (TextView) headerView.findViewById(R.id.tvOrderNum);
		tvOrderDate = (TextView) headerView.findViewById(R.id.tvOrderDate);
		tvOrderStatus = (TextView) headerView.findViewById(R.id.tvOrderStatus);
		list = new ArrayList<FoodOrderDetailModel.LineItem>();
		adapter = new FoodOrderDetailAdapter(this, list, false);
		// The header and both footers are added before setAdapter, which older ListView versions
		// require.
		lvFoodOrderDetail.addHeaderView(headerView);
		// The first footer shows the red-packet deduction and the second shows the price change,
		// both right-aligned in small text.
		footerView = new TextView(this);
		footerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		footerView.setPadding(0, 40, 60, 40);
		footerView.setGravity(Gravity.RIGHT | Gravity.CENTER);
		footerView.setTextColor(ResLoader.getColor(R.color.A1));
		footerView.setTextSize(12);
		lvFoodOrderDetail.addFooterView(footerView);
		footerView2 = new TextView(this);
		footerView2.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		footerView2.setPadding(0, 0, 60, 40);
		footerView2.setGravity(Gravity.RIGHT | Gravity.CENTER);
		footerView2.setTextColor(ResLoader.getColor(R.color.D));
		footerView2.setTextSize(12);
		lvFoodOrderDetail.addFooterView(footerView2);
		lvFoodOrderDetail.setAdapter(adapter);
	}

	private void getResponse(boolean isShowDialog) {
		// Without a stored account no request is sent; login is opened for a result instead, and
		// onActivityResult continues from there.
		if (PrefController.getAccount() == null) {
			startActivityForResult(new Intent(FoodOrderDetailActivity.this,
					LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("customer_id", PrefController.getAccount()
					.getCustomer_id());
			params.put("order_id", getIntent().getStringExtra("order_id"));
			HttpRequestClient.doPost(FoodOrderDetailActivity.this,
					"http://www.shop-api.example/merchants/api/front/1.9/meals/details",
					params, this, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful login reloads the order; any other result closes the screen, because the
		// order cannot be fetched without an account.
		if (resultCode == Activity.RESULT_OK) {
			getResponse(false);
		} else {
			FoodOrderDetailActivity.this.finish();
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.llGetOrder:
			if (model == null) break; // 订单详情未返回
			Intent intent = new Intent();
			// Passes the model's order id under the key "meal_id".
			intent.putExtra("meal_id", model.getOrder_id());
			Jump2Page.startActivity("7-4-2", FoodOrderDetailActivity.this,
					intent, false, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T paramObject, boolean paramBoolean, int action) {
		// Stops the refresh spinner before parsing, so it stops even if parsing throws below.
		if(onRefresh){
			onRefresh = false;
			refreshableView.finishRefreshing();
		}
		JSONObject response = Utils.toJson(paramObject);
		try {
			if (response != null) {
				model = new Gson().fromJson(response.toString(),
						FoodOrderDetailModel.class);
				tvGetOrderNumber.setText(model.getLine_items_count());
				tvOrderAmount.setText(model.getTotal());
				tvOrderNum.setText(model.getOrder_id());
				tvOrderDate.setText(model.getOrder_date());
				tvOrderStatus.setText(model.getStatus());
				// A null or empty credit total becomes "" and the footer falls back to 0.0, so a
				// missing value reads "红包：-0.0" while "5" reads "红包：-5".
				if (StringUtils.isEmpty(model.getCredit_total())) {
					model.setCredit_total("");
				}
				footerView.setText("红包："
						+ "-"
						+ (StringUtils.isEmpty(model.getCredit_total()) ? "0.0"
								: model.getCredit_total()));
				footerView2.setText("改价：" + model.getTotal_updated_diff());
				// The bottom bar is hidden for any status other than unpaid; nothing here makes it
				// visible again, so it stays hidden across later refreshes.
				if (!model.getStatus().equals("未支付")) {
					llGetOrder.setVisibility(View.GONE);
				}
				list.clear();
				list.addAll(model.getLine_items());
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish(int action) {
		super.onFinish(action);
		try {
			// Covers requests that end without processData clearing the flag; the flag keeps
			// finishRefreshing to one call per pull.
			if (onRefresh) {
				onRefresh = false;
				refreshableView.finishRefreshing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
