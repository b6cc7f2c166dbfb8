/*
 * Searches the server for CDDEV entries one page at a time, either by device name and street or by
 * latitude and longitude. Both methods share the same reply handling. On a success status, the
 * page's pagination replaces pagination, the page's entities replace the contents of cddevs, and
 * listeners are then told through OnMessageResponse. The methods return nothing, so callers read
 * the results from these public fields after the notification.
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
import com.talralio.bubudao.entity.CDDEV;
import com.talralio.bubudao.entity.PAGINATION;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SudiyiModel extends BaseModel{

	
	/**
	 * Holds only the latest page: fetching page 2 after page 1 leaves just page 2's entries here,
	 * not both.
	 */
	public List<CDDEV> cddevs = new ArrayList<CDDEV>(); 
	public PAGINATION pagination ;
	private SharedPreferences shared;
	public int big;
	public int medium; 
	public int small;
	public SudiyiModel(Context context){
		super(context);
	}
	
	
	/**
	 * 通过 cd设备名称or街道  获得cd列表
	 * 
	 * */
	public void getCdDevByName(String cdDevName,String street,int pageNum){
		String url = ServerConfig.GET_CD_DEV_BY_NAME;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SudiyiModel.this.callback(url, jo, status);
				if(jo!=null){
					try {
						STATUS statusObj;
						statusObj = STATUS.fromJson(jo.optJSONObject("status"));

						if(ErrorCodeConst.ResponseSucceed.equals(statusObj.code)){
							// getJSONObject throws when data is missing, so such a reply ends in
							// the catch below and no listener is notified.
							JSONObject object = jo.getJSONObject("data");
							if(object!=null){
								
								// Replaced on every successful reply, even when the entities array
								// is missing and cddevs keeps older results.
								pagination = PAGINATION.fromJson(object.optJSONObject("pagination"));
								
								JSONArray cdDevArray = object.optJSONArray("entities");
								// The list is replaced by the page, also an empty one. A missing
								// "entities" array keeps the previous results, but listeners are
								// still notified.
								if(cdDevArray!=null){
									cddevs.clear();
									for(int i=0;i<cdDevArray.length();i++){
										CDDEV cddev = CDDEV.fromJson(cdDevArray.getJSONObject(i));
										cddevs.add(cddev);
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
		
		params.put("cdDevName", cdDevName);
		params.put("street", street);
		params.put("pageNum", pageNum);
		
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}


	/**
	 * Same reply handling as getCdDevByName; only the request differs, sending lat and lng as
	 * doubles and pageNum as an int.
	 */
	public void getCdDevByLatLng(double lat, double lng, int pageNum) {
		String url = ServerConfig.GET_CD_DEV_BY_LAT_LNG;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SudiyiModel.this.callback(url, jo, status);
				if(jo!=null){
					try {
						STATUS statusObj;
						statusObj = STATUS.fromJson(jo.optJSONObject("status"));

						if(ErrorCodeConst.ResponseSucceed.equals(statusObj.code)){
							JSONObject object = jo.getJSONObject("data");
							if(object!=null){
								
								pagination = PAGINATION.fromJson(object.optJSONObject("pagination"));
								
								JSONArray cdDevArray = object.optJSONArray("entities");
								// As in getCdDevByName, a present array replaces cddevs even when
								// it is empty, and a missing one keeps the previous list.
								if(cdDevArray!=null){
									cddevs.clear();
									for(int i=0;i<cdDevArray.length();i++){
										CDDEV cddev = CDDEV.fromJson(cdDevArray.getJSONObject(i));
										cddevs.add(cddev);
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
		
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("pageNum", pageNum);
		
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
}
