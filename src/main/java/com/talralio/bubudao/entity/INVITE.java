/*
 * Maps a system info key/value pair from JSON; both fields use optString, so missing keys give
 * empty strings instead of an exception, and null input returns null.
 */
package com.talralio.bubudao.entity;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class INVITE extends Model {

	public String sysinfoKey;
	public String sysinfoValue;
	
	public static INVITE fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
        	return null;
        } else {
        	INVITE item = new INVITE();
        	item.sysinfoKey = jsonObject.optString("sysinfoKey");
        	item.sysinfoValue = jsonObject.optString("sysinfoValue");
            return item;
        }
    }
}
