/*
 * Maps a city area entry from JSON: city_area_id and name are required and throw JSONException
 * when absent, city_id defaults to an empty string, and null input returns null.
 */
package com.talralio.bubudao.entity;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class CITY extends Model {

	public String city_area_id;
	public String name;
	public String city_id;
	
	public static CITY fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
        	return null;
        } else {
        	CITY item = new CITY();
        	item.city_area_id = jsonObject.getString("city_area_id");
        	item.name = jsonObject.getString("name");
        	item.city_id = jsonObject.optString("city_id");
            return item;
        }
    }
}
