/*
 * Turns one bill record into a model; all three fields use optString, so a missing key yields an
 * empty string rather than an exception, and null input returns null.
 */
package com.talralio.bubudao.entity;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class BILLENTITIES extends Model {
	
	public String action;
	
	public String money;
	
	public String createTime;
	
	public static BILLENTITIES fromJson(JSONObject jsonObject) throws JSONException
    {
        BILLENTITIES localItem = null;
        if(jsonObject == null){
            return localItem;
        }else{
        	localItem = new BILLENTITIES();
        	localItem.action = jsonObject.optString("action");
        	localItem.money = jsonObject.optString("money");
        	localItem.createTime = jsonObject.optString("createTime");
            return localItem;
        }
    }
}
