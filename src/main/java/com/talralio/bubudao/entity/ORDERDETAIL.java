/*
 * Builds one order record from a JSON object, and returns null for a null argument. Every scalar
 * key is read with a get* call, so one missing key makes fromJson throw JSONException instead of
 * returning a partial record. The goods picture list and the nested log are optional. The list is
 * filled only from a non-empty array, and the log is passed to SDYORDERLOG.fromJson, which returns
 * null when there is no log object.
 */
package com.talralio.bubudao.entity;

import com.external.activeandroid.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ORDERDETAIL extends Model {
    public String orderId;
    public String orderSn;
    public String freight;
    public String paySenderFee;
    public String subsidy;
    public String senderName;
    public String senderLocationDetail;
    public double senderLat;
    public double senderLng;
    public String receiverName;
    public String receiverLocationDetail;
    public double receiverLat;
    public double receiverLng;
    public String distance;
    public String totalMoney;
    public String courierPhone;
    public String goodsCategory;
    public String goodsName;
    public String goodsWeight;
    public String goodsPrice;
    public String vehicy;
    public String orderRemark;
    public String senderPhone ;
    public String receiverPhone ;
    public String courierName;
    public String courierPic ;
    public int isEvaluate ;
    public String dianziMoney ;
    public int sdyStatus ;

    /**
     * Starts empty, so callers get an empty list rather than null when the JSON carries no
     * goodsPicList array.
     */
    public ArrayList<String> goodsPicList = new ArrayList<String>();

    public SDYORDERLOG sdyorderlog;

    public static ORDERDETAIL fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        } else {
            final ORDERDETAIL item = new ORDERDETAIL();
            item.orderId = json.getString("orderId");
            item.orderSn = json.getString("orderSn");
            item.freight = json.getString("freight");
            item.paySenderFee = json.getString("paySenderFee");
            item.subsidy = json.getString("subsidy");
            item.senderName = json.getString("senderName");
            item.senderLocationDetail = json.getString("senderLocationDetail");
            // getDouble throws when the key is missing or its value can't be read as a number; a
            // numeric string such as "31.2" is accepted as 31.2.
            item.senderLat = json.getDouble("senderLat");
            item.senderLng = json.getDouble("senderLng");
            item.receiverName = json.getString("receiverName");
            item.receiverLocationDetail = json.getString("receiverLocationDetail");
            item.receiverLat = json.getDouble("receiverLat");
            item.receiverLng = json.getDouble("receiverLng");
            item.distance = json.getString("distance");
            item.totalMoney = json.getString("totalMoney");
            item.courierPhone = json.getString("courierPhone");
            item.goodsCategory = json.getString("goodsCategory");
            item.goodsName = json.getString("goodsName");
            item.goodsWeight = json.getString("goodsWeight");
            item.goodsPrice = json.getString("goodsPrice");
            item.vehicy = json.getString("vehicy");
            item.orderRemark = json.getString("orderRemark");
            item.senderPhone = json.getString("senderPhone");
            item.receiverPhone = json.getString("receiverPhone");
            item.courierName = json.getString("courierName");
            item.courierPic = json.getString("courierPic");
            item.isEvaluate = json.getInt("isEvaluate");
            item.dianziMoney = json.getString("dianziMoney");
            item.sdyStatus = json.getInt("sdyStatus");

            // optJSONArray gives null both when the key is absent and when its value is not an
            // array, so either case leaves the list empty without an error.
            JSONArray goodsPicListArr = json.optJSONArray("goodsPicList");

            if (goodsPicListArr != null) {
                if (goodsPicListArr.length() > 0) {
                    item.goodsPicList.clear();
                    // Copies elements in order: ["a.jpg","b.jpg"] yields two entries, "a.jpg" then
                    // "b.jpg".
                    for (int i = 0; i < goodsPicListArr.length(); i++) {
                        String img = goodsPicListArr.optString(i);
                        item.goodsPicList.add(img);
                    }
                }
            }

            // The key is "sdyOrderLog" in camel case. If it is absent or not an object, the field
            // stays null. If it is present but lacks expirationTime, the exception aborts this
            // whole parse.
            item.sdyorderlog = SDYORDERLOG.fromJson(json.optJSONObject("sdyOrderLog"));

            return item;
        }
    }
}
