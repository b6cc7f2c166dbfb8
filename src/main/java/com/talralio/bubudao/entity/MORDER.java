/*
 * Maps one order listing from JSON onto a model. orderId and orderSn are required and throw
 * JSONException when absent. The other strings use optString and default to empty, the coordinates
 * and the two fees use optDouble, and orderType and sdyStatus use optInt. Null input returns null.
 */
package com.talralio.bubudao.entity;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class MORDER extends Model {

	public String orderId;
	
	public String orderSn;
	
	public String createTime;
	
	public String goodsName;
	
	public String senderLocation;
	
	public double senderLat;
	public double senderLng;
	
	public double receiverLat;
	public double receiverLng;
	
	public String receiverLocation;
	
	public String remark;
	
	public String distance;
	
	public String freight;
	
	public double payBbdFee;
	
	public double paySenderFee;
	
	public String orderStatus;
	
	/**
	 * Not set by fromJson, so it stays null until other code assigns it.
	 */
	public String myDistance;
	
	public String senderPhone;
	
	public int orderType;
	
	public String sdyOrderLogId;
	
	public int sdyStatus;
	
	public static MORDER fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
        	return null;
        } else {
        	MORDER item = new MORDER();
        	item.orderId = jsonObject.getString("orderId");
        	item.orderSn = jsonObject.getString("orderSn");
        	item.createTime = jsonObject.optString("createTime");
        	item.goodsName = jsonObject.optString("goodsName");
        	
        	item.senderLocation = jsonObject.optString("senderLocation");
        	item.receiverLocation = jsonObject.optString("receiverLocation");
        	item.remark = jsonObject.optString("remark");
        	item.distance = jsonObject.optString("distance");
        	item.freight = jsonObject.optString("freight");
        	item.orderStatus = jsonObject.optString("orderStatus");
        	
        	// optDouble gives NaN, not 0, for a missing or non-numeric key, so a fee or coordinate
        	// absent from the response reaches callers as NaN.
        	item.payBbdFee = jsonObject.optDouble("payBbdFee");
        	item.paySenderFee = jsonObject.optDouble("paySenderFee");
        	
        	item.senderLat = jsonObject.optDouble("senderLat");
        	item.senderLng = jsonObject.optDouble("senderLng");
        	item.receiverLat = jsonObject.optDouble("receiverLat");
        	item.receiverLng = jsonObject.optDouble("receiverLng");
        	
        	item.senderPhone = jsonObject.optString("senderPhone");
        	// optInt falls back to 0 for a missing key, which cannot be told apart from an
        	// explicit 0.
        	item.orderType = jsonObject.optInt("orderType");
        	item.sdyOrderLogId = jsonObject.optString("sdyOrderLogId");
        	item.sdyStatus = jsonObject.optInt("sdyStatus");
            return item;
        }
    }
}
