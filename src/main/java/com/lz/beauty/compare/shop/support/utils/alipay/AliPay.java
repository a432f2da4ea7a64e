/*
 * Builds the quoted order string and runs the Alipay SDK PayTask on a new thread. The result is
 * posted back to the main looper, where its resultStatus picks a toast and the values given to the
 * callback. Every field is final and set once by the constructor.
 */
package com.lz.beauty.compare.shop.support.utils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lz.beauty.compare.shop.support.interfaces.PayCallBackInterface;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;

import java.net.URLEncoder;

/**
 * 支付宝支付：生成订单信息交给支付宝SDK，在主线程通过PayCallBackInterface返回结果
 * (成功：true和交易号；结果确认中：false和交易号，由服务器确认；其它：false和空串)
 */
public class AliPay {
	/** 商户在支付宝签约的合作者身份ID和收款账号 */
	private static final String PARTNER = "";
	private static final String SELLER = "";

	private final Activity activity;
	private final String total;
	private final String subject;
	private final String outTradeNo;
	private final String notifyUrl;
	private final PayCallBackInterface callBack;

	public AliPay(Activity activity, String total, String subject, String orderId, String notifyUrl,
			PayCallBackInterface callBack) {
		// Uses orderId as the merchant trade number as well.
		this(activity, total, subject, orderId, notifyUrl, orderId, callBack);
	}

	/**
	 * @param outTradeNo 商户订单号，为空时用orderId
	 */
	public AliPay(Activity activity, String total, String subject, String orderId, String notifyUrl,
			String outTradeNo, PayCallBackInterface callBack) {
		this.activity = activity;
		this.total = total;
		this.subject = subject;
		// A null or empty outTradeNo falls back to orderId.
		this.outTradeNo = outTradeNo == null || outTradeNo.isEmpty() ? orderId : outTradeNo;
		this.notifyUrl = notifyUrl;
		this.callBack = callBack;
	}

	public void aliPay() {
		final String orderInfo = getOrderInfo();
		// Bound to the main looper, so handleResult and the callback run on the main thread
		// whichever thread called aliPay.
		final Handler handler = new Handler(Looper.getMainLooper());
		// 支付宝SDK的pay须在子线程调用
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocks this worker thread until the payment screen returns its result string.
				final String result = new PayTask(activity).pay(orderInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						handleResult(result);
					}
				});
			}
		}).start();
	}

	private String getOrderInfo() {
		// Each value is wrapped in quotes and the pairs are joined with &. Only notifyUrl is
		// URL-encoded. The subject fills both subject and body.
		return "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + outTradeNo
				+ "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + total
				+ "\"&notify_url=\"" + encode(notifyUrl) + "\"&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
	}

	private static String encode(String s) {
		try {
			// A null URL is encoded as "", and an encoding failure also yields "".
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private void handleResult(String result) {
		// A missing or unparsable status gives null, which falls to the failure branch.
		String status = value(result, "resultStatus");
		if ("9000".equals(status)) {
			ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "支付成功");
			callBack.payCallBack(true, outTradeNo);
		} else if ("8000".equals(status)) {
			ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "支付结果确认中");
			callBack.payCallBack(false, outTradeNo);
		} else {
			ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "支付失败");
			callBack.payCallBack(false, "");
		}
	}

	/** 从 key={value};key2={value2} 中取值 */
	private static String value(String result, String key) {
		if (result == null) {
			return null;
		}
		// For example, with key "resultStatus" and part "resultStatus={9000}" (length 19),
		// substring(14, 18) drops "={" and the closing "}" to give "9000".
		for (String part : result.split(";")) {
			if (part.startsWith(key + "={") && part.endsWith("}")) {
				return part.substring(key.length() + 2, part.length() - 1);
			}
		}
		return null;
	}
}
