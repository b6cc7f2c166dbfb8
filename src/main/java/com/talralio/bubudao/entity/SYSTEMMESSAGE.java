/*
 * Builds a message record of type, content and creation time from JSON. Each is read with
 * optString, so absent keys become empty strings; null input returns null.
 */
package com.talralio.bubudao.entity;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class SYSTEMMESSAGE extends Model {
    public String type;
    public String content;
    public String createTime;

    public static SYSTEMMESSAGE fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        } else {
            final SYSTEMMESSAGE item = new SYSTEMMESSAGE();
            item.type = json.optString("type");
            item.content = json.optString("content");
            item.createTime = json.optString("createTime");
            return item;
        }
    }
}
