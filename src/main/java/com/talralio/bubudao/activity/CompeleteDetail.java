/*
 * Shows the details of a finished delivery order and links to its bill, evaluation and complaint
 * screens. onCreate asks OrderModel for the order detail. OnMessageResponse fills the text views
 * and stores the amounts and sender and receiver data that the click handlers later forward. The
 * noback extra changes how the screen is left: when true, both back paths open MyGetCaseActivity
 * with noback and compelete set before finishing, and onCreate also requests user info using a
 * stored location.
 */
package com.talralio.bubudao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.model.OrderModel;
import com.talralio.bubudao.model.UserInfoModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CompeleteDetail extends BaseActivity implements View.OnClickListener,
		BusinessResponse {

	private TextView tvOrderSn, tvTime, tvPrice, tvCompeleteTime, tvDetail,
			tvIncome, tvCredit, tvSetting;
	private Button btnEvaluate;
	private OrderModel orderModel;
	private String orderId;
	/**
	 * All null until the order detail response arrives, so clicking detail or evaluate before then
	 * forwards null extras.
	 */
	private String freight, paySenderFee, subsidy, totalMoney, senderId,
			senderPic, senderName, receiverName, receiverPic;
	private TextView topName;
	private ImageView topBack;
	private int isEvaluate;
	/**
	 * Comes from the starting intent and controls both back paths and the extra user-info request
	 * in onCreate.
	 */
	private boolean noback = false;
	private UserInfoModel userInfoModel;
	private SharedPreferences sharePreferences;

	private void assignViews() {
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvCompeleteTime = (TextView) findViewById(R.id.tv_compelete_time);
		tvDetail = (TextView) findViewById(R.id.tv_detail);
		tvIncome = (TextView) findViewById(R.id.tv_income);
		tvCredit = (TextView) findViewById(R.id.tv_credit);

		btnEvaluate = (Button) findViewById(R.id.btn_evaluate);

		topName = (TextView) findViewById(R.id.top_name);
		topName.setText("详情");
		topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		tvSetting = (TextView) findViewById(R.id.tv_setting);
		tvSetting.setVisibility(View.VISIBLE);
		tvSetting.setText("投诉");
		tvOrderSn = (TextView) findViewById(R.id.tv_ordersn);
	}

	public void register() {
		tvSetting.setOnClickListener(this);
		tvDetail.setOnClickListener(this);
		btnEvaluate.setOnClickListener(this);
		topBack.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compelete);
		assignViews();
		register();

		noback = getIntent().getBooleanExtra("noback", false);
		orderId = getIntent().getStringExtra("orderId");
		orderModel = new OrderModel(this);
		orderModel.addResponseListener(this);
		// The second argument selects which detail request is made; the response is handled in
		// OnMessageResponse under GET_ORDER_DETAIL.
		orderModel.getOrderDetail(orderId, "courierGetSuccessOrder");

		if (noback) {
			userInfoModel = new UserInfoModel(this);
			// Reads the location saved under "userLocation"; missing values default to 39.90171
			// and 116.41720, and each float is sent as a string.
			sharePreferences = getSharedPreferences("userLocation",
					Context.MODE_PRIVATE);
			userInfoModel.getInfo(
					sharePreferences.getFloat("lat", 39.90171f) + "",
					sharePreferences.getFloat("lng", 116.41720f) + "");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_detail:
			Intent intent = new Intent(this, BillDetails.class);
			intent.putExtra("freight", freight);
			intent.putExtra("paySenderFee", paySenderFee);
			intent.putExtra("subsidy", subsidy);
			intent.putExtra("totalMoney", totalMoney);
			startActivity(intent);
			break;
		case R.id.btn_evaluate:
			Intent evIntent = new Intent(this, EvaluateActivity.class);
			evIntent.putExtra("orderId", orderId);
			evIntent.putExtra("senderId", senderId);
			evIntent.putExtra("senderName", senderName);
			evIntent.putExtra("senderPic", senderPic);
			evIntent.putExtra("receiverName", receiverName);
			evIntent.putExtra("receiverPic", receiverPic);
			// Request code 111; onActivityResult reacts to result 111 from the evaluation screen.
			startActivityForResult(evIntent, 111);

			break;

		case R.id.top_back:
			// Repeats the back handling in onKeyDown; keep the two in step when changing either.
			if (noback) {
				Intent orderintent = new Intent(this, MyGetCaseActivity.class)
						.putExtra("noback", true);
				orderintent.putExtra("compelete", true);
				startActivity(orderintent);
				finish();
			} else {
				finish();
			}
			break;
		case R.id.tv_setting:
			Intent feedIntent = new Intent(this, FeedBackActivity.class);
			feedIntent.putExtra("feed", orderId);
			startActivity(feedIntent);
			break;
		default:
			break;
		}

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(ServerConfig.GET_ORDER_DETAIL)) {
			freight = orderModel.compeleteorderdetail.freight;
			paySenderFee = orderModel.compeleteorderdetail.paySenderFee;
			subsidy = orderModel.compeleteorderdetail.subsidy;
			totalMoney = orderModel.compeleteorderdetail.totalMoney;

			tvOrderSn.setText("订单号:" + orderModel.compeleteorderdetail.orderSn);
			tvCompeleteTime
					.setText(orderModel.compeleteorderdetail.finishOrderTime);
			tvTime.setText(orderModel.compeleteorderdetail.distributionTime); // 配送时长
			// Price is freight plus paySenderFee, each parsed as a double: "12.5" and "3" give
			// "15.5元". The income line shows the same sum with a leading +. Both strings must
			// parse as numbers, or Double.valueOf throws.
			tvPrice.setText((Double.valueOf(freight) + Double
					.valueOf(paySenderFee)) + "元");
			tvIncome.setText("+"
					+ (Double.valueOf(freight) + Double.valueOf(paySenderFee))
					+ "元"); // 收入计算
			tvCredit.setText("+"
					+ orderModel.compeleteorderdetail.addCreditMoney);
			senderId = orderModel.compeleteorderdetail.senderId; // 发件人id
			senderName = orderModel.compeleteorderdetail.senderName;
			// Read from the model's sednerPic field as it is spelled.
			senderPic = orderModel.compeleteorderdetail.sednerPic;
			receiverName = orderModel.compeleteorderdetail.receiverName;
			receiverPic = orderModel.compeleteorderdetail.receiverPic;
			isEvaluate = orderModel.compeleteorderdetail.isEvaluate;
			// Only 1 marks the order as already evaluated and disables the button; any other value
			// leaves it active.
			if (isEvaluate == 1) {
				btnEvaluate.setText("已评价");
				btnEvaluate.setEnabled(false);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here and never reaches the default handling; other keys go to
		// the superclass.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (noback) {
				Intent intent = new Intent(this, MyGetCaseActivity.class)
						.putExtra("noback", true);
				intent.putExtra("compelete", true);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An evaluation that returns 111 always leads to MyGetCaseActivity with noback and
		// compelete set, whether or not this screen was opened with noback.
		if (requestCode == 111 && resultCode == 111) {
			Intent intent = new Intent(CompeleteDetail.this,
					MyGetCaseActivity.class).putExtra("noback", true);
			intent.putExtra("compelete", true);
			startActivity(intent);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
