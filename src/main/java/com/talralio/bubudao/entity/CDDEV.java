/*
 * Maps one device record from JSON. id and dev_id are required, and getString throws JSONException
 * when either is absent. The other eight fields use optString, which yields an empty string for a
 * missing key. All ten values are kept as strings, and null input returns null.
 */
package com.talralio.bubudao.entity;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class CDDEV extends Model {
		
		public String id;
		
		public String dev_id;
		
		public String dev_name;
		
		public String dev_lgd;
		 
		public String dev_ltd;
		 
		public String dev_pos;
		
		public String net_name;
		
		public String net_id;
		
		public String zone;
		
		public String street;
		
		public static CDDEV fromJson(JSONObject jsonObject) throws JSONException {
	        if (jsonObject == null) {
	        	return null;
	        } else {
	        	CDDEV item = new CDDEV();
	        	item.id = jsonObject.getString("id");
	        	item.dev_id = jsonObject.getString("dev_id");
	        	item.dev_name = jsonObject.optString("dev_name");
	        	item.dev_lgd = jsonObject.optString("dev_lgd");
	        	item.dev_ltd = jsonObject.optString("dev_ltd");
	        	item.dev_pos = jsonObject.optString("dev_pos");
	        	item.net_name = jsonObject.optString("net_name");
	        	item.net_id = jsonObject.optString("net_id");
	        	item.zone = jsonObject.optString("zone");
	        	item.street = jsonObject.optString("street");
	            return item;
	        }
	    }
		
}
