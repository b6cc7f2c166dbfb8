/*
 * Starts Alipay's PayTask on a worker thread with an order string built from the extras, gets the
 * raw answer back on the main thread through a Handler and parses its resultStatus. A successful
 * status is reported to the server through ChargeModel, and the activity waits for
 * OnMessageResponse on that URL before finishing. Any other status finishes at once with a toast.
 */
package com.talralio.bubudao.pay.alipay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.alipay.sdk.app.PayTask;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.model.ChargeModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays through Alipay for an order (type "pay") or a top-up (type "charge"), given the extras
 * price, name, orderNum and type. Result 222: paid and reported to the server; 333: not paid.
 */
public class PayDemoActivity extends BaseActivity implements BusinessResponse {
	private static final int RESULT_PAID = 222;
	private static final int RESULT_UNPAID = 333;
	private String orderNum, type;
	private ChargeModel chargeModel;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null answer parses to an empty status; only exactly 9000 takes the report path,
			// and 6001 only changes the toast text.
			String resultStatus = getResultStatus((String) msg.obj);
			if ("9000".equals(resultStatus)) {
				// Exactly "charge" uses aliReturenUrl; any other type, null included, uses
				// aliReturnUrl.
				if ("charge".equals(type)) {
					chargeModel.aliReturenUrl(orderNum, "TRADE_SUCCESS");
				} else {
					chargeModel.aliReturnUrl(orderNum, "TRADE_SUCCESS");
				}
			} else {
				Toast.makeText(PayDemoActivity.this, "6001".equals(resultStatus) ? "支付取消" : "支付失败",
						Toast.LENGTH_SHORT).show();
				setResult(RESULT_UNPAID);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tvPaying = new TextView(this);
		tvPaying.setGravity(Gravity.CENTER);
		tvPaying.setText("正在支付…");
		setContentView(tvPaying);

		// getExtras() must not be null, since all four extras are read without checks.
		Bundle extras = getIntent().getExtras();
		String price = extras.getString("price");
		String name = extras.getString("name");
		orderNum = extras.getString("orderNum");
		type = extras.getString("type");
		chargeModel = new ChargeModel(this);
		chargeModel.addResponseListener(this);

		// With orderNum A1, name 跑腿 and price 9.00 this gives
		// out_trade_no="A1"&subject="跑腿"&body="跑腿"&total_fee="9.00", with the values inserted as
		// they are.
		final String orderInfo = "out_trade_no=\"" + orderNum + "\"&subject=\"" + name + "\"&body=\""
				+ name + "\"&total_fee=\"" + price + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the Alipay flow ends, so it runs off the main thread;
				// the handler brings its answer back to the main thread.
				String result = new PayTask(PayDemoActivity.this).pay(orderInfo, true);
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		}).start();
	}

	/**
	 * Reads resultStatus out of an answer of the form "resultStatus={9000};memo={...};result={...}".
	 */
	private static String getResultStatus(String result) {
		if (result != null) {
			for (String part : result.split(";")) {
				if (part.startsWith("resultStatus=")) {
					// Example: "resultStatus={6001};memo={}" splits into "resultStatus={6001}",
					// and dropping the prefix and both braces leaves "6001".
					return part.substring("resultStatus=".length()).replace("{", "").replace("}", "");
				}
			}
		}
		return "";
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The model only calls back on a 200 answer.
		if (url.endsWith(ServerConfig.ALI_RETURN_URL) || url.endsWith(ServerConfig.ALI_RETUREN_URL)) {
			setResult(RESULT_PAID);
			finish();
		}
	}
}
