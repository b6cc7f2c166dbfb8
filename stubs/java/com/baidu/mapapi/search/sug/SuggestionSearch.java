/*
 * Stand-in for the Baidu search SDK (served by no registry): answers on the main thread with
 * suggestions made from the keyword: key = keyword, keyword + "路", keyword + "站"; city and
 * district = the asked city (default 成都市); pt = the baidu.location point (default in 成都) moved
 * by (+0.003, -0.002) degrees per entry. An empty keyword finds nothing (null list).
 */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
	private static final String[] SUFFIXES = {"", "路", "站"};
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		List<SuggestionResult.SuggestionInfo> list = null;
		String keyword = option.keyword == null ? "" : option.keyword.trim();
		if (keyword.length() > 0) {
			String city = option.city == null || option.city.length() == 0 ? "成都市" : option.city;
			String[] p = System.getProperty("baidu.location", "30.6570,104.0660").split(",");
			double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
			list = new ArrayList<SuggestionResult.SuggestionInfo>();
			for (int i = 0; i < SUFFIXES.length; i++) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = keyword + SUFFIXES[i];
				info.city = city;
				info.district = city;
				info.pt = new LatLng(lat + 0.003 * (i + 1), lng - 0.002 * (i + 1));
				list.add(info);
			}
		}
		final SuggestionResult result = new SuggestionResult(list);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}
}
