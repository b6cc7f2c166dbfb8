/*
 * Wraps the single result string of a JSON object; a missing key gives an empty string, and null
 * input gives null.
 */
package com.talralio.bubudao.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class SDYCONTENT {
    public String result;

    public static SDYCONTENT fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        } else {
            final SDYCONTENT item = new SDYCONTENT();
            item.result = json.optString("result");
            return item;
        }
    }
}
