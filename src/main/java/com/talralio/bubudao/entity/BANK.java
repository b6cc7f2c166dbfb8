/*
 * Builds a bank entry from JSON, where bankName and icon are required (getString throws
 * JSONException if either is missing); null input returns null.
 */
package com.talralio.bubudao.entity;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class BANK extends Model {

	public String bankName;
	
	public String icon;
	
	/**
	 * Not read from JSON; every parsed entry starts unchecked.
	 */
	public boolean isChecked = false;
	
	public static BANK fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
        	return null;
        } else {
        	BANK item = new BANK();
        	item.bankName = jsonObject.getString("bankName");
        	item.icon = jsonObject.getString("icon");
        	
            return item;
        }
    }
}
