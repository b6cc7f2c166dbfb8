/*
 * Manages the session. login posts phone, password and device number, and on success replaces
 * everything in the "userinfo" preferences with the new PHPSESSID cookie and the user's
 * applyStatus, type and phone; the other models read that cookie for their requests. logout sends
 * a cookie supplied by the caller and wipes those preferences once the server confirms. addCid
 * registers a push client id under the stored cookie. loginStatus and user hold the outcome of the
 * latest login reply.
 */
package com.talralio.bubudao.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.ErrorCodeConst;
import com.talralio.bubudao.config.AccountInfo;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.entity.USER;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel extends BaseModel {
	public boolean loginStatus;
	public USER user;
	/**
	 * Field initializers run after super(context) returns, so mContext is read only once
	 * BaseModel's constructor has finished.
	 */
	public SharedPreferences shared = mContext.getSharedPreferences("userinfo",
			Context.MODE_PRIVATE);
	/**
	 * One editor is shared by login and logout, and both start with clear().
	 */
	public SharedPreferences.Editor editor = shared.edit();

	public LoginModel(Context context) {
		super(context);
	}

	public void login(String phone, String password, String deviceNum) {
		String url = ServerConfig.LOGIN;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				LoginModel.this.callback(url, jo, status);
				try {
					if (jo != null) {
						String code = getRespondStatus(jo).code;
						if (ErrorCodeConst.ResponseSucceed.equals(code)) {
							// clear() drops every key in "userinfo", including any older cookie,
							// before the new values are put, and commit() then writes them
							// synchronously.
							editor.clear();
							loginStatus = true;
							// user is parsed from data.user, and the session cookie sits beside it
							// in data.
							user = USER.fromJson(jo.optJSONObject("data")
									.optJSONObject("user"));
							editor.putString("cookie",
									jo.optJSONObject("data").optString(
											"PHPSESSID"));

							editor.putString("applyStatus", user.applyStatus);
							editor.putString("type", user.type);
							editor.putString("phone", user.phone);
							editor.commit();
						} else if (ErrorCodeConst.Fail.equals(code)) {
							loginStatus = false;
							Toast.makeText(mContext,
									getRespondStatus(jo).message,
									Toast.LENGTH_SHORT).show();
						} else {
							// Any code other than success or Fail is reported as a network error.
							loginStatus = false;
							Toast.makeText(mContext, "网络连接错误",
									Toast.LENGTH_SHORT).show();
						}

						// Listeners are notified for every non-null reply, failed logins included,
						// so they must check loginStatus.
						OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("password", password);
		params.put("deviceNum", deviceNum);
		MyProgressDialog dialog = new MyProgressDialog(mContext, "登录中....");
		// No cookie is attached, because the session comes from this reply.
		cb.url(url).type(JSONObject.class).params(params);
		aq.progress(dialog.mDialog).ajax(cb);

	}

	public void logout(String cookie) {

		String url = ServerConfig.LOGOUT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				LoginModel.this.callback(url, jo, status);
				try {

					String code = getRespondStatus(jo).code;
					if (ErrorCodeConst.ResponseSucceed.equals(code)) {
						// Preferences are cleared only when the server confirms the logout, so a
						// failed call keeps the stored cookie.
						editor.clear();
						editor.commit();
						OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(url).type(JSONObject.class).cookie("PHPSESSID", cookie);
		aq.ajax(cb);

	}

	// 推送Id
	public void addCid(String cid) {
		String url = ServerConfig.ADD_CID;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				LoginModel.this.callback(url, jo, status);
				String code = getRespondStatus(jo).code;
				if (ErrorCodeConst.ResponseSucceed.equals(code)) {
				}

			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cid", cid);
		// Unlike the other calls here, the cookie is read through AccountInfo, and the reply never
		// reaches OnMessageResponse.
		cb.url(url).type(JSONObject.class).params(params)
				.cookie("PHPSESSID", AccountInfo.getUesrInfoCookie(mContext));
		aq.ajax(cb);
	}
}
