/*
 * The WeChat SDK delivers its answer by starting this activity; onCreate and onNewIntent both pass
 * the intent to an IWXAPI, which calls back onResp or onReq. onResp sends the pay outcome through
 * the default EventBus to whoever subscribed to OnChargeSuccessEvent.
 */
package com.talralio.bubudao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talralio.bubudao.event.OnChargeSuccessEvent;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * Receives WeChat's pay answer and posts OnChargeSuccessEvent (1 = paid, 0 = not paid).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when an existing instance receives a new answer.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			EventBus.getDefault().post(new OnChargeSuccessEvent(resp.errCode == 0 ? 1 : 0));
		}
		// Finishes on every response, including non-pay ones that post nothing.
		finish();
	}
}
