/*
 * Parses the log object nested in an order detail into five text fields; null input returns null.
 */
package com.talralio.bubudao.entity;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class SDYORDERLOG extends Model {
    public String createTime;
    public String resvCode;
    public String netName;
    public String devPos;
    public String expirationTime;

    public static SDYORDERLOG fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        } else {
            final SDYORDERLOG item = new SDYORDERLOG();
            item.createTime = json.optString("createTime");
            item.resvCode = json.optString("resvCode");
            item.netName = json.optString("netName");
            item.devPos = json.optString("devPos");
            // Unlike the four fields above, expirationTime uses getString, so if it is absent the
            // JSONException propagates and, through ORDERDETAIL.fromJson, fails the whole order
            // parse.
            item.expirationTime = json.getString("expirationTime");

            return item;
        }
    }
}
