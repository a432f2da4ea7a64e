/*
 * Shows and submits a cart that runs in two modes chosen by the isWaimai extra: a takeaway cart
 * and a dine-in order cart, each persisted separately through PrefController. On create the saved
 * items are loaded and zero-quantity entries dropped. The list is then posted to the server
 * (request 2) to refresh prices and availability, while the shop's global parameters are read from
 * a local cache and refetched (request 4). initNum and mjzk recompute item count, totals, full-cut
 * or discount deductions and the amount compared with the minimum delivery price, and set the
 * checkout button's state. Checkout goes through check, which handles login and shop selection
 * before sendRequest posts the order (request 1); processData dispatches every server reply by its
 * request number, and onActivityResult resumes the flow after login, shop selection, table
 * scanning or the page opened after a takeaway order.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.order.OrderCarAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.GlobalModel;
import com.lz.beauty.compare.shop.support.model.GlobalModel.PriceReduction;
import com.lz.beauty.compare.shop.support.model.UnpaidMealModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel.Order;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.scan.ActivityIntegrator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class OrderCarActivity extends BaseActivity {

	private ImageView ivCarIcon;
	private TextView tvCarNum, tvCarComment, tvAmount, tvGetOrder, tvMjZk;
	private LinearLayout llCar, llNotWaimai, llEdit, llGetOrder;
	private ListView lvOrderCar;
	private EditText etPersionNumber, etComment;
	/**
	 * Dine-in record of an order already open at this shop, stored under a per-shop key; its
	 * meal_id makes sendRequest add to that order instead of starting a new one, and it stays null
	 * when no record could be loaded.
	 */
	private UnpaidMealModel unpaidMeal;
	private TextView tvTabNumber, tvAmout, tvAmoutPoint, tvGetOrderNumber, tvAll, tvGoClearing;
	
	/**
	 * Table the dine-in order is placed at; filled from the saved meal record, the shop list
	 * result or a scanned table, and sent only when non-empty.
	 */
	private String tableId = "";
	/**
	 * Footer text built by mjzk when a full-cut tier applies: the reduction plus any system
	 * red-packet amount.
	 */
	private String mjzk = "";
	private OrderCarAdapter adapter;
	/**
	 * Confirmation dialog built in init only when from is 1; it stays null otherwise, and check
	 * and sendOrder show it only under the same from == 1 test.
	 */
	private Dialog dialog;
	/**
	 * Cart items handed to OrderCarAdapter; every total is recomputed from this list, and it is
	 * written back to preferences after loading and after the price refresh.
	 */
	private ArrayList<OrderListModel.Order> saveOrders;
	/**
	 * Totals over checked items only: amout is price times quantity summed, notEnough the part of
	 * it from items that do not count towards the minimum delivery amount.
	 */
	private double amout = 0, notEnough = 0;
	/**
	 * When from is 1 the order is confirmed through the dialog before sending; orderNum is the
	 * checked quantity, and 0 makes check do nothing.
	 */
	private int from, orderNum = 0;
	private boolean isWaimai = false;
	private CheckBox cbCheckAll;
	private TextView tvTips, tvShopClosed;
	private GlobalModel globalModel;
	private TextView tvNotEnough, tvDetailContent;
	/**
	 * Set by a takeaway checkout tap that asked for fresh global parameters; the next initNum
	 * continues or stops that checkout and clears it.
	 */
	private boolean reCheck = false;
	private Dialog shopAlert;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_order_car);

		// from and isWaimai are read before initActionBar and the cart load, since they choose the
		// title and which stored cart is used.
		from = getIntent().getIntExtra("from", 0);
		isWaimai = getIntent().getBooleanExtra("isWaimai", false);
		initActionBar(
				R.drawable.xt_ico44,
				true,
				R.drawable.xt_ico31a,
				true,
				0,
				false,
				isWaimai ? R.string.shopping_car : R.string.dining_car);
		// 读取已保存的购物车
		saveOrders = (ArrayList<OrderListModel.Order>) (isWaimai ? PrefController.getShoppingCar()
				: PrefController.getOrderCar());
		// A missing stored cart becomes an empty list; otherwise entries with chooseNum 0 are
		// collected first and removed afterwards, because removing inside the for-each loop would
		// throw ConcurrentModificationException.
		if(saveOrders == null){
			saveOrders = new ArrayList<OrderListModel.Order>();
		}else{
			List<Order> delList = new ArrayList<Order>();
			for(Order order : saveOrders){
				if(order.chooseNum == 0){
					delList.add(order);
				}
			}
			if(delList.size() != 0){
				saveOrders.removeAll(delList);
			}
		}
		// The cleaned list is written back, so later reads of the stored cart see no zero-quantity
		// entries.
		if (isWaimai) {
			PrefController.storageShoppingCar(saveOrders);
		} else {
			PrefController.storageOrderCar(saveOrders);
			// Loading the saved meal record throws when none is stored or no default shop is set;
			// the exception is only printed and the dine-in order then has no table or meal to
			// join.
			try{
				unpaidMeal = (UnpaidMealModel) PrefController.loadObject(
						"order_car",
						"order_car" + PrefController.getShopLocation().getDefShop().shop_id);
				tableId = unpaidMeal.getTable_id();
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		// init runs before getGlobal and the empty check because both use views it looks up; the
		// adapter itself is only created when the request 2 reply arrives.
		init();
		getGlobal();
		
		// An empty cart skips the server refresh and hides the cart panel and the clear-all
		// action.
		if (saveOrders.size() == 0) {
			llCar.setVisibility(View.GONE);
			actionRight.setVisibility(View.INVISIBLE);
		}else{
			getResponse();
		}
	}
	
	/**
	 * Reloads the stored cart on every resume so changes made on other screens are shown; the
	 * existing list object is refilled, keeping it the one passed to OrderCarAdapter.
	 */
	public void update(){
		// onCreate always sets saveOrders, so onResume normally takes the refill branch below.
		if(saveOrders == null){
			saveOrders = (ArrayList<OrderListModel.Order>) (isWaimai ? PrefController.getShoppingCar()
					: PrefController.getOrderCar());
		}else{
			saveOrders.clear();
			saveOrders.addAll(isWaimai ? PrefController.getShoppingCar()
					: PrefController.getOrderCar());
			if (adapter != null) adapter.notifyDataSetChanged();
		}
		if (saveOrders.size() == 0) {
			llCar.setVisibility(View.GONE);
			actionRight.setVisibility(View.INVISIBLE);
		}
		// Totals are recomputed from the reloaded items.
		initNum();
	}
	
	/**
	 * Sends every cart item's SKU id and locally stored price, comma-joined in list order with no
	 * trailing comma, e.g. ids A and B at 12.5 and 8 give "A,B" and "12.5,8", together with the
	 * shop id; the reply is handled as request 2.
	 */
	private void getResponse(){
		String productIds = "";
		String prices = "";
		for(int i = 0; i < saveOrders.size(); i++){
			productIds += saveOrders.get(i).product_sku_id;
			prices += saveOrders.get(i).app_price;
			if(i < saveOrders.size() - 1){
				productIds += ",";
				prices += ",";
			}
		}
		
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("product_sku_ids", productIds);
		paramsMap.put("prices", prices);
		paramsMap.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
		HttpRequestClient.doPost(this, "http://www.shop-api.example/merchants/api/front/1.9/cart/items", paramsMap, this, 2);
	}

	/**
	 * Posts the order as request 1; without an account it opens login instead, and
	 * onActivityResult calls check again on success. Dine-in sends the comment, an optional open
	 * meal_id and table_id; takeaway sends the order_id stored by an earlier takeaway reply.
	 */
	private void sendRequest() {
		
		if(PrefController.getAccount() == null){
			startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
		}else{
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("customer_id", PrefController.getAccount().getCustomer_id());
			paramsMap.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
			if(!isWaimai){
				String meal_id = "";
				// unpaidMeal may be null here, so reading meal_id is wrapped; an empty id leaves
				// meal_id out and the order is placed as a new meal.
				try {
					meal_id = unpaidMeal.getMeal_id();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(! StringUtils.isEmpty(meal_id)){
					// 堂食加入已点订单参数
					paramsMap.put("meal_id", meal_id);
				}
				paramsMap.put("comment", etComment.getText().toString());
				if (!StringUtils.isEmpty(tableId)) {
					paramsMap.put("table_id", tableId);
				}
			}else{
				paramsMap.put("order_id", PrefController.loadParam("Waimai", "order_id"));
			}
	
			// Only checked items with a non-zero quantity are sent; each adds "id," and "qty," and
			// the last comma is cut, e.g. A×2 and B×1 give "A,B" and "2,1". If nothing qualifies,
			// both stay empty and are still posted.
			String productArr = "";
			String quantityArr = "";
			for (int i = 0; i < saveOrders.size(); i++) {
				Order commitOrder = saveOrders.get(i);
				if( commitOrder.isCheck && saveOrders.get(i).chooseNum != 0){
					productArr += saveOrders.get(i).product_sku_id + ",";
					quantityArr += saveOrders.get(i).chooseNum + ",";
				}
			}
			if(!StringUtils.isEmpty(productArr)){
				productArr = productArr.substring(0, productArr.lastIndexOf(","));
				quantityArr = quantityArr.substring(0, quantityArr.lastIndexOf(","));
			}
			paramsMap.put("product_sku_ids", productArr);
			paramsMap.put("quantity", quantityArr);
			HttpRequestClient.doPost(this, isWaimai ? "http://www.shop-api.example/merchants/api/front/1.9/customers/takeaway-orders/checkout"
					: "http://www.shop-api.example/merchants/api/front/1.9/meals/orders", paramsMap,
					this, 1);
		}
	}

	/**
	 * Looks up views, sets listeners and mode-specific texts, and applies cached global parameters
	 * so the checkout button has a state before any network reply.
	 */
	private void init() {
		actionRight.setOnClickListener(this);

		// Confirming the in-store prompt sends the order; the dialog is built once and reused by
		// check and sendOrder.
		if (from == 1) {
			dialog = Utils
					.createTwoBtnDiolog(this, "如你已到店，请点击确定，未到店，请取消，到店再下单。");
			dialog.findViewById(R.id.btnRight).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							sendRequest();
							dialog.dismiss();
						}
					});
		}
		llCar = (LinearLayout) findViewById(R.id.llCar);
		llNotWaimai = (LinearLayout) findViewById(R.id.llNotWaimai);
		llEdit = (LinearLayout) findViewById(R.id.llEdit);
		tvTabNumber = (TextView) findViewById(R.id.tvTabNumber);
		tvAmout = (TextView) findViewById(R.id.tvAmout);
		tvAmoutPoint = (TextView) findViewById(R.id.tvAmoutPoint);
		tvGetOrderNumber = (TextView) findViewById(R.id.tvGetOrderNumber);
		tvAll = (TextView) findViewById(R.id.tvAll);
		tvGoClearing = (TextView) findViewById(R.id.tvGoClearing);
		tvCarComment = (TextView) findViewById(R.id.tvCarComment);
		etPersionNumber = (EditText) findViewById(R.id.etPersionNumber);
		etComment = (EditText) findViewById(R.id.etComment);
		llGetOrder = (LinearLayout) findViewById(R.id.llGetOrder);
		lvOrderCar = (ListView) findViewById(R.id.lvOrderCar);
		cbCheckAll = (CheckBox) findViewById(R.id.cbCheckAll);
		tvTips = (TextView) findViewById(R.id.tvTips);
		tvShopClosed = (TextView) findViewById(R.id.tvShopClosed);
		ivCarIcon = (ImageView) findViewById(R.id.ivCarIcon);
		tvCarNum = (TextView) findViewById(R.id.tvCarNum);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		
		if(isWaimai){
			ivCarIcon.setImageResource(R.drawable.gwc);
		}else{
			ivCarIcon.setImageResource(R.drawable.dcc);
		}
		
		tvNotEnough = (TextView) findViewById(R.id.tvNotEnough);
		tvDetailContent = (TextView) findViewById(R.id.tvDetailContent);
		tvGetOrder = (TextView) findViewById(R.id.tvGetOrder);
		tvGetOrder.setOnClickListener(this);
		
		// The footer holds tvMjZk, which mjzk writes the deduction text into, and scrolls with the
		// list.
		View footerView = LayoutInflater.from(this).inflate(R.layout.footer_order_car, null);
		tvMjZk = (TextView) footerView.findViewById(R.id.tvMjZk);
		lvOrderCar.addFooterView(footerView);

		if (isWaimai) {
			tvCarComment.setText(getString(R.string.there_is_nothing_in_shopping_car));
		} else {
			tvCarComment.setText(getString(R.string.there_is_nothing_in_dinner_car));
		}
		etPersionNumber.setOnKeyListener(onKeyListener);
		etComment.setOnKeyListener(onKeyListener);
		llNotWaimai.setVisibility(View.GONE);
		// Only takeaway shows select-all; its initial tick is set when every item is checked,
		// which also holds for an empty cart.
		if (isWaimai) {
			llEdit.setVisibility(View.GONE);
			cbCheckAll.setVisibility(View.VISIBLE);
			tvAll.setVisibility(View.VISIBLE);
			tvGoClearing.setText(ResLoader.getString(R.string.settle_accounts));
			boolean checkAll = true;
			for(Order save : saveOrders){
				if(! save.isCheck){
					checkAll = false;
					break;
				}
			}
			cbCheckAll.setChecked(checkAll);
			cbCheckAll.setOnClickListener(this);
		}

		lvOrderCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		llGetOrder.setOnClickListener(this);
		
		// Reading the cached global parameters fails without a default shop or cached entry;
		// globalModel then stays null and initNum waits for the request 4 reply.
		try {
			globalModel = Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id);
		} catch (Exception e) {
			globalModel = null;
			e.printStackTrace();
		}
		if(globalModel != null){
			if(globalModel.getIs_closed().equals("true")){
				tvShopClosed.setVisibility(View.VISIBLE);
			}else{
				tvShopClosed.setVisibility(View.GONE);
			}
			
			if(! StringUtils.isEmpty(globalModel.getGlobal_notice())){
				tvTips.setText(globalModel.getGlobal_notice());
			}else{
				tvTips.setText("暂无提示");
			}
			initNum();
		}
	}
	
	/**
	 * Recomputes count and totals from saveOrders and globalModel, then sets the checkout button.
	 * The whole body is one try, so the first exception, for instance from an unparsable app_price
	 * or a null globalModel, leaves the later views as they were.
	 */
	private void initNum(){
		try {
			orderNum = 0;
			amout = notEnough = 0; // 总价、不计入起送价的金额
			if(saveOrders.size() != 0){
				for(Order order : saveOrders){
					if(order.isCheck){
						// Example: checked items at 12.5 × 2 and 8 × 1 give amout 33 and orderNum
						// 3; if the 8 item does not count towards the minimum, notEnough becomes
						// 8.
						amout = ArithUtil.add(amout, ArithUtil.mul(order.chooseNum, Double.parseDouble(order.app_price)));
						orderNum += order.chooseNum;
						if(! order.attend_shipping_start_amount){
							notEnough = ArithUtil.add(notEnough, ArithUtil.mul(order.chooseNum, Double.parseDouble(order.app_price)));
						}
					}
				}
			}
			tvCarNum.setText("" + orderNum);
			tvAmount.setText("" + amout);
			
			// Reset before mjzk sets it; when globalModel is null, mjzk returns at once and this 0
			// is what gets compared below.
			startAmountMj = 0; // 起送价
			// 满减折
			mjzk();
			
			// Minimum delivery amount from the cached global response; it stays 0 when reading or
			// parsing fails, so every cart then reaches it.
			double startAmount = 0; // 起送价
			try {
				startAmount = Double.parseDouble(Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id).getShipping_start_amount());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only takeaway is held to the minimum; e.g. minimum 20 and startAmountMj 15 shows the
			// 5 still missing.
			if(isWaimai && startAmountMj < startAmount){
				tvDetailContent.setText("还差￥"+ArithUtil.sub(startAmount, startAmountMj) + "起送");
				tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
				if(globalModel.getIs_closed().equals("true") && globalModel.getIs_orderable().equals("false")){
					tvGetOrder.setText("商家休息");
				}
				try {
					// Shops refusing orders under the minimum disable checkout; others keep it
					// enabled and, when a checkout tap is pending, show either the close notice or
					// the extra delivery fee prompt, going on to check only when the user
					// confirms.
					if(globalModel.getOrderable_when_under_shipping_start_amount().equals("false")){
						tvGetOrder.setBackgroundResource(R.color.B2);
						tvGetOrder.setEnabled(false);
					}else{
						tvGetOrder.setBackgroundResource(R.color.A2);
						tvGetOrder.setEnabled(true);
						if(reCheck){
							reCheck = false;
							// Kept disabled while the dialog is up so the pending tap cannot start
							// a second checkout; request 1 re-enables it in onFinish or onFailed.
							tvGetOrder.setEnabled(false);
							if(globalModel.getIs_closed().equals("true")){
								shopAlert = Utils.createShopCloseDialog(this, globalModel.getClose_notice());
								shopAlert.findViewById(R.id.btnIKnow).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										check();
										shopAlert.dismiss();
									}
								});
								shopAlert.show();
							}else{
								final Dialog dialog = Utils.createTwoBtnDiolog(this, "未满"+ startAmount +"元起送金额，加收"+globalModel.getShipping_fee_under_shipping_start_amount()+"元的配送费");
								dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										check();
										dialog.dismiss();
									}
								});
								dialog.show();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				tvDetailContent.setText("");
				// An open shop, or a closed shop that still takes orders, gets an active button; a
				// pending checkout then goes on through the close notice or straight to check.
				if(globalModel.getIs_closed().equals("false") || (globalModel.getIs_closed().equals("true") && globalModel.getIs_orderable().equals("true") )){
					tvGetOrder.setBackgroundResource(R.color.A2);
					tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
					tvGetOrder.setEnabled(true);
					if(reCheck){
						reCheck = false;
						if(startAmountMj < startAmount){
							ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "商家起送价格有变");
						}else{
							tvGetOrder.setEnabled(false);
							if(globalModel.getIs_closed().equals("true")){
								shopAlert = Utils.createShopCloseDialog(this, globalModel.getClose_notice());
								shopAlert.findViewById(R.id.btnIKnow).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										check();
										shopAlert.dismiss();
									}
								});
								shopAlert.show();
							}else{
								check();
							}
						}
					}
				}else{
					// Closed and not orderable: the button follows the under-minimum flag, and a
					// pending checkout only gets the close notice.
					try {
						if(globalModel.getOrderable_when_under_shipping_start_amount().equals("false")){
							tvGetOrder.setBackgroundResource(R.color.B2);
							tvGetOrder.setText("商家休息");
							tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
							tvGetOrder.setEnabled(false);
						}else{
							tvGetOrder.setBackgroundResource(R.color.A2);
							tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
							tvGetOrder.setEnabled(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(reCheck){
						// 提示
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, globalModel.getClose_notice());
						reCheck = false;
					}
				}
			}
			
			// With nothing selected the grey background replaces whatever the branches above set;
			// the enabled state is left as it is.
			if(orderNum == 0){
				tvGetOrder.setBackgroundResource(R.color.B2);
				tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getGlobal(){
		// Fresh global parameters are requested as request 4 only when a user location is known.
		if(BeautyApplication.getUserLocation() != null){
			// 请求全局参数
			HttpRequestClient.getGlobal(this, this, 4);
		} else {
			tvGetOrder.setEnabled(true); // 没有定位不能结算，按钮恢复
		}
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		try {
			update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback for a change to one item, with number and fat as the count and amount deltas. The
	 * running totals are updated here, but the final initNum recomputes them from the list, so
	 * these figures only last until that call.
	 */
	@Override
	public void refreshableView(int number, double fat, Order order) {
		orderNum += number;
		amout = ArithUtil.add(amout, fat);
		tvCarNum.setText("" + orderNum);
		tvAmount.setText("" + amout);
		// 满减折
		mjzk();
		if(! order.attend_shipping_start_amount){
			// Shows the non-counting amount with this change added; initNum later recomputes
			// notEnough itself.
			tvNotEnough.setText("" + (notEnough + fat));
		}
		
		if(isWaimai){ // 是否全选
			boolean checkAll = true;
			for(Order save : saveOrders){
				if(! save.isCheck){
					checkAll = false;
					break;
				}
			}
			cbCheckAll.setChecked(checkAll);
		}
		if( saveOrders.size() == 0){ // 购物车已空
			llCar.setVisibility(View.GONE);
			actionRight.setVisibility(View.INVISIBLE);
		}
		initNum();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Clear-all empties the stored cart for the current mode and the in-memory list, then
		// hides the panel and recomputes totals; any exception in these steps is only printed.
		case R.id.actionRight:
			try {
				if (isWaimai) { // 清空订单里的商品
					PrefController.clearShoppingCar();
				} else {
					PrefController.clearOrderCar();
				}
				saveOrders.clear();
				adapter.notifyDataSetChanged();
				if (saveOrders.size() == 0) {
					llCar.setVisibility(View.GONE);
					actionRight.setVisibility(View.INVISIBLE);
				}
				initNum();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.llGetOrder:
			check();
			break;
		// Takeaway checkout first refreshes the global parameters: reCheck marks the tap as
		// pending and the button stays disabled until the request 4 reply runs initNum, or until
		// onFailed. Dine-in goes straight to check.
		case R.id.tvGetOrder:
			if(isWaimai){
				reCheck = true;
				tvGetOrder.setEnabled(false);
				// 再次请求全局参数
				getGlobal();
			}else{
				check();
			}
			break;
		case R.id.cbCheckAll:
			// Select-all copies the box state to every item, then totals are recomputed before the
			// list is redrawn.
			for(Order order : saveOrders){
				if(cbCheckAll.isChecked()){
					order.isCheck = true;
				}else{
					order.isCheck = false;
				}
			}
			initNum();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * When the shop is closed, shows its close notice and goes on to check after the user
	 * acknowledges it, only if the shop still takes orders; an open shop goes to check directly.
	 */
	private void getOrder() {
		if (globalModel.getIs_closed().equals("true")) {
			shopAlert = Utils.createShopCloseDialog(this, globalModel.getClose_notice());
			shopAlert.findViewById(R.id.btnIKnow).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(globalModel.getIs_closed().equals("false") || (globalModel.getIs_closed().equals("true") && globalModel.getIs_orderable().equals("true") )){
						check();
					}
					shopAlert.dismiss();
				}
			});
			shopAlert.show();
        } else {
        	check();
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; cancelled results leave the screen unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == ActivityIntegrator.REQUEST_CODE) {
				// A scan result equal to "000" opens the shop list. Addresses under the shop API's
				// table path are posted as request 0; other API addresses and anything else only
				// show a toast.
				String urlData = data.getStringExtra("result");
				if (urlData.equals("000")) {
					startActivityForResult(new Intent(this,
							ShopListActivity.class)
							.putExtra("isWaimai", isWaimai), 10001);
				} else if(urlData.startsWith("http://www.shop-api.example/merchants/api/front/1.9/")){
					if(urlData.startsWith("http://www.shop-api.example/merchants/api/front/1.9/shops/tables")){
						HttpRequestClient.doPost(this, urlData, null, this, 0);
					}else{
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "您扫描的二维码有误 :(");
					}
				} else {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "不知道您扫描的是神马呀 :(");
				}
			} else if (requestCode == 10001) {
				// The shop list returns the chosen table_id, and the order is sent right away.
				tableId = data.getStringExtra("table_id");
				sendRequest();
			} else if (requestCode == LoginActivity.LOGIN_REQUESTCODE) {
				// After a successful login the checkout checks run again.
				check();
			} else if(requestCode == 123){
				// Request 123 is the page opened after a successful takeaway order; its OK result
				// closes this cart with OK as well.
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * Stores the scanned table's id and sends the order, or shows the in-store confirmation when
	 * from is 1.
	 */
	private void sendOrder(String tableId, String tableName) {
		this.tableId = tableId;
		if (from == 1) {
			dialog.show();
		} else {
			sendRequest();
		}
	}
	
	/**
	 * Entry point for checkout: does nothing when no quantity is selected and sends the user to
	 * login when there is no account. Takeaway opens the shop list when no default shop id is set;
	 * otherwise the order goes through the confirmation dialog (from 1) or straight to
	 * sendRequest.
	 */
	private void check(){
		if(orderNum != 0){
			// 是否已经登入
			if(PrefController.getAccount() == null){
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请先登录！");
				startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
			}else{
				if(isWaimai){
					if(StringUtils.isEmpty(PrefController.getShopLocation().getDefShop().shop_id)){
						startActivityForResult(new Intent(this, ShopListActivity.class).putExtra("isWaimai", isWaimai), 10001);
					}else{
						if (from == 1) {
							dialog.show();
						} else {
							sendRequest();
						}
					}
				}else{
					sendRequest();
				}
			}
		}
	}
	
	/**
	 * 计算满减、折扣及系统红包，并更新应付金额和起送价
	 */
	public void mjzk(){
		if (globalModel == null) return; // 全局参数未返回
		
		// Full-cut mode (discount mode not "0"): the base is the total of every attend_full_cut
		// item, checked or not, and the first price_reductions tier whose start_amount it reaches
		// applies, so tiers are tried in the order the server lists them.
		if(! globalModel.getShop_discount_mode().equals("0")){
			double fullCut = 0.0;
			for(Order o : saveOrders){
				if(o.attend_full_cut){
					try {
						fullCut = ArithUtil.add(fullCut, ArithUtil.mul(Double.parseDouble(o.app_price), o.chooseNum));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			boolean has = false;
			for(PriceReduction priceR : globalModel.getPrice_reductions()){
				if(fullCut >= Double.parseDouble(priceR.start_amount)){
					
					try {
						String xthb = "";
						// The system red packet is shown only for a discount level that is set and
						// is neither 0 nor 100; it is the reduced total minus that total times
						// level/100, e.g. amout 120, reduce 20, level 90 gives 100 − 90 = 10.
						if(! StringUtils.isEmpty(globalModel.getPrice_reduction_discount_level()) && ! globalModel.getPrice_reduction_discount_level().equals("0") && ! globalModel.getPrice_reduction_discount_level().equals("100")){
							xthb += " 系统红包：￥"+ 
						new BigDecimal(ArithUtil.sub(ArithUtil.sub(amout, Double.parseDouble(priceR.reduce_amount)), ArithUtil.mul(ArithUtil.sub(amout, Double.parseDouble(priceR.reduce_amount)), ArithUtil.div(Double.parseDouble(globalModel.getPrice_reduction_discount_level()), 100)))).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						}
						mjzk = "满减：￥" + priceR.reduce_amount + xthb;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					
					// Payable is (amout − reduce) × level/100, rounded half-up to 2 places, and
					// startAmountMj is that minus notEnough; with the numbers above and notEnough
					// 10, the payable is 90 and startAmountMj 80.
					double level = 100.0;
					try {
						if (! StringUtils.isEmpty(globalModel.getPrice_reduction_discount_level())) {
							level = Double.parseDouble(globalModel.getPrice_reduction_discount_level());
						}
						// 起送价: (总价 - 减免价) * 折扣力度 - 不计入起送价的金额
						startAmountMj = ArithUtil.sub(new BigDecimal(ArithUtil.mul(ArithUtil.sub(amout, Double.parseDouble(priceR.reduce_amount)), ArithUtil.div(level, 100))).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(), notEnough);
						tvAmount.setText(""+ new BigDecimal(ArithUtil.mul(ArithUtil.sub(amout, Double.parseDouble(priceR.reduce_amount)), ArithUtil.div(level, 100))).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					has = true;
					break;
				}
			}
			
			if(has){
				tvMjZk.setText(mjzk);
			}else{
				// No tier reached: only the discount level applies, e.g. amout 50 at level 80
				// shows 40, and startAmountMj is 40 minus notEnough.
				double level = 100.0;
				try {
					if (! StringUtils.isEmpty(globalModel.getPrice_reduction_discount_level())) {
						level = Double.parseDouble(globalModel.getPrice_reduction_discount_level());
					}
					startAmountMj = ArithUtil.sub(new BigDecimal(ArithUtil.mul(amout, ArithUtil.div(level, 100))).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(), notEnough);
					tvAmount.setText(""+ new BigDecimal(ArithUtil.mul(amout, ArithUtil.div(level, 100))).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					// The red packet without a tier is amout − amout × level/100, e.g. 50 at level
					// 80 gives 10.
					if(! StringUtils.isEmpty(globalModel.getPrice_reduction_discount_level()) && ! globalModel.getPrice_reduction_discount_level().equals("0") && ! globalModel.getPrice_reduction_discount_level().equals("100")){
						tvMjZk.setText(" 系统红包：￥"+ 
								new BigDecimal(ArithUtil.sub(amout, ArithUtil.mul(amout, ArithUtil.div(Double.parseDouble(globalModel.getPrice_reduction_discount_level()), 100)))).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}else{
			
			// 获取产生的系统红包
			double xthb = 0;
			// Plain discount mode: zkld defaults to 100 and is replaced only by a set level other
			// than 0 or 100, so those two values give no discount. Each attend_discount item,
			// checked or not, adds price × (100 − zkld)/100 × quantity, e.g. price 50, quantity 2,
			// level 80 adds 20.
			try {
				// 折扣力度
				double zkld = 100.0;
				if (! StringUtils.isEmpty(globalModel.getDiscount_level()) && globalModel.getDiscount_level().equals("0") == false && globalModel.getDiscount_level().equals("100") == false ) {
					zkld = Double.parseDouble(globalModel.getDiscount_level());
				}
				for(Order o : saveOrders){
					if(o.attend_discount){
						try {
							xthb = ArithUtil.add(xthb, ArithUtil.mul(ArithUtil.mul(Double.parseDouble(o.app_price), ArithUtil.div(ArithUtil.sub(100, zkld), 100)), o.chooseNum));
						} catch (NumberFormatException e) {
							System.out.println("===========================================" + e.getMessage());
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// The footer shows the packet only when it is positive; a failure here returns
				// before the amounts below are updated.
				if(xthb > 0){
					tvMjZk.setText(" 系统红包：￥"+ 
							new BigDecimal(xthb).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
				}else{
					tvMjZk.setText("");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			
			try {
				// Payable is amout − xthb and startAmountMj is that minus notEnough, both rounded
				// half-up to 2 places; e.g. amout 100, xthb 20, notEnough 10 give 80 and 70.
				tvAmount.setText(""+ new BigDecimal(ArithUtil.sub(amout, xthb)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
				startAmountMj = new BigDecimal(ArithUtil.sub(ArithUtil.sub(amout, xthb), notEnough)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * 起送价
	 */
	private double startAmountMj;

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T paramObject, boolean paramBoolean, int type) {
		// Dispatches each reply by the request number it was sent with: 0 scanned table, 1 order
		// submission, 2 cart item refresh, 3 open check, 4 global parameters. Each case checks for
		// a null response and then does nothing.
		final JSONObject response = Utils.toJson(paramObject);
		switch (type) {
		case 0:
			if (response != null) {
				try {
					// A table with an open meal asks before joining: accepting saves that meal_id
					// under the per-shop key so sendRequest adds to it, while declining clears
					// tableId and sends nothing.
					if(response.getBoolean("has_unpaid_meals")){
						final Dialog dialog = Utils.createTwoBtnDiolog(this, response.getString("table_name") + "有人在点单啦，是否加入点餐？如果不是你的朋友，请联系服务员。");
						dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								 try {
										if (unpaidMeal == null)
											unpaidMeal = new UnpaidMealModel();
										unpaidMeal.setMeal_id(response.getString("meal_id"));
										PrefController.storageObject(unpaidMeal, "order_car", "order_car" + PrefController.getShopLocation().getDefShop().shop_id);
										sendOrder(
												response.getString("table_id"),
												response.getString("table_name"));
		
									} catch (JSONException e) {
										e.printStackTrace();
									}
								dialog.dismiss();
							}
						});
						dialog.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								tableId = "";
								dialog.dismiss();
							}
						});
						dialog.show();
					}else{
						sendOrder(response.getString("table_id"),
								response.getString("table_name"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			if (response != null) {
				try {
					if (response.getBoolean("success")) {
						// Takeaway success stores order_id for later checkout requests and opens
						// the next page with request code 123, which onActivityResult uses to
						// close this screen.
						if (isWaimai) {
							PrefController
							.sharedPref("Waimai")
							.edit()
							.putString("order_id",
									response.getString("order_id")).commit();
							Intent intent = new Intent();
							intent.putExtra("order_id",
									response.getString("order_id"));
							intent.putExtra("from", from);
							intent.putExtra("saveOrders", saveOrders);
							Jump2Page.startActivity("7-6-2", this, intent, true, 123);
						} else {
							// Dine-in success records the new meal as the open one for this shop
							// and empties the stored order car before showing the confirmation
							// screen and closing.
							UnpaidMealModel model = new UnpaidMealModel();
							model.setMeal_id(response.getString("meal_id"));
							model.setShop_name(response.getString("shop_name"));
							model.setTable_name(response.getString("table_name"));
							PrefController.storageObject(model, "order_car", "order_car" + PrefController.getShopLocation().getDefShop().shop_id);
							PrefController.clearOrderCar();
							Intent intent = new Intent(this,
									OrderAlertActivity.class);
							intent.putExtra("order_id",
									response.getString("meal_id"));
							startActivity(intent);
							finish();
						}
					} else {
						// When the open meal is already paid, the table and the saved meal record
						// are dropped, so the next submission carries no meal_id and starts a new
						// order.
						if (response.getString("error_code").equals(
								"MEAL_ALREADY_PAID")) {
							ToastCtrl.getInstance().showToast(
									Toast.LENGTH_SHORT,
									response.getString("error_message") + "\n"
											+ "再次点击下单将生成新的订单！");
							tableId = "";
							tvTabNumber.setText("");
							PrefController
									.sharedPref("order_car")
									.edit()
									.remove(
											"order_car"
													+ PrefController
															.getShopLocation()
															.getDefShop().shop_id)
									.commit();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			if (response != null) {
				try {
					// Each returned item updates the cart entry with the same SKU id, and an entry
					// marked unavailable is removed; entries the reply does not mention stay as
					// they were.
					JSONArray array = response.getJSONArray("addObj");
					
					for(int i = 0; i < array.length(); i++){
						JSONObject obj = array.getJSONObject(i);
						List<Order> removes = new ArrayList<Order>();
						for(OrderListModel.Order order : saveOrders){
							if(order.product_sku_id.equals(obj.getString("product_sku_id"))){
								order.app_price = obj.getString("price");
								order.sold_out = obj.getString("sold_out");
								order.image_url = obj.getString("image_url");
								order.name = obj.getString("name");
								order.product_sku_name = obj.getString("product_sku_name");
								order.attend_credit = obj.getBoolean("attend_credit");
								order.attend_discount = obj.getBoolean("attend_discount");
								order.attend_shipping_start_amount = obj.getBoolean("attend_shipping_start_amount");
								order.attend_full_cut = obj.getBoolean("attend_full_cut");
								order.available = obj.getBoolean("available");
								order.price_changed = obj.getBoolean("price_changed");
								if(! order.available){
									removes.add(order);
								}
								break;
							}
						}
						// Removal happens after the inner loop has been left with break, so the
						// list is not changed while it is being iterated.
						saveOrders.removeAll(removes);
					}
					// The refreshed list is stored, then the adapter is built and totals
					// recomputed; until this reply the list view has no adapter.
					if (isWaimai) {
						PrefController.storageShoppingCar(saveOrders);
					} else {
						PrefController.storageOrderCar(saveOrders);
					}
					// 满减折
					mjzk();
					adapter = new OrderCarAdapter(this, saveOrders, isWaimai);
					lvOrderCar.setAdapter(adapter);
					initNum();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 3:
			if (response != null) {
				try {
					if (response.getBoolean("is_open")) {
						check();
					} else {
						startActivity(new Intent(this, ShopClosedActivity.class));
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 4: 
			if (response != null) {
				try {
					
					// The raw reply is cached per shop id, the same cache init and initNum read
					// from.
					Utils.globalDBManager.add(response.toString(), PrefController.getShopLocation().getDefShop().shop_id);
					
					globalModel = new Gson().fromJson(response.toString(), GlobalModel.class);
					if(globalModel.getIs_closed().equals("true")){
						tvShopClosed.setVisibility(View.VISIBLE);
					}else{
						tvShopClosed.setVisibility(View.GONE);
					}
					
					if(! StringUtils.isEmpty(globalModel.getGlobal_notice())){
						tvTips.setText(globalModel.getGlobal_notice());
					}else{
						tvTips.setText("暂无提示");
					}
					
					// Same rule as in initNum: open, or closed but orderable, enables checkout
					// with the mode's label; a closed shop that takes no orders is disabled only
					// when orders under the minimum are refused.
					if(globalModel.getIs_closed().equals("false") || (globalModel.getIs_closed().equals("true") && globalModel.getIs_orderable().equals("true") )){
						tvGetOrder.setBackgroundResource(R.color.A2);
						if(! isWaimai){
							tvGetOrder.setText(getString(R.string.get_order_));
						}else{
							tvGetOrder.setText(getString(R.string.jiesuan));
						}
						tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
						tvGetOrder.setEnabled(true);
					}else{
						try {
							if(globalModel.getOrderable_when_under_shipping_start_amount().equals("false")){
								tvGetOrder.setBackgroundResource(R.color.B2);
								tvGetOrder.setText("商家休息");
								tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
								tvGetOrder.setEnabled(false);
							}else{
								tvGetOrder.setBackgroundResource(R.color.A2);
								tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
								tvGetOrder.setEnabled(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(reCheck){
							// 提示
							ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, globalModel.getClose_notice());
						}
					}
					
					// initNum then recomputes totals with the new model and, if reCheck is set,
					// continues or ends the pending checkout.
					initNum();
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
		// Request 1 re-enables checkout when it finishes, whatever the reply.
		if(type == 1){
			tvGetOrder.setEnabled(true);
		}
	}

	@Override
	public void onFailed(int type) {
		super.onFailed(type);
		// A failed order or global request re-enables the checkout button that a tap had disabled.
		if(type == 1 || type == 4){
			tvGetOrder.setEnabled(true);
		}
	}
}
