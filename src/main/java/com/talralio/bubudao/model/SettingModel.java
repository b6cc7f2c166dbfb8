/*
 * Posts user feedback text to the server under the session cookie kept in the userinfo
 * preferences. Listeners are notified through OnMessageResponse only when the reply status is a
 * success; other replies give no toast or notification.
 */
package com.talralio.bubudao.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.ErrorCodeConst;
import com.talralio.bubudao.config.ServerConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingModel extends BaseModel {

	private SharedPreferences shared;

	public SettingModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}
	
	
	
	public void createFeedBack(String content) {
		String url = ServerConfig.CREATE_FEED_BACK;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SettingModel.this.callback(url, jo, status);
				if(jo!=null){
					try {
						STATUS statusObj;
						// A malformed status throws JSONException, which is printed and ends
						// handling.
						statusObj = STATUS.fromJson(jo.optJSONObject("status"));
						if(ErrorCodeConst.ResponseSucceed.equals(statusObj.code)){
							OnMessageResponse(url, jo, status);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		};
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		
		// Read on every call, so a cookie saved after construction is still used; a missing value
		// is sent as an empty string.
		String cookie = shared.getString("cookie", "");
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID",cookie);
		aq.ajax(cb);

	}
}
