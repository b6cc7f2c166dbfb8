/*
 * Fetches and edits the signed-in user's data on the server and keeps the results in public fields
 * that callers read after OnMessageResponse fires. Every request sends the PHPSESSID cookie read
 * from the userinfo preferences when the model is built. The user profile also has a local cache:
 * getInfo writes each successful reply into a homeData row named home in a SQLite database, and
 * readHomeDataCache parses stored rows back into user. Reply handling is the same in each method:
 * the base callback runs first, and a non-success status or a JSONException ends handling without
 * notifying listeners.
 */
package com.talralio.bubudao.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.ErrorCodeConst;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.entity.INTEGRAL;
import com.talralio.bubudao.entity.INVITE;
import com.talralio.bubudao.entity.PAGINATION;
import com.talralio.bubudao.entity.SYSTEMMESSAGE;
import com.talralio.bubudao.entity.USER;
import com.talralio.bubudao.sqlite.DBOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoModel extends BaseModel{

	public List<INVITE> invites = new ArrayList<INVITE>(); 
	/**
	 * Set by readHomeDataCache, getInfo and a successful editInfo, each time from the reply's data
	 * object.
	 */
	public USER user;
	public List<String> vehicles = new ArrayList<String>();
	public SharedPreferences shared;
	private String cookie;
	public List<SYSTEMMESSAGE> systemmessages = new ArrayList<SYSTEMMESSAGE>();
	public List<INTEGRAL> integrals = new ArrayList<INTEGRAL>();
	/**
	 * Pagination of the last successful getMyIntegralLog reply.
	 */
	public PAGINATION pagination ;
	/**
	 * Last sysinfoValue fetched by getSysinfo, whichever key was asked for.
	 */
	public String agreement;

	DBOpenHelper openHelper;

	public UserInfoModel(Context context){
		super(context);
		// Database helper for the homeData cache; each read or write opens and closes its own
		// database handle.
		openHelper = new DBOpenHelper(context, "a.db");
		shared = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Read once here, so a cookie saved later is not seen by this instance; when none is
		// stored, the fallback is the string "1".
		cookie = shared.getString("cookie", "1");
	}
	
	
	/**
	 * Loads every row of homeData. A row whose stored JSON parses and carries a success status
	 * sets user, so with several such rows the last one read wins. Nothing is sent to listeners,
	 * and callers read user after the call returns. Rows that fail to parse are printed and
	 * skipped.
	 */
	public void readHomeDataCache() {
		
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM homeData", null);
		if (c != null) { 
			while (c.moveToNext()) { 
				String data = c.getString(c.getColumnIndex("data")); 
				System.out.println("cache is....." + data);
				if(data!=null){
					try {
						JSONObject homeData = new JSONObject(data);
						if(ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(homeData).code)){
							user = USER.fromJson(homeData.optJSONObject("data"));
							// Rewrites the home row with the parsed reply.
							homeDataCache(homeData);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			c.close();
		}
		db.close();
	}
	
	/**
	 * Inserts a home row when none exists and otherwise overwrites the data of the existing home
	 * rows. The whole reply is stored as text so that readHomeDataCache can parse it again.
	 */
	public void homeDataCache(JSONObject data) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM homeData WHERE name=" + "'"
				+ "home" + "'", null);
		if (c != null) {	
			if (c.getCount() == 0) {
				db.execSQL("INSERT INTO homeData(name,data)values(?,?)",
						new Object[]{"home", data.toString()});
			} else {
				db.execSQL("UPDATE homeData SET data=? WHERE name=?",
						new Object[]{data.toString(), "home"});
			}
		}
		c.close();
		db.close();
	}
	
	
	/**
	 * 描述：读取用户信息
	 * */
	public void getInfo(String lat ,String lng){
		String url = ServerConfig.GET_INFO;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				UserInfoModel.this.callback(url, jo, status);
				if(jo!=null){
					try {
						if(ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)){
							user = USER.fromJson(jo.optJSONObject("data"));
							// Caches the full reply, status included, because readHomeDataCache
							// checks that status again before using the data.
							homeDataCache(jo);
							OnMessageResponse(url, jo, status);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		};
		
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("lat", lat);
		params.put("lng", lng);
		
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("载入信息中");
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID",cookie);
		aq.ajax(cb).progress(pd);
	}

	/**
	 * 描述：修改用户信息
	 * @param nickName   用户昵称
	 * @param phone   用户电话
	 * @param bigPic     大头像
	 * @param pic         小头像 
	 * @param vehicle  交通工具
	 */
	public void editInfo(String nickName,String phone,String bigPic,String pic,String vehicle){
		String url = ServerConfig.EDIT_INFO;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				UserInfoModel.this.callback(url, jo, status);
				if(jo!=null){
					STATUS statusObj;
					try {
						statusObj = STATUS.fromJson(jo.optJSONObject("status"));
						if(ErrorCodeConst.ResponseSucceed.equals(statusObj.code)){
							// user is replaced by the reply's data, not merged with the earlier
							// profile.
							user = USER.fromJson(jo.optJSONObject("data"));
							OnMessageResponse(url, jo, status);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		};
		
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("nickName", nickName);
		params.put("bigPic", bigPic);
		params.put("pic", pic);
		params.put("vehicle", vehicle);
		params.put("phone", phone);
		
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后");
		// setCancelable(false) keeps the back key from dismissing the dialog while it shows.
		pd.setCancelable(false);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID",cookie);
		aq.progress(pd).ajax(cb);
		
	}
	

	/**
	 * 描述：获取交通工具列表
	 */
	public void getVehicleList() {
		String url = ServerConfig.GET_VEHICLE_LIST;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				UserInfoModel.this.callback(url, jo, status);
				if(jo!=null){
					try {
						STATUS statusObj;
						statusObj = STATUS.fromJson(jo.optJSONObject("status"));

						if(ErrorCodeConst.ResponseSucceed.equals(statusObj.code)){
						
							JSONArray vehicleArray = jo.optJSONArray("data");
							// Because of the length check, an empty list from the server keeps the
							// previous vehicles instead of clearing them.
							if(vehicleArray!=null&&vehicleArray.length()>0){
								vehicles.clear();
								for(int i=0;i<vehicleArray.length();i++){
									String vehicle = vehicleArray.getString(i);
									vehicles.add(vehicle);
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
		
		
		// Sends no parameters, only the PHPSESSID cookie.
		cb.url(url).type(JSONObject.class).cookie("PHPSESSID",cookie);
		aq.ajax(cb);
	}
	
	
	/**
	 * 描述：获取邀请规则
	 */
	public void getInviteRule() {
		String url = ServerConfig.GET_INVITE_RULE;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				UserInfoModel.this.callback(url, jo, status);
				if(jo!=null){
					try {
						STATUS statusObj;
						statusObj = STATUS.fromJson(jo.optJSONObject("status"));

						if(ErrorCodeConst.ResponseSucceed.equals(statusObj.code)){
							
							JSONArray inviteArray = jo.optJSONArray("data");
							// Same rule as for vehicles: an empty array leaves invites unchanged,
							// unlike systemmessages.
							if(inviteArray!=null&&inviteArray.length()>0){
								invites.clear();
								for(int i=0;i<inviteArray.length();i++){
									INVITE invite = INVITE.fromJson(inviteArray.getJSONObject(i));
									invites.add(invite);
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
		
		cb.url(url).type(JSONObject.class).cookie("PHPSESSID",cookie);
		
		aq.ajax(cb);
		
		
	}
	
	
	
	/**
	 * 描述：获取系统消息列表。
	 */
	public void getSystemMessage() {

		String url = ServerConfig.GET_SYSTEM_MESSAGE;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				UserInfoModel.this.callback(url, jo, status);
				if(jo!=null){
					try {
						STATUS statusObj;
						statusObj = STATUS.fromJson(jo.optJSONObject("status"));

						if(ErrorCodeConst.ResponseSucceed.equals(statusObj.code)){
							
							JSONArray systemMessageArray = jo.optJSONArray("data");
							if(systemMessageArray!=null){
								// systemmessages holds this reply's messages only, so an empty
								// reply empties it.
								systemmessages.clear();
								for(int i=0;i<systemMessageArray.length();i++){
									SYSTEMMESSAGE systemmessage = SYSTEMMESSAGE.fromJson(systemMessageArray.getJSONObject(i));
									systemmessages.add(systemmessage);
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
		
		cb.url(url).type(JSONObject.class).cookie("PHPSESSID",cookie);
		aq.ajax(cb);
	}
	
	
	/**
	 * 描述：读取所有积分类型分页。
	 */
	public void getMyIntegralLog(int pageNum) {
		
		String url = ServerConfig.GET_MY_INTE_GRAL_LOG;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				UserInfoModel.this.callback(url, jo, status);
				if(jo!=null){
					try {
						STATUS statusObj;
						statusObj = STATUS.fromJson(jo.optJSONObject("status"));

						if(ErrorCodeConst.ResponseSucceed.equals(statusObj.code)){
							// A missing data object throws here and ends in the catch, so neither
							// pagination nor integrals change.
							JSONObject object = jo.getJSONObject("data");
							if(object!=null){
								
								pagination = PAGINATION.fromJson(object.optJSONObject("pagination"));
								
								JSONArray integralArray = object.optJSONArray("entities");
								// An empty page keeps the earlier entries while pagination is
								// already updated. For example, asking for page 3 when it is empty
								// leaves page 2's entries in integrals, with pagination taken from
								// the page 3 reply.
								if(integralArray!=null&&integralArray.length()>0){
									integrals.clear();
									for(int i=0;i<integralArray.length();i++){
										INTEGRAL integral = INTEGRAL.fromJson(integralArray.getJSONObject(i));
										integrals.add(integral);
									}
								}
								
								OnMessageResponse(url, jo, status);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNum", pageNum);
		
		cb.url(url).type(JSONObject.class).cookie("PHPSESSID",cookie).params(params);
		aq.ajax(cb);
	}
	
	
	
	/**
	 * 描述：通过key获取sysinfoValue
	 */
	public void getSysinfo(String sysinfoKey) {
		String url = ServerConfig.GET_SYS_INFO;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				UserInfoModel.this.callback(url, jo, status);
				if(jo!=null){
					try {
						STATUS statusObj;
						statusObj = STATUS.fromJson(jo.optJSONObject("status"));

						if(ErrorCodeConst.ResponseSucceed.equals(statusObj.code)){
							JSONObject object = jo.getJSONObject("data");
							if(object!=null){
								
								// optString gives its default instead of throwing when
								// sysinfoValue is absent, so listeners are still notified.
								agreement = object.optString("sysinfoValue");
								
								OnMessageResponse(url, jo, status);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sysinfoKey", sysinfoKey);
		cb.url(url).type(JSONObject.class).cookie("PHPSESSID",cookie).params(params);
		aq.ajax(cb);
	}
}
