/*
 * Maps a coupon from JSON with every key required: a missing bonudValue, createTime, validTime,
 * bonusSource or isUser makes getString or getInt throw JSONException. isUser is the only integer
 * field, and getInt also throws when its value cannot be read as a number. Null input returns
 * null.
 */
package com.talralio.bubudao.entity;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class COUPON extends Model {

	public String bonudValue;
	public String createTime;
	public String validTime;
	public String bonusSource;
	public int isUser;
	
	
	public static COUPON fromJson(JSONObject jsonObject) throws JSONException
    {
        COUPON localItem = null;
        if(jsonObject == null){
            return localItem;
        }else{
        	localItem = new COUPON();
        	localItem.bonudValue = jsonObject.getString("bonudValue");
        	localItem.createTime = jsonObject.getString("createTime");
        	localItem.validTime = jsonObject.getString("validTime");
        	localItem.bonusSource = jsonObject.getString("bonusSource");
        	
        	localItem.isUser = jsonObject.getInt("isUser");
        	
            return localItem;
        }
    }
}
