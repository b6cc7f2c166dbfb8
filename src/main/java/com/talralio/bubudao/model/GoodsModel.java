/*
 * Sends the order requests: goods type list, freight quote, order creation, order deletion and
 * user evaluation. Each method builds a BeeCallback that first hands the reply to the base
 * callback and reads STATUS from the "status" object. Only on the success code does it store
 * parsed data in goodsCates, freight or order and call OnMessageResponse, so listeners read those
 * public fields in their handler. For freight and order, the Fail code shows the server's "data"
 * text as a toast; other failures are silent. Every request except the goods type list sends the
 * PHPSESSID cookie that LoginModel stored in the "userinfo" preferences.
 */
package com.talralio.bubudao.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.ErrorCodeConst;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.entity.FREIGHT;
import com.talralio.bubudao.entity.REORDER;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsModel extends BaseModel {
	/**
	 * Replaced only by a successful getGoodsType reply that has a non-empty data array.
	 */
	public List<String> goodsCates = new ArrayList<String>();
	/**
	 * Set from the data object of a successful calculateFreight reply.
	 */
	public FREIGHT freight;
	/**
	 * Set from the data object of a successful createOrder reply.
	 */
	public REORDER order;
	private SharedPreferences shared;

	public GoodsModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	// 获取货物类型
	public void getGoodsType() {

		String url = ServerConfig.GET_GOODS_TYPE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				GoodsModel.this.callback(url, jo, status);
				// A null reply is only passed to the base callback, and no listener is notified.
				if (jo != null) {
					try {
						STATUS respondStatus = STATUS.fromJson(jo
								.optJSONObject("status"));
						if (ErrorCodeConst.ResponseSucceed.equals(respondStatus.code)) {
							JSONArray jsonArray = jo.optJSONArray("data");
							// An empty or absent array keeps the previous goodsCates, but
							// listeners are still notified in the success branch.
							if (jsonArray != null && jsonArray.length() > 0) {
								goodsCates.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									String cates = jsonArray.getString(i);
									goodsCates.add(cates);
								}
							}

							OnMessageResponse(url, jo, status);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		};
		// No parameters and no session cookie are attached to this request.
		cb.url(url).type(JSONObject.class);
		aq.ajax(cb);

	}

	// 计算费用
	public void calculateFreight(double senderLat, double senderLng,
			double receiverLat, double receiverLng, String goodsValue,
			String weight, String sendWay, String receivingGoodsTime,
			String goodsType, int isDianZi, String dianziMoney, String goodsName) {

		String url = ServerConfig.CALCULATE_FREIGHT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				GoodsModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						STATUS respondStatus = STATUS.fromJson(jo
								.optJSONObject("status"));
						if (ErrorCodeConst.ResponseSucceed.equals(respondStatus.code)) {
							freight = FREIGHT.fromJson(jo.optJSONObject("data"));
							OnMessageResponse(url, jo, status);
						} else if (ErrorCodeConst.Fail.equals(respondStatus.code)) {
							String message = jo.optString("data");
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
									.show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("senderLat", senderLat);
		params.put("senderLng", senderLng);
		params.put("receiverLat", receiverLat);
		params.put("receiverLng", receiverLng);
		params.put("goodsValue", goodsValue);
		params.put("weight", weight);
		params.put("sendWay", sendWay);
		params.put("receivingGoodsTime", receivingGoodsTime);
		params.put("goodsType", goodsType);
		params.put("isDianZi", isDianZi);
		params.put("goodsName", goodsName);

		// dianziMoney is sent only when isDianZi is exactly 1. For any other value the key is left
		// out, so the argument is ignored.
		if (isDianZi == 1) {
			params.put("dianziMoney", dianziMoney);
		}

		// Falls back to "1" when no login has stored a cookie, unlike the empty default in
		// FileUploadModel.
		String cookie = shared.getString("cookie", "1");
		// This dialog keeps the default cancelable setting, unlike the order dialog in
		// createOrder.
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage("计算中, 请稍后...");
		cb.url(url).type(JSONObject.class).params(params)
				.cookie("PHPSESSID", cookie);
		aq.progress(dialog).ajax(cb);

	}

	// 生成订单
	public void createOrder(String senderName, String receiverName,
			double senderLat, double senderLng, double receiverLat,
			double receiverLng, String senderLocationDetail,
			String receiverLocationDetail, String senderPhone,
			String receiverPhone, String goodsName, String goodsValue,
			String weight, String remark, String sendWay,
			String receivingGoodsTime, String goodsType, int isDianZi,
			String dianziMoney, String devicenum, String freight,
			String paymoney, String paysenderfee, String paybbdfee, int orderType) {

		String url = ServerConfig.CREATE_ORDER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				GoodsModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						STATUS respondStatus = STATUS.fromJson(jo
								.optJSONObject("status"));
						if (ErrorCodeConst.ResponseSucceed.equals(respondStatus.code)) {
							order = REORDER.fromJson(jo
									.optJSONObject("data"));
							OnMessageResponse(url, jo, status);
						} else if (ErrorCodeConst.Fail.equals(respondStatus.code)) {
							String message = jo.optString("data");
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
									.show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		};
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("senderName", senderName);
		params.put("receiverName", receiverName);
		params.put("senderLat", senderLat);
		params.put("senderLng", senderLng);
		params.put("receiverLat", receiverLat);
		params.put("receiverLng", receiverLng);
		params.put("goodsValue", goodsValue);
		params.put("weight", weight);
		params.put("sendWay", sendWay);
		params.put("receivingGoodsTime", receivingGoodsTime);
		params.put("goodsType", goodsType);
		params.put("isDianZi", isDianZi);
		params.put("senderLocationDetail", senderLocationDetail);
		params.put("receiverLocationDetail", receiverLocationDetail);
		params.put("senderPhone", senderPhone);
		params.put("receiverPhone", receiverPhone);
		params.put("goodsName", goodsName);
		params.put("remark", remark);
		// Argument names map to server keys with different casing: devicenum becomes deviceNum,
		// paymoney becomes payMoney, paysenderfee becomes paySenderFee and paybbdfee becomes
		// payBbdFee.
		params.put("deviceNum", devicenum);
		// The String parameter freight shadows the FREIGHT field, so the value sent is the
		// caller's text, not a stored quote.
		params.put("freight", freight);
		params.put("payMoney", paymoney);
		params.put("paySenderFee", paysenderfee);
		params.put("payBbdFee", paybbdfee);
		
		// Same rule as in calculateFreight: dianziMoney is sent only when isDianZi is 1.
		if(isDianZi == 1){
			params.put("dianziMoney", dianziMoney);
		}
		
		params.put("orderType", orderType);
		String cookie = shared.getString("cookie", "1");
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage("生成订单中");
		// Not cancelable, so the user cannot dismiss the dialog while the order is being created.
		dialog.setCancelable(false);
		cb.url(url).type(JSONObject.class).params(params)
				.cookie("PHPSESSID", cookie);
		aq.progress(dialog).ajax(cb);

	}

	// 删除订单
	public void deleteOrder(String orderId) {

		String url = ServerConfig.DELETE_ORDER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				GoodsModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						STATUS respondStatus = STATUS.fromJson(jo
								.optJSONObject("status"));
						// On success this only notifies listeners and stores nothing; failures are
						// silent.
						if (ErrorCodeConst.ResponseSucceed.equals(respondStatus.code)) {
							OnMessageResponse(url, jo, status);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		};

		String cookie = shared.getString("cookie", "1");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);
		cb.url(url).type(JSONObject.class).params(params)
				.cookie("PHPSESSID", cookie);
		// Neither deletion nor evaluation shows a progress dialog.
		aq.ajax(cb);

	}

	// 评价用户
	public void evaluateUser(String orderId, int score, String content) {

		String url = ServerConfig.EVALUATE_USER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				GoodsModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						STATUS respondStatus = STATUS.fromJson(jo
								.optJSONObject("status"));
						if (ErrorCodeConst.ResponseSucceed.equals(respondStatus.code)) {
							OnMessageResponse(url, jo, status);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		};

		String cookie = shared.getString("cookie", "1");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);
		// score is sent as given, with no range check here.
		params.put("score", score);
		params.put("content", content);
		cb.url(url).type(JSONObject.class).params(params)
				.cookie("PHPSESSID", cookie);
		aq.ajax(cb);

	}
}
