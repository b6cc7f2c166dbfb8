/*
 * Maps a freight quote from JSON. freight, sendTime, totalMoney and subsidy are all required, and
 * getString throws JSONException for any missing key, so one absent field fails the whole parse.
 * Null input returns null.
 */
package com.talralio.bubudao.entity;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class FREIGHT extends Model {

	public String freight;
	public String sendTime;
	
	public String totalMoney;
	
	public String subsidy;
	
	public static FREIGHT fromJson(JSONObject jsonObject) throws JSONException
    {
        FREIGHT localItem = null;
        if(jsonObject == null){
            return localItem;
        }else{
        	localItem = new FREIGHT();
        	localItem.freight = jsonObject.getString("freight");
        	localItem.sendTime = jsonObject.getString("sendTime");
        	localItem.totalMoney = jsonObject.getString("totalMoney");
        	localItem.subsidy = jsonObject.getString("subsidy");
            return localItem;
        }
    }
}
