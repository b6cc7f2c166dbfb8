/*
 * Extracts an order id and order serial number from JSON. Both keys are required, and a missing
 * one makes getString throw JSONException; null input yields null.
 */
package com.talralio.bubudao.entity;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class REORDER extends Model {
    public String orderId;
    public String orderSn;

    public static REORDER fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        } else {
            final REORDER item = new REORDER();
            item.orderId = json.getString("orderId");
            item.orderSn = json.getString("orderSn");
            return item;
        }
    }
}
