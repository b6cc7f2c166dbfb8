/*
 * Receives a shipment's sender, receiver and goods details from the starting intent and lets the
 * user pick one of two ways of sending. Either image click records the choice in orderType and
 * asks GoodsModel for a freight quote with the same arguments. The choice only matters when the
 * quote response arrives. OnMessageResponse then opens CaculateResultActivity for type 1 or
 * BoxActivity for type 2, forwarding the quote values and every detail read in onCreate.
 */
package com.talralio.bubudao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.model.GoodsModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseTypeActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
	private ImageView ivFace, ivSdy, topBack;
	/**
	 * Coordinates from the intent; when an extra is missing, latitude defaults to 103 and
	 * longitude to 36.
	 */
	private double senderLat, senderLng, receiverLat, receiverLng;
	private String goodsName, goodsValue, weight, sendWay, receivingGoodsTime,
			goodsType, dianziMoney;
	private GoodsModel goodsModel;
	/**
	 * Read from the "isDianzi" extra with default 3, but forwarded under the key "isDianZi", so
	 * receiving screens must use that spelling.
	 */
	private int isDianZi;
	private String senderName, receiverName;
	private String senderLocationDetail, receiverLocationDetail;
	private String senderPhone, receiverPhone;
	private String remark = "";
	private TextView topName;
	/**
	 * Stays 0 until an image is clicked, and is set before calculateFreight so the response
	 * handler knows which screen to open.
	 */
	private int orderType = 0;

	private void assignViews() {
		ivFace = (ImageView) findViewById(R.id.iv_face);
		ivSdy = (ImageView) findViewById(R.id.iv_sdy);
		topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		topName = (TextView) findViewById(R.id.top_name);
		topName.setText("选择寄货方式");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_type);
		assignViews();
		registerOnClick();

		// The listener is added in onCreate, so the freight response from any later click reaches
		// OnMessageResponse.
		goodsModel = new GoodsModel(this);
		goodsModel.addResponseListener(this);

		senderLat = getIntent().getDoubleExtra("senderLat", 103);
		senderLng = getIntent().getDoubleExtra("senderLng", 36);
		receiverLat = getIntent().getDoubleExtra("receiverLat", 103);
		receiverLng = getIntent().getDoubleExtra("receiverLng", 36);

		goodsName = getIntent().getStringExtra("goodsName");
		goodsValue = getIntent().getStringExtra("goodsValue");
		weight = getIntent().getStringExtra("weight");
		sendWay = getIntent().getStringExtra("sendWay");
		receivingGoodsTime = getIntent().getStringExtra("receivingGoodsTime");
		goodsType = getIntent().getStringExtra("goodsType");
		isDianZi = getIntent().getIntExtra("isDianzi", 3);
		dianziMoney = getIntent().getStringExtra("dianziMoney");

		senderName = getIntent().getStringExtra("senderName");
		receiverName = getIntent().getStringExtra("receiverName");
		senderLocationDetail = getIntent()
				.getStringExtra("senderLocationDetail");
		receiverLocationDetail = getIntent().getStringExtra(
				"receiverLocationDetail");
		senderPhone = getIntent().getStringExtra("senderPhone");
		receiverPhone = getIntent().getStringExtra("receiverPhone");

		// Replaces the empty-string initial value with the extra as passed.
		remark = getIntent().getStringExtra("remark");
	}

	private void registerOnClick() {
		ivFace.setOnClickListener(this);
		ivSdy.setOnClickListener(this);
		topBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_face:
			// Both options send identical freight requests and differ only in orderType, so the
			// quote does not depend on the choice.
			orderType = 1;
			goodsModel.calculateFreight(senderLat, senderLng, receiverLat,
					receiverLng, goodsValue, weight, sendWay,
					receivingGoodsTime, goodsType, isDianZi, dianziMoney,
					goodsName);
			break;
		case R.id.iv_sdy:
			orderType = 2;
			goodsModel.calculateFreight(senderLat, senderLng, receiverLat,
					receiverLng, goodsValue, weight, sendWay,
					receivingGoodsTime, goodsType, isDianZi, dianziMoney,
					goodsName);
			break;
		case R.id.top_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Runs only for the freight response and reads the quote that GoodsModel stored in its
		// freight field.
		if (url.endsWith(ServerConfig.CALCULATE_FREIGHT)) {
			String sendTime = goodsModel.freight.sendTime;
			String totalMoney = goodsModel.freight.totalMoney;
			String freight = goodsModel.freight.freight;
			String subsidy = goodsModel.freight.subsidy;

			Intent intent = null;
			if (orderType == 1) {
				intent = new Intent(ChooseTypeActivity.this,
						CaculateResultActivity.class);
			} else if (orderType == 2) {
				// BoxActivity also receives empty phone, orderNo and bookType extras.
				intent = new Intent(ChooseTypeActivity.this, BoxActivity.class);
				intent.putExtra("phone", "");
				intent.putExtra("orderNo", "");
				intent.putExtra("bookType", "");
			}
			// These extras are shared by both targets. The quote values are passed as the strings
			// the model holds, and paySenderFee and orderSn are sent empty.
			intent.putExtra("sendTime", sendTime);
			intent.putExtra("totalMoney", totalMoney);
			intent.putExtra("freight", freight);
			intent.putExtra("subsidy", subsidy);
			intent.putExtra("senderLat", senderLat);
			intent.putExtra("senderLng", senderLng);
			intent.putExtra("receiverLat", receiverLat);
			intent.putExtra("receiverLng", receiverLng);
			intent.putExtra("receiverName", receiverName);
			intent.putExtra("senderName", senderName);
			intent.putExtra("receiverLocationDetail", receiverLocationDetail);
			intent.putExtra("senderLocationDetail", senderLocationDetail);
			intent.putExtra("senderPhone", senderPhone);
			intent.putExtra("receiverPhone", receiverPhone);
			intent.putExtra("goodsName", goodsName);
			intent.putExtra("goodsValue", goodsValue);
			intent.putExtra("weight", weight);
			intent.putExtra("remark", remark);
			intent.putExtra("sendWay", sendWay);
			intent.putExtra("receivingGoodsTime", receivingGoodsTime);
			intent.putExtra("goodsType", goodsType);
			intent.putExtra("isDianZi", isDianZi);
			intent.putExtra("dianziMoney", dianziMoney);
			intent.putExtra("paySenderFee", "");
			intent.putExtra("orderSn", "");
			// Started with request code 111.
			startActivityForResult(intent, 111);
		}
	}
}
