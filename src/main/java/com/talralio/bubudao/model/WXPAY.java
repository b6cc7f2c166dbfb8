/*
 * Parses a JSON object with lower-case keys into seven string fields on an ActiveAndroid Model
 * subclass.
 */
package com.talralio.bubudao.model;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPAY extends Model {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	
	/**
	 * Returns null for a null object, and each absent key leaves its field at optString's default
	 * instead of throwing. The JSON key package maps to packageValue because package is a Java
	 * keyword.
	 */
	public static WXPAY fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}

		
		WXPAY localItem = new WXPAY();
		localItem.appId = jsonObject.optString("appid");
		localItem.partnerId = jsonObject.optString("partnerid");
		localItem.prepayId = jsonObject.optString("prepayid");
		localItem.nonceStr = jsonObject.optString("noncestr");
		localItem.timeStamp = jsonObject.optString("timestamp");
		localItem.packageValue = jsonObject.optString("package");
		localItem.sign = jsonObject.optString("sign");

		return localItem;

	}

	
	
	
}
