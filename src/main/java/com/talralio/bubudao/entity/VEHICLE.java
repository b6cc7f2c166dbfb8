/*
 * Holds one vehicle text value read from JSON with optString, so a missing key gives an empty
 * string; null input returns null.
 */
package com.talralio.bubudao.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class VEHICLE {
		public String vehicle;


		    public static VEHICLE fromJson(JSONObject json) throws JSONException {
			    	if (json == null) {
			    		return null;
			    	}else{
			    		final VEHICLE item = new VEHICLE();
			    		item.vehicle = json.optString("vehicle");
		                return item;
			    	}

			    }
}
