/*
 * Stand-in for the Alipay SDK (served by no registry). No Alipay app or service is reachable, so
 * pay() always answers unpaid, as cancelled by the user, in Alipay's result form.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
