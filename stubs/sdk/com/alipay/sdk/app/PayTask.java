/*
 * Stand-in for Alipay's SDK (not served by any registry). Payment is not rebuilt: every order is
 * answered as Alipay answers a failed payment (resultStatus 4000); no payment is ever made.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	/**
	 * @return the result as Alipay formats it: resultStatus={..};memo={..};result={..}
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={4000};memo={Alipay is not available};result={}";
	}
}
