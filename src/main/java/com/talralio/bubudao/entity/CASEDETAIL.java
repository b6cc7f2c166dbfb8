/*
 * Holds the details of one delivery case, parsed from JSON and passed between components as a
 * Parcelable. fromJson copies the string fields. When LocationBase has the user's own coordinates,
 * it also derives distanceMINE from the sender's position; otherwise distanceMINE keeps its empty
 * default. writeToParcel and CREATOR.createFromParcel move the same thirteen strings in the same
 * order.
 */
package com.talralio.bubudao.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.talralio.bubudao.map.LocationBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CASEDETAIL implements Parcelable {

	public String freight;
	public String goodsCategory;
	public String goodsWeight;
	/**
	 * Never read from the JSON itself; it stays empty when fromJson cannot compute it.
	 */
	public String distanceMINE = "";
	public String dianziMoney;
	public String senderLocationDetail;
	public String receiverLocationDetail;
	public String distance;
	public String orderId;
	public String senderPhone;
	public String receiverPhone;
	public String paySenderFee;
	public String remark;

	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(freight);
		dest.writeString(goodsCategory);
		dest.writeString(goodsWeight);
		dest.writeString(distanceMINE);
		dest.writeString(dianziMoney);
		dest.writeString(senderLocationDetail);
		dest.writeString(receiverLocationDetail);
		dest.writeString(distance);
		dest.writeString(orderId);
		dest.writeString(senderPhone);
		dest.writeString(receiverPhone);
		dest.writeString(paySenderFee);
		dest.writeString(remark);
	}

	public static final Parcelable.Creator<CASEDETAIL> CREATOR = new Creator<CASEDETAIL>() {
		
		@Override
		public CASEDETAIL[] newArray(int size) {
			return new CASEDETAIL[size];
		}

		@Override
		public CASEDETAIL createFromParcel(Parcel in) {
			CASEDETAIL item = new CASEDETAIL();
			item.freight = in.readString();
			item.goodsCategory = in.readString();
			item.goodsWeight = in.readString();
			item.distanceMINE = in.readString();
			item.dianziMoney = in.readString();
			item.senderLocationDetail = in.readString();
			item.receiverLocationDetail = in.readString();
			item.distance = in.readString();
			item.orderId = in.readString();
			item.senderPhone = in.readString();
			item.receiverPhone = in.readString();
			item.paySenderFee = in.readString();
			item.remark = in.readString();
			return item;
		}
	};

	public static CASEDETAIL fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		} else {
			CASEDETAIL item = new CASEDETAIL();
			item.freight = jsonObject.optString("freight");
			item.goodsCategory = jsonObject.optString("goodsCategory");
			item.goodsWeight = jsonObject.optString("goodsWeight");
			item.dianziMoney = jsonObject.optString("dianziMoney");
			item.senderLocationDetail = jsonObject.optString("senderLocationDetail");
			item.receiverLocationDetail = jsonObject.optString("receiverLocationDetail");
			item.distance = jsonObject.optString("distance");
			item.orderId = jsonObject.optString("orderId");
			item.senderPhone = jsonObject.optString("senderPhone");
			item.receiverPhone = jsonObject.optString("receiverPhone");
			item.paySenderFee = jsonObject.optString("paySenderFee");
			item.remark = jsonObject.optString("remark");
			
			// senderLat and senderLng must be present and numeric. optString gives an empty string
			// for a missing key, and Double.parseDouble then throws NumberFormatException, which
			// is not a JSONException.
			double lat = Double.parseDouble(jsonObject.optString("senderLat"));
			double lng = Double.parseDouble(jsonObject.optString("senderLng"));
			// Example: if getDistance returns 2500, distanceMINE becomes "2.5".
			if(LocationBase.mineLat != null && LocationBase.mineLng != null){
				// 距离换算为公里
				item.distanceMINE = "" + LocationBase.getDistance(lat, lng, LocationBase.mineLat, LocationBase.mineLng)/1000.0;
			}
			return item;
		}
	}
}
