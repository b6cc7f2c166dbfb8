/*
 * Fetches help content and files exception reports through the same request pattern as the other
 * models: attach the PHPSESSID cookie, fire through aq, pass each reply to the base callback, and
 * on a ResponseSucceed status fill a public field and call OnMessageResponse. Three requests fill
 * problems, us or exceptions; declareExceptions keeps no result. Non-success replies are silent,
 * and a JSONException is printed and skips OnMessageResponse.
 */
package com.talralio.bubudao.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.ErrorCodeConst;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.entity.ABOUTUS;
import com.talralio.bubudao.entity.PROBLEM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemModel extends BaseModel {
	/**
	 * Rebuilt by getQuestionList; left unchanged when the reply's array is missing or empty.
	 */
	public List<PROBLEM> problems;
	public SharedPreferences shared;
	/**
	 * Read once in the constructor with default "1", then sent as PHPSESSID by every request in
	 * this model.
	 */
	private String cookie;
	public ABOUTUS us;
	/**
	 * Plain strings from getExceptionsType; like problems, cleared only when a non-empty array
	 * arrives.
	 */
	public ArrayList<String> exceptions;
	public ProblemModel(Context context) {
		super(context);
		problems = new ArrayList<PROBLEM>();
		exceptions = new ArrayList<String>();
		shared = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		cookie = shared.getString("cookie", "1");
	}
	
	// 获取问题列表
	public void getQuestionList() {
		String url = ServerConfig.GET_QUESTION_LIST;
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ProblemModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
							JSONArray jData = jo.optJSONArray("data");
							if (jData != null && jData.length() > 0) {
								problems.clear();
								for (int i = 0; i < jData.length(); i++) {
									PROBLEM problem = PROBLEM.fromJson(jData
											.getJSONObject(i));
									problems.add(problem);
								}
							}
							OnMessageResponse(url, jo, status);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// No parameters and no progress dialog are attached to this request.
		callback.url(url).type(JSONObject.class).cookie("PHPSESSID", cookie);
		aq.ajax(callback);
	}

	// 关于我们
	public void getAboutUs() {
		String url = ServerConfig.GET_ABOUT_US;
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ProblemModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
							JSONObject jData = jo.optJSONObject("data");
							// optJSONObject gives null for missing data, which is handed to
							// ABOUTUS.fromJson unchanged.
							us = ABOUTUS.fromJson(jData);
							OnMessageResponse(url, jo, status);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		callback.url(url).type(JSONObject.class).cookie("PHPSESSID", cookie);
		aq.ajax(callback);
	}
	
	//获取异常类型列表
	public void getExceptionsType(){
		String url = ServerConfig.GET_EXCEPTIONS_TYPE;
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ProblemModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
							JSONArray jData = jo.optJSONArray("data");
							if (jData != null && jData.length() > 0) {
								exceptions.clear();
								for (int i = 0; i < jData.length(); i++) {
									// clear() has already run, so an element that cannot be read
									// as a string throws mid-loop and leaves exceptions only
									// partly filled.
									exceptions.add(jData.getString(i));
									
								}
							}
							OnMessageResponse(url, jo, status);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		callback.url(url).type(JSONObject.class).cookie("PHPSESSID", cookie);
		aq.ajax(callback);
	}
	
	//异常申报
	public void declareExceptions(String orderId,String orderStatus,String exceptionType,String exceptionContent,String image){
		// Sends all five strings as parameters, the image included as a plain string; success
		// keeps no result and failure is silent.
		String url = ServerConfig.DECLARE_EXCEPTIONS;
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ProblemModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
							OnMessageResponse(url, jo, status);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);
		params.put("orderStatus", orderStatus);
		params.put("exceptionType", exceptionType);
		params.put("exceptionContent", exceptionContent);
		params.put("image", image);
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage("请稍后");
		// Non-cancelable, so the back button cannot dismiss the dialog while the report is sent.
		dialog.setCancelable(false);
		callback.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.progress(dialog).ajax(callback);
	}
}
