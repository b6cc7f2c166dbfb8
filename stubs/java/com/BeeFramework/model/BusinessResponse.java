/*
 * Stand-in for BeeFramework's BusinessResponse (served by no registry): what a screen implements
 * to hear a model's answers.
 */
package com.BeeFramework.model;

import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public interface BusinessResponse {
	void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException;
}
