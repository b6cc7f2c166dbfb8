/*
 * Stand-in for BeeFramework's STATUS (served by no registry): the status part of a reply,
 * {"code":"200","message":...}.
 */
package com.BeeFramework.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class STATUS {
	public String code = "";
	public String message = "";

	public static STATUS fromJson(JSONObject json) throws JSONException {
		STATUS status = new STATUS();
		if (json != null) {
			status.code = json.optString("code");
			status.message = json.optString("message");
		}
		return status;
	}
}
