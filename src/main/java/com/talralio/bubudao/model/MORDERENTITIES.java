/*
 * Maps one order JSON object onto the public string fields of an ActiveAndroid model; fromJson
 * returns null for a null object.
 */
package com.talralio.bubudao.model;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class MORDERENTITIES extends Model {
	public String orderId;
	public String orderSn;
	public String createTime;
	public String goodsName;
	public String senderLocation;
	public String receiverLocation;
	// 备注
	public String remark;
	public String distance;
	// 运费
	public String freight;
	public String orderStatus;

	public static MORDERENTITIES fromJson(JSONObject jsonObject)
			throws JSONException {
		MORDERENTITIES item = null;
		if (jsonObject == null) {
			item = null;
		} else {
			item = new MORDERENTITIES();
			
			// orderId and orderSn are required, since getString throws JSONException when either
			// key is missing. The other fields use optString and become an empty string when
			// absent.
			item.orderId = jsonObject.getString("orderId");
			item.orderSn = jsonObject.getString("orderSn");
			item.createTime = jsonObject.optString("createTime");
			item.goodsName =  jsonObject.optString("goodsName");
			item.senderLocation = jsonObject.optString("senderLocation");
			item.receiverLocation = jsonObject.optString("receiverLocation");
			item.remark = jsonObject.optString("remark");
			item.distance = jsonObject.optString("distance");
			item.freight = jsonObject.optString("freight");
			item.orderStatus = jsonObject.optString("orderStatus");
		}
		return item;
	}

}
