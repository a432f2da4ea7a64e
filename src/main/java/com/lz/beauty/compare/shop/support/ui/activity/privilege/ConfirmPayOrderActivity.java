/*
 * Shows a payment screen for the order whose id arrives in the "order_id" extra. onCreate posts a
 * confirm request, and processData, which receives every HTTP reply keyed by request code, fills
 * in the total and the list of payment methods. Tapping pay branches on the chosen method id: "1"
 * runs AliPay, "2" fetches prepay data for a PayReq, "9" and "10" open WebPayActivity, and any
 * other id submits directly. Each path ends in sendRequest, whose reply opens
 * PayOrderDetailActivity and finishes this screen. methodId, notifyUrl and request_url are shared
 * state, written by the confirm reply or by setPayType and read by onClick.
 */
package com.lz.beauty.compare.shop.support.ui.activity.privilege;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.adapter.privilege.PayMethodAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.interfaces.PayCallBackInterface;
import com.lz.beauty.compare.shop.support.model.order.PayBillModel;
import com.lz.beauty.compare.shop.support.model.privilege.CreatePayOrderModel;
import com.lz.beauty.compare.shop.support.model.privilege.SubmitPayOrderModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.WebPayActivity;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.alipay.AliPay;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConfirmPayOrderActivity extends BaseActivity {
	private ListView lvPayMotheds;
	private TextView tvAmount;
	private Button btnPay;
	private List<PayBillModel.PaymentMethod> list;
	private PayMethodAdapter adapter;

	/**
	 * methodId stays null until the confirm reply or setPayType sets it, and onClick ignores the
	 * pay button while it is null.
	 */
	private String orderId, methodId, notifyUrl = "", request_url = "";
	/**
	 * Filled by the confirm reply (request code 0); sendRequest and the pay branches dereference
	 * it, so they rely on that reply having arrived.
	 */
	private CreatePayOrderModel model;
	/**
	 * Set only after a prepay reply has built a PayReq, so onResume checks the shared success flag
	 * only after that payment was launched.
	 */
	private boolean isWeChatPay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_pay_order);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
				R.string.privilege_order);

		orderId = getIntent().getStringExtra("order_id");

		init();
		// Request code 0 routes the reply to the first case of processData.
		getPayMotheds();
	}

	private void init() {
		lvPayMotheds = (ListView) findViewById(R.id.lvPayMotheds);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		btnPay = (Button) findViewById(R.id.btnPay);

		btnPay.setOnClickListener(this);

		list = new ArrayList<PayBillModel.PaymentMethod>();
		adapter = new PayMethodAdapter(this, list);
		lvPayMotheds.setAdapter(adapter);
	}

	private void getPayMotheds() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("order_id", orderId);
		HttpRequestClient.doPost(this,
				"http://www.shop-api.example/merchants/api/front/1.9/customers/manual-checkout-orders/confirm",
				params, this, 0);
	}

	/**
	 * 支付订单
	 */
	private void sendRequest() {
		// Submits the order with the selected method id under request code 1; it runs after a
		// payment path reports success, or directly for methods that have no client-side step.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("order_id", model.getOrder_id());
		params.put("payment_method_id", methodId);
		HttpRequestClient.doPost(this,
				"http://www.shop-api.example/merchants/api/front/1.9/customers/manual-checkout-orders/submit",
				params, this, 1);
	}

	/**
	 * 设置支付方式
	 */
	public void setPayType(String methodId, String notifyUrl, String request_url) {
		// Replaces the defaults taken from the first listed method when another method is picked.
		this.methodId = methodId;
		this.notifyUrl = notifyUrl;
		this.request_url = request_url;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnPay:
			if (methodId == null) {
				break;		// 支付方式未返回
			}
			if (methodId.equals("1")) {
				// 支付宝
				new AliPay(this, model.getTotal(), "优惠买单", model.getOrder_id(),
						notifyUrl, model.getAlipay_out_trade_no(),
						new PayCallBackInterface() {

							@Override
							public void payCallBack(boolean paySuccess,
									String msg) {
								if (paySuccess || !StringUtils.isEmpty(msg))
									sendRequest();
							}
						}).aliPay();
			} else if (methodId.equals("2")) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("order_id", model.getOrder_id());
				HttpRequestClient.doPost(this,
						"http://www.shop-api.example/merchants/api/front/1.9/customers/manual-checkout-orders/payment/wechat-prepare",
						params, this, 2);
			} else if (methodId.equals("9") || methodId.equals("10")) {
				// Request code 110 is matched in onActivityResult; parseInt only ever sees "9" or
				// "10" in this branch.
				startActivityForResult(
						new Intent(this, WebPayActivity.class).putExtra(
								"payType", Integer.parseInt(methodId)).putExtra(
								"payUrl", request_url), 110);
			} else {
				sendRequest();
			}

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 110 is handled here: RESULT_OK submits the order, and any other result
		// shows a failure toast.
		if (resultCode == RESULT_OK) {
			if (requestCode == 110) {
				sendRequest();
			}
		} else {
			if (requestCode == 110)
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "支付失败，请重试！");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shared flag is cleared before submitting, so a later resume does not submit the same
		// order a second time.
		if (isWeChatPay) {
			if (Contants.wechatPaySuccess) {
				Contants.wechatPaySuccess = false;
				sendRequest();
			}
		}
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T content, boolean isSuc, int requestCode) {
		// All three cases read the same parsed object, and a null result means there is no usable
		// body.
		JSONObject jObject = Utils.toJson(content);
		switch (requestCode) {
		case 0:
			if (jObject != null) {
				try {
					model = new Gson().fromJson(jObject.toString(),
							CreatePayOrderModel.class);
					tvAmount.setText(model.getTotal());

					if (model.getPayment_methods() != null
							&& model.getPayment_methods().size() > 0) {
						List<PayBillModel.PaymentMethod> temp = new ArrayList<PayBillModel.PaymentMethod>();
						for (PayBillModel.PaymentMethod payTemp : model
								.getPayment_methods()) {
							if (payTemp.payment_method_id == 1
									&& StringUtils.isEmpty(""))
								temp.add(payTemp);
							if (payTemp.payment_method_id == 2
									&& StringUtils.isEmpty(""))
								temp.add(payTemp);
						}
						// Methods collected in temp are removed from the model's own list before
						// that list is shown.
						model.getPayment_methods().removeAll(temp);

						try {
							// The first remaining method becomes the default selection. If none
							// remain, get(0) throws, and the inner catch leaves methodId, the URLs
							// and the shown list with their previous values.
							methodId = model.getPayment_methods().get(0).payment_method_id
									+ "";
							notifyUrl = model.getPayment_methods().get(0).notify_url;
							request_url = model.getPayment_methods().get(0).request_url;

							list.clear();
							list.addAll(model.getPayment_methods());
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			try {
				if (jObject != null) {
					// This local model shadows the field; its order is passed to the detail
					// screen, and RESULT_OK tells the calling screen that payment finished.
					SubmitPayOrderModel model = new Gson().fromJson(
							(jObject).toString(), SubmitPayOrderModel.class);
					startActivity(new Intent(this, PayOrderDetailActivity.class)
							.putExtra("order", model.getOrder()));
					setResult(RESULT_OK);
					finish();
				} else {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "支付失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "支付失败！");
			}
			break;
		case 2:
			if (jObject != null) {
				try {
					// Set before the SDK call so that onResume, which runs when this screen comes
					// back to the front, knows to check the success flag.
					isWeChatPay = true;
					PayReq request = new PayReq();
					// Every key must be present; a missing one throws JSONException, which skips
					// sendReq and shows the toast below.
					request.appId = jObject.getString("appid");
					request.partnerId = jObject.getString("partnerid");
					request.prepayId = jObject.getString("prepayid");
					request.packageValue = jObject.getString("package");
					request.nonceStr = jObject.getString("noncestr");
					request.timeStamp = jObject.getString("timestamp");
					request.sign = jObject.getString("sign");

					BeautyApplication.getIWXAPI().sendReq(request);
				} catch (Exception e) {
					e.printStackTrace();
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "暂时无法使用微信支付");
				}
			} else
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "暂时无法使用微信支付");
			break;
		}
	}

	@Override
	public void onFinish(final int requestCode) {
		super.onFinish(requestCode);
	}

	@Override
	public void onFailed(int requestCode) {
		super.onFailed(requestCode);
	}
}
