/*
 * Parses one page of bill records: the four paging fields come from the nested pagination object
 * as strings, and each element of the entities array is turned into a BILLENTITIES and appended in
 * order. Null input returns null.
 */
package com.talralio.bubudao.entity;

import com.external.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BILL extends Model {

	public String totalEntityNum;
	
	public String totalPageNum;
	
	public String hasNext;
	
	public String currentPage;
	
	public List<BILLENTITIES> billentities = new ArrayList<BILLENTITIES>();
	
	
	public static BILL fromJson(JSONObject jsonObject) throws JSONException
    {
        BILL localItem = null;
        if(jsonObject == null){
            return localItem;
        }else{
        	localItem = new BILL();
        	
        	localItem.totalEntityNum = jsonObject.optJSONObject("pagination").optString("totalEntityNum");
        	localItem.totalPageNum = jsonObject.optJSONObject("pagination").optString("totalPageNum");
        	localItem.hasNext = jsonObject.optJSONObject("pagination").optString("hasNext");
        	localItem.currentPage = jsonObject.optJSONObject("pagination").optString("currentPage");
        	
        	JSONArray array = jsonObject.optJSONArray("entities");
        	// A missing or empty entities array leaves billentities as the empty list from the
        	// field initializer rather than null; getJSONObject throws JSONException if an element
        	// is not an object.
        	if(array != null && array.length()>0){
        		for(int i=0;i<array.length();i++){
        			BILLENTITIES billentity = BILLENTITIES.fromJson(array.getJSONObject(i));
        			localItem.billentities.add(billentity);
        		}
        	}
            return localItem;
        }
    }
}
