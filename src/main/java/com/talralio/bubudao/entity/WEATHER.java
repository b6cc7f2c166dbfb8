/*
 * Holds one weather snapshot. USER.fromJson fills it only when the user JSON carries a weather
 * object. Every field is read with optString, so missing keys become empty strings and the method
 * never throws for absent data. It implements Serializable, matching USER, whose weather field
 * holds it.
 */
package com.talralio.bubudao.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天气实体类
 */
public class WEATHER implements Serializable {

    public String date;   //星期
    public String dayPictureUrl;   //图片
    public String nightPictureUrl;   //图片  
    public String weather;   //天气
    public String wind;   //风速
    public String temperature;   //气温
    public String currentCity;
    public String temperatureTomorrow;   //明日气温

    /**
    * json to model
    */
 public static WEATHER fromJson(JSONObject json) throws JSONException{
     // A null object yields null, and USER.fromJson already checks for a missing weather object
     // before calling here.
     if(json==null){
         return null;
     }else{
         WEATHER  item= new WEATHER();
         item.date = json.optString("date");
         item.dayPictureUrl=json.optString("dayPictureUrl");
         item.nightPictureUrl= json.optString("nightPictureUrl");
         item.weather=json.optString("weather");
         item.wind=json.optString("wind");
         item.temperature= json.optString("temperature");
         item.currentCity= json.optString("currentCity");
         item.temperatureTomorrow= json.optString("temperatureTomorrow");
         return item;
     }
 }


}
