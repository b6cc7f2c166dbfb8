/*
 * Stand-in for BeeFramework's BaseModel (served by no registry): the base of the app's models,
 * with the query object, the listeners and the reading of the reply's status.
 */
package com.BeeFramework.model;

import android.content.Context;

import com.BeeFramework.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel implements BusinessResponse {
	protected Context mContext;
	protected BeeQuery aq;
	private final List<BusinessResponse> listeners = new ArrayList<BusinessResponse>();

	public BaseModel(Context context) {
		mContext = context;
		aq = new BeeQuery(context);
	}

	public void addResponseListener(BusinessResponse listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeResponseListener(BusinessResponse listener) {
		listeners.remove(listener);
	}

	/** Runs first for every answer; the models parse it afterwards. */
	public void callback(String url, JSONObject jo, AjaxStatus status) {
	}

	/** The reply's status; an empty one when there is no reply. */
	public STATUS getRespondStatus(JSONObject jo) {
		STATUS status = new STATUS();
		if (jo != null && jo.optJSONObject("status") != null) {
			status.code = jo.optJSONObject("status").optString("code");
			status.message = jo.optJSONObject("status").optString("message");
		}
		return status;
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		for (BusinessResponse listener : new ArrayList<BusinessResponse>(listeners)) {
			listener.OnMessageResponse(url, jo, status);
		}
	}
}
