/*
 * Turns a paging JSON object into four integer counters, or returns null for null input.
 */
package com.talralio.bubudao.entity;

import org.json.JSONException;
import org.json.JSONObject;

//分页实体类
public class PAGINATION {
    public int totalEntityNum;
    public int totalPageNum;
    public int hasNext;
    public int currentPage;

	    public static PAGINATION fromJson(JSONObject json) throws JSONException {
		    	if (json == null) {
		    		return null;
		    	}else{
		    		final PAGINATION item = new PAGINATION();
	                // getInt makes totalEntityNum and totalPageNum required, so JSONException is
	                // thrown if either is missing; hasNext and currentPage use optInt and default
	                // to 0.
	                item.totalEntityNum = json.getInt("totalEntityNum");
	                item.totalPageNum = json.getInt("totalPageNum");
	                item.hasNext = json.optInt("hasNext");
	                item.currentPage = json.optInt("currentPage");
	                return item;
		    	}

		    }
}
