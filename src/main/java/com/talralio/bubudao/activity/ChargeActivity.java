/*
 * Lets the user enter an amount, pick WeChat or Alipay, and start a top-up. Clicking the charge
 * button sends the request through ChargeModel. When its response arrives, OnMessageResponse
 * either opens PayDemoActivity with the order number the model stored or builds a WeChat PayReq
 * from the model's wxpay fields. The activity finishes with result 444 when PayDemoActivity
 * returns 222, or when an OnChargeSuccessEvent with isPay 1 arrives on the EventBus.
 */
package com.talralio.bubudao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.event.OnChargeSuccessEvent;
import com.talralio.bubudao.model.ChargeModel;
import com.talralio.bubudao.pay.alipay.PayDemoActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeActivity extends BaseActivity implements BusinessResponse,
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private EditText etMoney;
	private RadioButton rbWeixin, rbAlipay;
	private Button btnCharge;
	/**
	 * Filled by the payAccount response with orderNum and wxpay, which OnMessageResponse reads.
	 */
	private ChargeModel chargeModel;
	private IWXAPI msgApi;

	private TextView topName;
	private ImageView topBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);

		assignViews();
		registerOnClick();
		// Registered here and unregistered in onDestroy, so onEventMainThread receives
		// charge-success events only while this screen exists.
		EventBus.getDefault().register(this);

		chargeModel = new ChargeModel(this);
		chargeModel.addResponseListener(this);
		// The WeChat API object is registered with the app id once; the sendReq call in
		// OnMessageResponse goes through this registered object.
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WX_APP_ID");
	}

	private void registerOnClick() {
		topBack.setOnClickListener(this);
		btnCharge.setOnClickListener(this);
		rbWeixin.setOnCheckedChangeListener(this);
		rbAlipay.setOnCheckedChangeListener(this);
	}

	private void assignViews() {
		topName = (TextView) findViewById(R.id.top_name);
		topName.setText("充值");
		topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);

		etMoney = (EditText) findViewById(R.id.et_money);
		rbWeixin = (RadioButton) findViewById(R.id.rb_weixin);
		rbAlipay = (RadioButton) findViewById(R.id.rb_alipay);
		btnCharge = (Button) findViewById(R.id.btn_charge);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.btn_charge:
			String money = etMoney.getText().toString();
			// An empty field stops the request with a toast; any other text, including non-numeric
			// text, is passed to payAccount as it is.
			if (money.isEmpty()) {
				Toast.makeText(ChargeActivity.this, "请输入充值金额",
						Toast.LENGTH_SHORT).show();
			} else {
				// Sends type code 2 with the Alipay label when Alipay is checked; otherwise it
				// sends WeChat, type 1, so with neither option checked the charge goes out as
				// WeChat.
				if (rbAlipay.isChecked()) {
					chargeModel.payAccount(money, 2, "支付宝支付");
				} else {
					chargeModel.payAccount(money, 1, "微信支付");
				}
				// Disabled to block repeat requests; it is re-enabled only in OnMessageResponse
				// after a pay-account response.
				btnCharge.setEnabled(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only pay-account responses are handled. The amount is read again from the field here, so
		// it reflects the text at response time, not at request time.
		if (url.endsWith(ServerConfig.PAY_ACCOUNT)) {
			String money = etMoney.getText().toString();
			if (rbAlipay.isChecked()) {
				Intent intent = new Intent(this, PayDemoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("price", money);
				bundle.putString("name", "步步到充值");
				bundle.putString("orderNum", chargeModel.orderNum);
				bundle.putString("type", "charge");
				intent.putExtras(bundle);
				// Request code 111 is matched in onActivityResult to handle PayDemoActivity's 222
				// and 333 results.
				startActivityForResult(intent, 111);
				btnCharge.setEnabled(true);
			} else {
				// Copies each field from the model's wxpay unchanged into the WeChat request;
				// sendReq then hands it to the WeChat client.
				PayReq req = new PayReq();
				req.appId = chargeModel.wxpay.appId;
				req.partnerId = chargeModel.wxpay.partnerId;
				req.prepayId = chargeModel.wxpay.prepayId;
				req.packageValue = chargeModel.wxpay.packageValue;
				req.nonceStr = chargeModel.wxpay.nonceStr;
				req.timeStamp = chargeModel.wxpay.timeStamp;
				req.sign = chargeModel.wxpay.sign;
				Toast.makeText(ChargeActivity.this, "正常调起支付",
						Toast.LENGTH_SHORT).show();

				msgApi.sendReq(req);
				btnCharge.setEnabled(true);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecks the other option whenever one becomes checked, so these listeners keep at most
		// one payment method selected.
		switch (buttonView.getId()) {
		case R.id.rb_weixin:
			if (isChecked) {
				rbAlipay.setChecked(false);
			}
			break;
		case R.id.rb_alipay:
			if (isChecked) {
				rbWeixin.setChecked(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Delivered on the main thread by EventBus; only isPay 1 closes the screen with result 444,
	 * and other values are ignored.
	 */
	public void onEventMainThread(OnChargeSuccessEvent event) {
		if (event.getIsPay() == 1) {
			setResult(444);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 222 for request 111 closes with 444, the same as the event path; 333 shows a
		// failure toast and keeps the screen open.
		if (requestCode == 111 && resultCode == 222) {
			setResult(444);
			finish();
		} else if (requestCode == 111 && resultCode == 333) {
			Toast.makeText(ChargeActivity.this, "支付失败", Toast.LENGTH_SHORT)
					.show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
