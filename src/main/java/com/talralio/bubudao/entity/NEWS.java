/*
 * Message entry built from JSON and made Serializable rather than a Model. fromJson fills
 * createTime, type and content using optString, which defaults to empty strings. read is not taken
 * from the JSON and stays 0 until setRead changes it.
 */
package com.talralio.bubudao.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NEWS implements Serializable{

	public String createTime;
	
	public String type;
	
	public String content;
	
	public int read;
	
	public static NEWS fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
        	return null;
        } else {
        	NEWS item = new NEWS();
        	item.createTime = jsonObject.optString("createTime");
        	item.type = jsonObject.optString("type");
        	item.content = jsonObject.optString("content");
            return item;
        }
    }

	public void setRead(int read) {
		this.read = read;
	}
	
}
