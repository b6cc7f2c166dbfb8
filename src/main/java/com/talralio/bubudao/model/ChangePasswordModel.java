/*
 * Sends password requests of two kinds: a change that sends the old and new password, and a reset
 * by phone. The reset first requests a verification code and then submits that code with the new
 * password. Both reset steps go to FORGET_PASSWORD and are told apart by the action parameter. The
 * public status and currentStatus fields are set before each request is sent, so they already hold
 * the new values when the response arrives. Any code other than success shows the server's message
 * in a toast.
 */
package com.talralio.bubudao.model;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.protocol.STATUS;
import com.BeeFramework.view.ToastView;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.ErrorCodeConst;
import com.talralio.bubudao.config.ServerConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordModel extends BaseModel {

	/**
	 * These are the action values sent to FORGET_PASSWORD: the first requests a code, the second
	 * performs the reset.
	 */
	private String ation_codepassword = "getCodeForgetPassword";
	private String action_changepassword = "changePassword";

	public String codeSession;
	/**
	 * changePassword sets 1 and forgetPassword sets 2; getCodeForgetPassword leaves it unchanged.
	 */
	public int status;
	/**
	 * Starts at 1, and only getCodeForgetPassword sets it to 0.
	 */
	public int currentStatus = 1;// 0：获取验证码，1：重置密码

	public ChangePasswordModel(Context context) {
		super(context);
		
	}

	public void changePassword(String oldPassword, String newPassword,
			String cookie) {
		String url = ServerConfig.CHANGE_PASSWORD;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChangePasswordModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						if (ErrorCodeConst.ResponseSucceed.equals(STATUS.fromJson(
								jo.optJSONObject("status")).code)) {
							ChangePasswordModel.this.OnMessageResponse(url, jo,
									status);
						} else {
							ToastView toast = new ToastView(mContext,
									getRespondStatus(jo).message);
							toast.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		};
		status = 1;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("oldPassword", oldPassword);
		args.put("newPassword", newPassword);
		cb.url(url).type(JSONObject.class).params(args)
				.cookie("PHPSESSID", cookie);
		aq.ajax(cb);

	}

	public void getCodeForgetPassword(String phone) {
		String url = ServerConfig.FORGET_PASSWORD;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChangePasswordModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						// getString throws JSONException when data lacks PHPSESSID; the catch then
						// skips OnMessageResponse, so no listener hears that the code was sent.
						codeSession = jo.optJSONObject("data").getString(
								"PHPSESSID");
						ChangePasswordModel.this.OnMessageResponse(url, jo,
								status);
					} else {
						ToastView toast = new ToastView(mContext,
								getRespondStatus(jo).message);
						toast.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Set before the request so it already reads 0 when the response arrives.
		currentStatus = 0;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("phone", phone);
		args.put("action", ation_codepassword);
		// No cookie is attached: this step sends only the phone and the action, and the session id
		// comes back in the response.
		cb.url(url).type(JSONObject.class).params(args);
		aq.ajax(cb);
	}

	public void forgetPassword(String phone, String newPassword,
			String identifyCode, String cookie) {
		String url = ServerConfig.FORGET_PASSWORD;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChangePasswordModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						ChangePasswordModel.this.OnMessageResponse(url, jo,
								status);
					} else {
						ToastView toast = new ToastView(mContext,
								getRespondStatus(jo).message);
						toast.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		status = 2;
		currentStatus = 1;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("phone", phone);
		args.put("action", action_changepassword);
		args.put("newPassword", newPassword);
		args.put("identifyCode", identifyCode);
		// The cookie argument is sent as PHPSESSID; codeSession from the code step holds such a
		// session id for the caller to pass here.
		cb.url(url).type(JSONObject.class).params(args)
				.cookie("PHPSESSID", cookie);
		aq.ajax(cb);

	}
}
