/*
 * Sends the two steps of sign-up to one server endpoint, told apart by the action parameter:
 * getCodeRegister asks for a verification code for a phone number, and register submits phone,
 * password, code and invite code. Each reply first goes through the base model's callback. On a
 * success status, listeners are notified through OnMessageResponse; otherwise the server's message
 * is shown as a toast. The session id returned with the code is kept in codeSession, and register
 * sends its cookie argument as PHPSESSID.
 */
package com.talralio.bubudao.model;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.ToastView;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.ErrorCodeConst;
import com.talralio.bubudao.config.ServerConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterModel extends BaseModel{

	private String action_code = "getCodeRegister";
	private String action__register = "register";
	/**
	 * Set from data.PHPSESSID of a successful code reply; it stays null until then.
	 */
	public String codeSession ;
	
	public RegisterModel(Context context){
		super(context);
	}
	
	/**
	 * 1 while the latest request is a code request and 0 after register is called; it is set
	 * before sending, not when the reply arrives.
	 */
	public int currentStatus = 1;
	/**
	 * Cleared when a code request succeeds and set back to true when one fails; register leaves it
	 * unchanged.
	 */
	public boolean flag = true;
	public void getCodeRegister(String phone){
		
		String url = ServerConfig.REGISTER;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				RegisterModel.this.callback(url, jo, status);
				
				if(jo!=null){
					try {
						if(ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)){
							flag =false;
							JSONObject jsonObject=jo.optJSONObject("data");
							codeSession = jsonObject.getString("PHPSESSID");
							OnMessageResponse(url, jo, status);
						}else{
							flag =true;
							ToastView toast = new ToastView(mContext, getRespondStatus(jo).message);
							toast.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		};
		currentStatus = 1;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("action", action_code);
		
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
	
	public void register(String phone,String password,String identifyCode,String inviteCode,String cookie){
		
		String url = ServerConfig.REGISTER;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				RegisterModel.this.callback(url, jo, status);
				if(jo!=null){
					try {
						if(ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)){
							OnMessageResponse(url, jo, status);
						}else{
							ToastView toast = new ToastView(mContext, getRespondStatus(jo).message);
							toast.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		};
		currentStatus = 0;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("action", action__register);
		params.put("password", password);
		params.put("identifyCode", identifyCode);
		params.put("inviteCode", inviteCode);
		
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID",cookie);
		aq.ajax(cb);
	}
}
