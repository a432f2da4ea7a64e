/*
 * Lets the customer enter a bill at the default shop, shows that shop's discount and the payable
 * total, and creates a manual checkout order. On start it checks for an account and then posts
 * shop_id under request id 0. processData stores the returned discount, or a zero-valued
 * placeholder when the discount has no name. Every edit of either amount field runs
 * afterTextChanged, which recomputes the discount and the payable total from the discount's step,
 * amount and cap strings. Confirming posts the totals under request id 1. A successful reply opens
 * the confirmation page, and an OK result from it closes this page.
 */
package com.lz.beauty.compare.shop.support.ui.activity.privilege;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.privilege.InitPayOrderModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 进店买单页面
 *
 */
public class PrivilegeOrderActivity extends BaseActivity implements
		TextWatcher {

	private TextView actionRightText;
	private LinearLayout llDropOut;
	private EditText etInputAmount;
	private EditText etDropOutAmount;
	private CheckBox cbCheck;
	private TextView tvSaleAmount;
	private TextView tvLimit;
	private TextView tvAmount;
	private TextView tvPayAmount;
	private Button btnConfirm;
	/**
	 * Null until the request 0 reply arrives. The info and limit click handlers return early while
	 * it is null.
	 */
	private InitPayOrderModel.Discount discount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privilege_order);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
				R.string.privilege_order);
		
		init();
		
		initPayOrder();
	}
	
	private void init() {
		
		actionRightText = (TextView) findViewById(R.id.actionRightText);
		actionRightText.setText("优惠说明");
		actionRightText.setVisibility(View.VISIBLE);
		
		etInputAmount = (EditText) findViewById(R.id.etInputAmount);
		etDropOutAmount = (EditText) findViewById(R.id.etDropOutAmount);
		
		cbCheck = (CheckBox) findViewById(R.id.cbCheck);
		llDropOut = (LinearLayout) findViewById(R.id.llDropOut);
		
		tvSaleAmount = (TextView) findViewById(R.id.tvSaleAmount);
		tvLimit = (TextView) findViewById(R.id.tvLimit);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvPayAmount = (TextView) findViewById(R.id.tvPayAmount);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		
		// The activity itself is the click listener, so these three views are handled in onClick.
		actionRightText.setOnClickListener(this);
		tvLimit.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		
		cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if(isChecked){
					llDropOut.setVisibility(View.VISIBLE);
				} else {
					llDropOut.setVisibility(View.GONE);
					// Clearing the excluded amount also fires afterTextChanged, so the totals are
					// recomputed without it.
					etDropOutAmount.setText("");
				}
				
			}
		});
		
		// Both fields share one watcher, and afterTextChanged reads both fields whichever one
		// changed.
		etInputAmount.addTextChangedListener(this);
		etDropOutAmount.addTextChangedListener(this);
		
	}
	
	private void initPayOrder(){
		if(null == PrefController.getAccount()){
			this.startActivityForResult(new Intent(this,
					LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
			ToastCtrl.getInstance().showToast(
					Toast.LENGTH_SHORT, "请登录！");
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
			
			HttpRequestClient.doPost(PrivilegeOrderActivity.this,
					"http://www.shop.example/merchants/api/front/1.9/customers/manual-checkout-orders/new", params, this,
					0);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.actionRightText:
			if(discount == null) break;		// 优惠信息未返回
			startActivity(new Intent(this, PrivilegeDetailActivity.class).putExtra("name", discount.name).putExtra("limitations", discount.limitations));
			
			break;
		case R.id.tvLimit:
			if(discount == null) break;		// 优惠信息未返回
			final Dialog dialog = Utils.createPrivilegeDiolog(this, "优惠限制条件", discount.limitations);
			dialog.show();
			
			break;
		case R.id.btnConfirm:
			
			if(StringUtils.isEmpty(etInputAmount.getText().toString().trim())){
				ToastCtrl.getInstance()
						.showToast(Toast.LENGTH_SHORT, "请正确填写支付金额");
				
				break;
			}
			
			// Only afterTextChanged writes the payable text. "0" or "0.0" means nothing is left to
			// pay, so no order is created.
			if(StringUtils.isEmpty(tvPayAmount.getText().toString().trim()) 
					|| tvPayAmount.getText().toString().equals("0") || tvPayAmount.getText().toString().equals("0.0")){
				ToastCtrl.getInstance()
						.showToast(Toast.LENGTH_SHORT, "请正确填写支付金额");
				
				break;
			}
			
			final Dialog confirmDialog = Utils.createPrivilegeConfirmDiolog(this);
			confirmDialog.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
					params.put("customer_id", PrefController.getAccount().getCustomer_id());
					
					// The placeholder discount built in processData has no discount_id, so none is
					// sent in that case.
					if(!StringUtils.isEmpty(discount.discount_id)){
						params.put("discount_id", discount.discount_id);
					}
					// original_total is the typed bill and total is the computed payable text.
					// Both are sent as the strings shown on screen.
					params.put("original_total", etInputAmount.getText().toString());
					params.put("total", tvPayAmount.getText().toString());
					
					HttpRequestClient.doPost(PrivilegeOrderActivity.this,
							"https://www.shop.example/merchants/api/front/1.9/customers/manual-checkout-orders/create", params, PrivilegeOrderActivity.this,
							1);
					
				}
			});
			confirmDialog.show();
			
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A successful login loads the discount, and OK from the confirmation page (request code
		// 1) closes this page. A cancelled login also closes the page, because ordering needs an
		// account.
		if(resultCode == RESULT_OK){
			if(requestCode == LoginActivity.LOGIN_REQUESTCODE){
				initPayOrder();
			} else {
				finish();
			}
		} else if(requestCode == LoginActivity.LOGIN_REQUESTCODE){
			finish();
		}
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
					
					Gson gson = new Gson();
					InitPayOrderModel model = gson.fromJson(jo.toString(), InitPayOrderModel.class);
					
					discount = model.getDiscount();
					
					// A missing or unnamed discount becomes a placeholder with zero amounts and
					// "no discount" text, so the label and arithmetic still have values.
					if(null == discount || StringUtils.isEmpty(discount.name)){
						// Discount is an inner class, so it needs an outer InitPayOrderModel
						// instance to be created.
						discount = new InitPayOrderModel().new Discount();
						discount.amount = "0.0";
						discount.limitations = "暂无限制";
						discount.name = "当前无优惠";
						discount.start_amount = "0.0";
						discount.top_amount = "0.0";
					}
					
					tvSaleAmount.setText(discount.name);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			
			try {
				if(null != jo){
					if(jo.getBoolean("success")){
						
						// Request code 1 identifies the confirmation page when onActivityResult
						// handles its result.
						startActivityForResult(new Intent(this, ConfirmPayOrderActivity.class).putExtra("order_id", jo.getString("order_id")), 1);
						
					} else {
						ToastCtrl.getInstance()
						.showToast(Toast.LENGTH_SHORT, "订单创建失败！");
					}
				} else {
					ToastCtrl.getInstance()
					.showToast(Toast.LENGTH_SHORT, "订单创建失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastCtrl.getInstance()
				.showToast(Toast.LENGTH_SHORT, "订单创建失败！");
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onFinish(int httpID) {
		super.onFinish(httpID);
	}

	@Override
	public void onFailed(int httpID) {
		super.onFailed(httpID);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		double old_amount;
		double limit_amount;
		
		String oldAmount = etInputAmount.getText().toString();
		
		String limitAmount = etDropOutAmount.getText().toString();
		
		if(StringUtils.isEmpty(oldAmount)){
			tvPayAmount.setText("0.0");
			btnConfirm.setText("确认买单");
		} else {
			try {
				old_amount = Double.parseDouble(oldAmount);
				
				// 扣除不参与优惠的金额
				if(!StringUtils.isEmpty(limitAmount)){
					limit_amount = Double.parseDouble(limitAmount);
					
					// Example: a bill of 250 with 50 excluded leaves 200 eligible for the
					// discount.
					old_amount = old_amount - limit_amount;
				}
				
				// If the excluded amount is larger than the bill, no discount is given and the
				// payable total shows 0.0.
				if(old_amount < 0){
					tvAmount.setText("0.0");
					tvPayAmount.setText("0.0");
					btnConfirm.setText("确认买单");
					
				} else {
					
					// times is the number of whole start_amount steps in the eligible amount. It
					// stays "0" if the division or parsing throws.
					String times = "0";
					try {
						// Example: 200 eligible with a start_amount of 100 gives 2 steps. With an
						// amount of 10 per step, the discount is 20.
						times = ((int) ArithUtil.div(old_amount,
								Double.parseDouble(discount.start_amount), 10)) + "";
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					double amount = ArithUtil.mul(Integer
							.parseInt(times), Double
							.parseDouble(discount.amount));
					
					// Caps the discount at top_amount. For example, 3 steps of 10 with a cap of 25
					// give 25.
					if(amount > Double.parseDouble(discount.top_amount)){
						amount = Double.parseDouble(discount.top_amount);
					}
					
					tvAmount.setText("-" + amount);
					// The discount comes off the full typed bill, not the eligible part: 250 minus
					// 20 shows 230. A result of zero or less shows 0.0.
					tvPayAmount.setText(ArithUtil
							.sub(Double.parseDouble(oldAmount), amount)>0?(ArithUtil
									.sub(Double.parseDouble(oldAmount), amount)+""):"0.0");
					
					// The button shows the payable sum with the yuan sign only when it is
					// positive. Otherwise it shows just the label.
					btnConfirm.setText((ArithUtil
							.sub(Double.parseDouble(oldAmount), amount)>0?(ArithUtil
									.sub(Double.parseDouble(oldAmount), amount)+"元 "):"") + "确认买单");
				}
				
			} catch (Exception e) {
				// Non-numeric input makes parsing throw, and this catch leaves the previous totals
				// on screen.
				e.printStackTrace();
			}
		}
	}
}
