/*
 * Sends courier and business applications and fetches the vehicle list through AndroidQuery. Every
 * request carries the session cookie, which is read once from the "userinfo" preferences when the
 * model is built. Both application methods post to the same APPLY_FOR endpoint and differ only in
 * the type value (2 or 3) and the fields they send. Each callback first hands the response to the
 * inherited callback. On a success code it then calls OnMessageResponse, and getVehicleList fills
 * vehicles before that call so listeners read the new list.
 */
package com.talralio.bubudao.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.protocol.STATUS;
import com.BeeFramework.view.ToastView;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.ErrorCodeConst;
import com.talralio.bubudao.config.ServerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyModel extends BaseModel {

	/**
	 * Read once in the constructor, so a cookie saved after this model is built is not sent until
	 * a new instance is created.
	 */
	private String cookie;
	/**
	 * Holds the strings from the last successful getVehicleList response whose data array was
	 * non-empty.
	 */
	public ArrayList<String> vehicles = new ArrayList<String>();
	/**
	 * Field initializers run after super(context) returns, so the BaseModel constructor must
	 * already have set mContext when this line runs.
	 */
	public SharedPreferences shared = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);;

	public ApplyModel(Context context) {
		super(context);
		// Falls back to "1" when no cookie is stored, and that value is still sent as PHPSESSID.
		cookie = shared.getString("cookie", "1");
	}

	/**
	 * 代送申请
	 */
	public void applyForCourier(String name, String phone, String idCardNum,
			String vehicle, String contactName, String contactPhone,
			String idCardPicOne, String idCardPicTwo, String idCardPicThree) {

		String url = ServerConfig.APPLY_FOR;
		BeeCallback<JSONObject> callBack = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ApplyModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						// Only the success and Fail codes are handled; any other code gives
						// neither a toast nor an OnMessageResponse call.
						if (ErrorCodeConst.ResponseSucceed.equals(ApplyModel.this.getRespondStatus(jo).code)) {
							ApplyModel.this.OnMessageResponse(url, jo, status);
						} else if (ErrorCodeConst.Fail.equals(ApplyModel.this
								.getRespondStatus(jo).code)) {
							// On Fail the toast shows the response's data field as text, so the
							// server supplies the message here.
							ToastView toast = new ToastView(
									ApplyModel.this.mContext, jo
											.optString("data"));
							toast.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};

		Map<String, Object> args = new HashMap<String, Object>();
		// Type 2 marks a courier application; applyForBusiness sends 3 to the same URL.
		args.put("type", 2);
		args.put("name", name);
		args.put("idCardNum", idCardNum);
		args.put("vehicle", vehicle);
		args.put("contactName", contactName);
		args.put("contactPhone", contactPhone);
		args.put("idCardPicOne", idCardPicOne);
		args.put("idCardPicTwo", idCardPicTwo);
		args.put("idCardPicThree", idCardPicThree);
		args.put("phone", phone);

		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage("请稍后");
		callBack.url(url).type(JSONObject.class).params(args).cookie("PHPSESSID", cookie);
		// AndroidQuery shows the dialog while the request runs and dismisses it when the request
		// finishes.
		aq.progress(dialog).ajax(callBack);
	}

	/**
	 * 商家申请
	 */
	public void applyForBusiness(String name, String phone, String idCardNum,
			String address, String idCardPicOne, String businessLicensePic,
			String businessCopyLicensePic, String licensePic,
			String contactName, String contactPhone) {
		String url = ServerConfig.APPLY_FOR;
		BeeCallback<JSONObject> callBack = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ApplyModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						if (ErrorCodeConst.ResponseSucceed.equals(ApplyModel.this.getRespondStatus(jo).code)) {
							ApplyModel.this.OnMessageResponse(url, jo, status);
						} else if (ErrorCodeConst.Fail.equals(ApplyModel.this
								.getRespondStatus(jo).code)) {
							// Unlike the courier request, a Fail code here shows a fixed centered
							// prompt to enter complete information rather than the server's data
							// text.
							ToastView toast = new ToastView(
									ApplyModel.this.mContext, "请输入完整信息");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("type", 3);
		args.put("name", name);
		args.put("idCardNum", idCardNum);
		args.put("address", address);
		args.put("businessLicensePic", businessLicensePic);
		args.put("businessCopyLicensePic", businessCopyLicensePic);
		args.put("idCardPicOne", idCardPicOne);
		args.put("licensePic", licensePic);
		args.put("phone", phone);
		args.put("contactName", contactName);
		args.put("contactPhone", contactPhone);

		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage("请稍后");
		callBack.url(url).type(JSONObject.class).params(args).cookie("PHPSESSID", cookie);
		aq.progress(dialog).ajax(callBack);
	}

	/**
	 * 获取车辆列表
	 */
	public void getVehicleList() {
		String url = ServerConfig.GET_VEHICLE_LIST;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ApplyModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						if (ErrorCodeConst.ResponseSucceed.equals(STATUS.fromJson(
								jo.optJSONObject("status")).code)) {
							JSONArray array = jo.optJSONArray("data");
							// A missing or empty data array keeps the previous vehicles, yet
							// OnMessageResponse below is still called, so listeners may see the
							// older list.
							if (array != null && array.length() > 0) {
								vehicles.clear();
								for (int i = 0; i < array.length(); i++) {
									vehicles.add(array.getString(i));
								}
							}
							ApplyModel.this.OnMessageResponse(url, jo, status);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		cb.url(url).type(JSONObject.class).cookie("PHPSESSID", cookie);
		// No progress dialog is attached here, unlike the two application requests.
		aq.ajax(cb);
	}

}
