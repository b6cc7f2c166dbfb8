/*
 * Maps a completed order's detail JSON onto a model. Every string field uses optString, so a
 * missing key becomes an empty string. isEvaluate uses optInt, which gives 0 when the key is
 * missing or not a number. Nothing here throws for absent keys, and null input returns null.
 */
package com.talralio.bubudao.entity;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class COMPELETEORDERDETAIL extends Model {

	public String orderId;
	
	public String orderSn;
	
	public String freight;
	
	public String paySenderFee;
	
	public String subsidy;
	
	public String totalMoney;
	
	public String finishOrderTime;
	
	public String distributionTime;
	
	public String addCreditMoney;
	
	public String senderId;
	
	public String senderName;
	
	/**
	 * Read from the JSON key "sednerPic" exactly as spelled here.
	 */
	public String sednerPic;
	
	public String receiverName;
	
	public String receiverPic;
	
	public int isEvaluate;
	
	public static COMPELETEORDERDETAIL fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
        	return null;
        } else {
        	COMPELETEORDERDETAIL item = new COMPELETEORDERDETAIL();
        	item.orderId = jsonObject.optString("orderId");
        	item.orderSn = jsonObject.optString("orderSn");
        	item.freight = jsonObject.optString("freight");
        	item.paySenderFee = jsonObject.optString("paySenderFee");
        	item.subsidy = jsonObject.optString("subsidy");
        	item.totalMoney = jsonObject.optString("totalMoney");
        	item.finishOrderTime = jsonObject.optString("finishOrderTime");
        	item.distributionTime = jsonObject.optString("distributionTime");
        	item.addCreditMoney = jsonObject.optString("addCreditMoney");
        	item.senderId = jsonObject.optString("senderId");
        	item.senderName = jsonObject.optString("senderName");
        	item.sednerPic = jsonObject.optString("sednerPic");
        	item.receiverName = jsonObject.optString("receiverName");
        	item.receiverPic = jsonObject.optString("receiverPic");
        	// optInt also converts a numeric string such as "1" to 1.
        	item.isEvaluate = jsonObject.optInt("isEvaluate");
            return item;
        }
    }
}
