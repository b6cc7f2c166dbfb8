/*
 * Builds a user profile from a JSON object, with every key optional: missing text fields become
 * empty strings and missing integers become 0. Counts and money amounts such as accountBalance are
 * kept as the text the JSON holds, so a value of 12.5 is stored as "12.5". A nested weather
 * object, when present, is delegated to WEATHER.fromJson. Null input returns null.
 */
package com.talralio.bubudao.entity;

import com.external.activeandroid.Model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WEATHER also implements Serializable, which Java serialization of a USER needs for its weather
 * field.
 */
public class USER extends Model implements Serializable {
	public int id;

	public String pic;
	public String bigPic;

	// 用户 ID
	public String userName;

	// 用户邀请码
	public String inviteCode;
	public String nickName;
	public String phone;
	public String type;
	public String vehicle;
	public String userIntegral;
	public String accountBalance;
	public String accountFrozen;
	public String totalMoney;
	public String applyStatus;
	public String appleyRoleId;
	public String sendOrderNum;
	public String receiveOrderNum;
	public String todayIncome;
	public String todayFinishOrderNum;
	public int inviteCourier;
	public int inviteBusiness;
	public String inviteBusinessAward;
	public String inviteCourierAward;
	public String shareImage;
	public String shareUrl;
	public WEATHER weather;

	public static USER fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}else{
			final USER item = new USER();
			// optInt converts numeric strings, so "id":"12" becomes 12, while a missing or
			// non-numeric id gives 0.
			item.id = json.optInt("id");
			item.pic = json.optString("pic");
			item.bigPic = json.optString("bigPic");
			item.userName = json.optString("userName");
			item.inviteCode = json.optString("inviteCode");
			item.nickName = json.optString("nickName");
			item.phone = json.optString("phone");
			item.type = json.optString("type");
			item.vehicle = json.optString("vehicle");
			item.userIntegral = json.optString("userIntegral");
			item.accountBalance = json.optString("accountBalance");
			item.accountFrozen = json.optString("accountFrozen");
			item.totalMoney = json.optString("totalMoney");
			item.applyStatus = json.optString("applyStatus");
			item.appleyRoleId = json.optString("appleyRoleId");
			item.sendOrderNum = json.optString("sendOrderNum");
			item.receiveOrderNum = json.optString("receiveOrderNum");
			item.appleyRoleId = json.optString("appleyRoleId");
			item.todayIncome = json.optString("todayIncome");
			item.todayFinishOrderNum = json.optString("todayFinishOrderNum");
			item.inviteCourier = json.optInt("inviteCourier");
			item.inviteBusiness = json.optInt("inviteBusiness");
			item.shareImage = json.optString("shareImage");
			item.shareUrl = json.optString("shareUrl");

			item.inviteBusinessAward = json.optString("inviteBusinessAward");

			item.inviteCourierAward = json.optString("inviteCourierAward");

			// Weather is parsed only when the value is a JSON object. A string such as
			// "weather":"sunny" makes optJSONObject return null, and the field stays null.
			if(json.optJSONObject("weather")!=null){
				item.weather = WEATHER.fromJson(json.optJSONObject("weather"));
			}
			return item;
		}

	}
}
