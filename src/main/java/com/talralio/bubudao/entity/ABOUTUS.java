/*
 * Maps an about-us JSON object onto a model: phone and aboutUs are required and make getString
 * throw JSONException when absent, while address falls back to an empty string; null input gives
 * null.
 */
package com.talralio.bubudao.entity;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class ABOUTUS extends Model {

	public String address;
	public String phone;
	public String aboutUs;
	
	public static ABOUTUS fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
        	return null;
        } else {
        	ABOUTUS item = new ABOUTUS();
        	item.phone = jsonObject.getString("phone");
        	item.aboutUs = jsonObject.getString("aboutUs");
        	item.address = jsonObject.optString("address");
            return item;
        }
    }
}
