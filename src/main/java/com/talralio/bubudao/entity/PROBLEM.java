/*
 * Reads a common-question entry's three text fields with optString, so absent keys become empty
 * strings rather than errors; null input returns null.
 */
package com.talralio.bubudao.entity;

import org.json.JSONException;
import org.json.JSONObject;

//常见问题实体类
public class PROBLEM{
    public String firstTitle;
    public String title;
    public String content;

    public static PROBLEM fromJson(JSONObject json)throws JSONException{
        if(json==null){
            return null;
        }else{
            PROBLEM item=new PROBLEM();
            item.firstTitle=json.optString("firstTitle");
            item.title=json.optString("title");
            item.content=json.optString("content");
            return item;
        }
    }
}
