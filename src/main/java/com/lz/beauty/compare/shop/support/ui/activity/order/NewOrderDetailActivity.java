/*
 * Shows one dine-in order fetched by id and lets the user delete it, bind it to a dining table,
 * add to it, or go on to pay. Every request goes through HttpRequestClient.doPost with this
 * activity as the callback, and the last integer passed comes back as the type in processData: 0
 * loads details, 1 binds, 2 removes, 3 looks up a table. Binding runs in a fixed order. A table is
 * chosen by the picker or a result string, then the table lookup (3) checks for other unpaid
 * meals, then the bind (1) stores the returned meal id and reloads details (0). isBind is set once
 * the details carry a table name, and it switches what the confirm, right-button and picker clicks
 * do.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.order.FoodOrderDetailAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.UnpaidMealModel;
import com.lz.beauty.compare.shop.support.model.order.FoodOrderDetailModel;
import com.lz.beauty.compare.shop.support.model.order.TableChooseModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewOrderDetailActivity extends BaseActivity {
	private ListView lvOrderDetail;
	private TextView tvAmount, tvConfirm;
	// header
	private TextView tvChooseTableNum, tvShopName, tvOrderNum, tvOrderDate, tvPayType;
	private ImageView ivScan;
	private Button btnLeft, btnRight;

	private LinearLayout llBottom, llClearingList;

	/**
	 * Sent as order_id for details and removal, and as meal_id when binding; it is replaced by the
	 * meal_id returned from a successful bind.
	 */
	private String orderId;
	private FoodOrderDetailAdapter adapter;
	private List<FoodOrderDetailModel.LineItem> list;
	private FoodOrderDetailModel model;
	/**
	 * Null until a table is picked, read from a result string or rebuilt from loaded details; the
	 * right button checks it before binding.
	 */
	private TableChooseModel.Table table;

	/**
	 * Only ever set to true here, when loaded details carry a table name; it decides whether
	 * confirm goes to payment and whether the table picker opens.
	 */
	private boolean isBind = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_order_detail);
		initActionBar(R.drawable.xt_ico44, true, R.drawable.xt_ico31a, true, 0, false, R.string.diancan_detail);
		orderId = getIntent().getStringExtra("order_id");
		actionRight.setOnClickListener(this);
		init();
		// Controls stay disabled until a detail load in processData enables them; that load is
		// started from onResume, which runs after onCreate.
		setBtnEnable(false);
	}

	private void init() {
		lvOrderDetail = (ListView) findViewById(R.id.lvOrderDetail);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvConfirm = (TextView) findViewById(R.id.tvConfirm);
		llBottom = (LinearLayout) findViewById(R.id.llBottom);

		// The header and footer are inflated without a parent and attached to the list, so they
		// scroll with the line items; the footer's llClearingList is rebuilt on each detail load.
		View header = LayoutInflater.from(this).inflate(R.layout.header_new_order_detail, null);
		tvChooseTableNum = ((TextView) header.findViewById(R.id.tvChooseTableNum));
		ivScan = ((ImageView) header.findViewById(R.id.ivScan));
		btnLeft = ((Button) header.findViewById(R.id.btnLeft));
		btnRight = ((Button) header.findViewById(R.id.btnRight));

		tvShopName = ((TextView) header.findViewById(R.id.tvShopName));
		tvOrderNum = ((TextView) header.findViewById(R.id.tvOrderNum));
		tvOrderDate = ((TextView) header.findViewById(R.id.tvOrderDate));
		tvPayType = ((TextView) header.findViewById(R.id.tvPayType));

		tvChooseTableNum.setOnClickListener(this);
		ivScan.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);

		lvOrderDetail.addHeaderView(header);

		View foot = LayoutInflater.from(this).inflate(R.layout.order_msg, null);
		llClearingList = (LinearLayout) foot.findViewById(R.id.llClearingList);
		lvOrderDetail.addFooterView(foot);

		list = new ArrayList<>();
		// The adapter holds this same list object, so processData refills it in place and only
		// calls notifyDataSetChanged.
		adapter = new FoodOrderDetailAdapter(this, list, false);
		lvOrderDetail.setAdapter(adapter);
	}

	private void getOrderDetail() {
		Map<String, Object> params = new HashMap<>();
		params.put("customer_id", PrefController.getAccount().getCustomer_id());
		params.put("order_id", orderId);
		HttpRequestClient.doPost(this, "https://shop.example/merchants/api/front/1.9/meals/details", params, this, 0);
	}

	private void diningDetail() {
		Map<String, Object> params = new HashMap<>();
		params.put("table_id", table.table_id);
		// Reads table.table_id, so table must already be set; the answer arrives as type 3.
		HttpRequestClient.doPost(this, "http://shop.example/merchants/api/front/1.9/dining-tables/details", params, this, 3);
	}

	private void bindTable() {
		Map<String, Object> params = new HashMap<>();
		params.put("meal_id", orderId);
		params.put("table_id", table.table_id);
		// Binds the current orderId to the current table; the answer arrives as type 1.
		HttpRequestClient.doPost(this, "http://shop.example/merchants/api/front/1.9/meals/bind-dining-table", params, this, 1);
	}

	private void setBtnEnable(boolean enable) {
		tvChooseTableNum.setEnabled(enable);
		ivScan.setEnabled(enable);
		btnLeft.setEnabled(enable);
		btnRight.setEnabled(enable);
		tvConfirm.setEnabled(enable);
		actionRight.setEnabled(enable);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.actionRight:
			// Only the dialog's right button posts the removal (type 2) and then dismisses the
			// dialog; the activity finishes only when the answer reports success.
			final Dialog alert = Utils.createTwoBtnDiolog(this, "确认删除订单？");
			alert.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> params = new HashMap<>();
					params.put("order_id", orderId);
					HttpRequestClient.doPost(NewOrderDetailActivity.this, "http://shop.example/merchants/api/front/1.9/meals/remove", params, NewOrderDetailActivity.this, 2);
					alert.dismiss();
				}
			});
			alert.show();
			break;
		case R.id.tvConfirm:
			// Bound orders go to payment with this order id; unbound ones reopen ordering and
			// close this screen.
			if (isBind) {
				startActivity(new Intent(this, ConfirmOrderActivity.class).putExtra("order_id", orderId).putExtra("isWaimai", false));
			} else {
				startActivity(new Intent(this, OrderActivity.class).putExtra("isWaimai", false));
				finish();
			}
			break;
		case R.id.btnLeft:
			Utils.createEditDiolog(this, table.table_id).show();
			break;
		case R.id.btnRight:
			// Once bound, the right button reopens ordering to add items; before that, it starts
			// the binding sequence.
			if (isBind) {
				startActivity(new Intent(this, OrderActivity.class).putExtra("isWaimai", false));
				finish();
			} else {
				if (table == null) {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请选择餐桌！");
					setBtnEnable(true);
					return;
				}
				final Dialog bindAlert = Utils.createTwoBtnDiolog(this, "是否绑定至" + table.name + "，并上菜？");
				bindAlert.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Controls stay disabled through the lookup and the bind; onFailed, a
						// failed bind, or cancelling the join dialog turns them back on.
						setBtnEnable(false);
						diningDetail();
						bindAlert.dismiss();
					}
				});
				bindAlert.show();
			}
			break;
		case R.id.tvChooseTableNum:
			if (!isBind) {
				// The picker result comes back in onActivityResult with request code 100; clicks
				// are ignored once the order is bound.
				startActivityForResult(new Intent(this, TableChooseActivity.class), 100);
			}
			break;
		case R.id.ivScan:
			Jump2Page.startActivity("3-1-1", this, false, 0);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the order every time the screen comes to the foreground, including on return
		// from the screens it starts.
		getOrderDetail();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK leaves the table unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				// Picking only sets the table and its label; binding still waits for the right
				// button and its confirmation.
				table = (TableChooseModel.Table) data.getSerializableExtra("table");
				tvChooseTableNum.setText(table.name);
			} else if (requestCode == 0xC0DE) {
				// A null result string throws at the startsWith call, and the catch below swallows
				// it, so nothing changes.
				try {
					String table_id = data.getStringExtra("result");
					// A result such as table_id=42 becomes table id 42 and starts the lookup at
					// once, without the confirmation the right button shows; the literal 000 opens
					// the picker; any other text shows a toast.
					if (table_id.startsWith("table_id")) {
						table = new TableChooseModel().new Table();
						table.table_id = table_id.replace("table_id=", "");
						diningDetail();
					} else if (table_id.equals("000")) {
						tvChooseTableNum.performClick();
					} else {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请扫描正确的二维码！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public <T> void processData(T data, boolean flag, int type) {
		// response can be null; cases 0 and 3 then do nothing, while cases 1 and 2 fall through to
		// their failure toast.
		JSONObject response = Utils.toJson(data);
		switch (type) {
		case 0:
			if (response != null) {
				try {
					model = new Gson().fromJson(response.toString(), FoodOrderDetailModel.class);
					// Enabling everything first lets the status check below turn the delete action
					// back off for orders that are finished.
					setBtnEnable(true);
					if (!StringUtils.isEmpty(model.getDining_table_name())) {
						isBind = true;
						tvChooseTableNum.setText(model.getDining_table_name());
						tvChooseTableNum.setBackgroundColor(ResLoader.getColor(R.color.transparent));
						actionRight.setVisibility(View.INVISIBLE);
						ivScan.setVisibility(View.GONE);
						btnLeft.setVisibility(View.VISIBLE);
						btnRight.setText("追加订单");
						// For example, with 3 line items the button reads 买单 (3).
						tvConfirm.setText("买单 (" + model.getLine_items_count() + ")");
						// The table is rebuilt from the details so btnLeft and any later lookup
						// have its id and name.
						table = new TableChooseModel().new Table();
						table.table_id = model.getDining_table_id();
						table.name = model.getDining_table_name();
					}
					tvOrderNum.setText(model.getOrder_id());
					tvShopName.setText(model.getShop_name());
					tvOrderDate.setText(model.getOrder_date());
					tvPayType.setText(model.getStatus());
					tvAmount.setText(model.getTotal()); // 金额
					// Cleared first because this runs on every resume; without it, the summary
					// rows would pile up.
					llClearingList.removeAllViews();
					// 总消费金额
					View view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
					TextView tvDishName = (TextView) view.findViewById(R.id.tvDishName);
					TextView tvNum = (TextView) view.findViewById(R.id.tvNum);
					TextView tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
					view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);
					// The trailing colon-and-currency suffix is stripped from the shared label,
					// because the amount goes in its own column.
					tvDishName.setText(getString(R.string.all_amount).replace("：￥", ""));
					tvNum.setText(null);
					tvUnitPrice.setText(getString(R.string.rmb) + model.getSubtotal());
					tvUnitPrice.setTextColor(ResLoader.getColor(R.color.B4));
					llClearingList.addView(view);
					// 红包优惠
					view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
					TextView tvRedPacketName = (TextView) view.findViewById(R.id.tvDishName);
					TextView tvRedPacketNum = (TextView) view.findViewById(R.id.tvNum);
					TextView tvRedPacketPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
					view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);
					tvRedPacketName.setText(getString(R.string.red_packet).replace("：-", ""));
					tvRedPacketName.setTextColor(ResLoader.getColor(R.color.A3));
					tvRedPacketNum.setText(null);
					// An empty credit total is shown as a minus sign, the currency sign and 0.0,
					// instead of a blank amount.
					tvRedPacketPrice.setText("-" + getString(R.string.rmb) + (StringUtils.isEmpty(model.getCredit_total()) ? "0.0" : model.getCredit_total()));
					tvRedPacketPrice.setTextColor(ResLoader.getColor(R.color.A3));
					llClearingList.addView(view);
					// The price-change row appears only when the details flag the total as
					// updated; the difference text is shown as received, with no sign added.
					if (model.isTotal_updated()) {
						// 改价
						view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
						tvDishName = (TextView) view.findViewById(R.id.tvDishName);
						tvNum = (TextView) view.findViewById(R.id.tvNum);
						tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
						view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);
						tvDishName.setText("改价");
						tvDishName.setTextColor(ResLoader.getColor(R.color.blue));
						tvNum.setText(null);
						tvUnitPrice.setText(model.getTotal_updated_diff());
						tvUnitPrice.setTextColor(ResLoader.getColor(R.color.blue));
						llClearingList.addView(view);
					}
					// This has its own try block, so a failure in the reduction row skips only
					// that row and not the status handling and line items below.
					try {
						if (!StringUtils.isEmpty(model.getPrice_reduction_amount())) {
							// 满减
							view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
							tvDishName = (TextView) view.findViewById(R.id.tvDishName);
							tvNum = (TextView) view.findViewById(R.id.tvNum);
							tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
							view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);
							tvDishName.setText(getString(R.string.manjian));
							tvDishName.setTextColor(ResLoader.getColor(R.color.A3));
							tvNum.setText(null);
							tvUnitPrice.setText("-" + getString(R.string.rmb) + model.getPrice_reduction_amount());
							tvUnitPrice.setTextColor(ResLoader.getColor(R.color.A3));
							llClearingList.addView(view);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// An order whose status is neither of these two values becomes read-only:
					// delete, pay, scan and both header buttons are hidden.
					if (!model.getStatus().equals("未支付") && !model.getStatus().equals("未绑定")) {
						actionRight.setEnabled(false);
						actionRight.setVisibility(View.INVISIBLE);
						tvConfirm.setVisibility(View.GONE);
						ivScan.setVisibility(View.GONE);
						btnLeft.setVisibility(View.GONE);
						btnRight.setVisibility(View.GONE);
					} else {
						// Delete is offered only while no table is bound; for a bound order it was
						// already hidden above.
						if (StringUtils.isEmpty(model.getDining_table_name())) {
							actionRight.setEnabled(true);
							actionRight.setVisibility(View.VISIBLE);
						}
					}
					list.clear();
					list.addAll(model.getLine_items());
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			try {
				if (response != null && response.getBoolean("success")) {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "已绑定至" + table.name + "，请耐心等待服务员给您上菜");

					// The stored unpaid-meal record is keyed by the default shop's id; a new one
					// is created if none exists, and only its meal id is set before it is saved
					// back.
					UnpaidMealModel model = (UnpaidMealModel) PrefController.loadObject("order_car", "order_car" + PrefController.getShopLocation().getDefShop().shop_id);
					if (model == null)
						model = new UnpaidMealModel();
					model.setMeal_id(response.getString("meal_id"));
					// orderId takes the returned meal id, so the reload below and all later
					// requests use it.
					orderId = model.getMeal_id();
					PrefController.storageObject(model, "order_car", "order_car" + PrefController.getShopLocation().getDefShop().shop_id);

					getOrderDetail();
				} else {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "绑定失败！");
					setBtnEnable(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "绑定失败！");
				setBtnEnable(true);
			}
			break;
		case 2:
			try {
				if (response != null && response.getBoolean("success")) {
					finish();
				} else {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "订单删除失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "订单删除失败！");
			}
			break;
		case 3:
			if (response != null) {
				try {
					// The name from the lookup replaces any picked name, and it is the name the
					// bind-success toast shows.
					table.name = response.getString("table_name");
					// If the table already has unpaid meals, the user is asked before joining;
					// otherwise the bind is sent straight away.
					if (response.getBoolean("has_unpaid_meals")) {
						final Dialog bindAlert = Utils.createTwoBtnDiolog(this, "当前有人已经绑定该桌，是否加入点餐？");
						bindAlert.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setBtnEnable(false);
								bindTable();
								bindAlert.dismiss();
							}
						});
						// 不加入：按钮恢复可用
						bindAlert.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Calls cancel rather than dismiss so the cancel listener runs and
								// re-enables the controls; a back press goes the same way. The
								// join button dismisses instead, so the controls stay disabled
								// until the bind answers.
								bindAlert.cancel();
							}
						});
						bindAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								setBtnEnable(true);
							}
						});
						bindAlert.show();
					} else {
						bindTable();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public void onFinish(int type) {
		super.onFinish(type);
	}

	@Override
	public void onFailed(int type) {
		super.onFailed(type);
		// Any failed request, of any type, re-enables the controls, so the screen is not left
		// locked after an earlier setBtnEnable(false).
		setBtnEnable(true);
	}

}
