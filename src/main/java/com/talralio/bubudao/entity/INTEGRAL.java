/*
 * Maps one points record from JSON: userId and score are required, and score must be readable as a
 * number for getDouble. desc and createTime default to empty strings, and null input returns null.
 */
package com.talralio.bubudao.entity;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class INTEGRAL extends Model {

	public String userId;
	public double score;
	public String desc;
	public String createTime;
	
	
	public static INTEGRAL fromJson(JSONObject jsonObject) throws JSONException
    {
        INTEGRAL localItem = null;
        if(jsonObject == null){
            return localItem;
        }else{
        	localItem = new INTEGRAL();
        	localItem.userId = jsonObject.getString("userId");
        	localItem.score = jsonObject.getDouble("score");
        	localItem.desc = jsonObject.optString("desc");
        	localItem.createTime = jsonObject.optString("createTime");
            return localItem;
        }
    }
}
