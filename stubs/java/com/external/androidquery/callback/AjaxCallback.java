/*
 * Stand-in for androidquery's AjaxCallback (served by no registry): holds what one call sends
 * (url, params, cookies) and receives the answer on the main thread through callback().
 */
package com.external.androidquery.callback;

import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxCallback<T> {
	private String url;
	private Class<T> type;
	private Map<String, ?> params;
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	public AjaxCallback<T> url(String url) {
		this.url = url;
		return this;
	}

	public AjaxCallback<T> type(Class<T> type) {
		this.type = type;
		return this;
	}

	public AjaxCallback<T> params(Map<String, ?> params) {
		this.params = params;
		return this;
	}

	public AjaxCallback<T> cookie(String name, String value) {
		cookies.put(name, value);
		return this;
	}

	public String getUrl() {
		return url;
	}

	public Class<T> getType() {
		return type;
	}

	public Map<String, ?> getParams() {
		return params;
	}

	public Map<String, String> getCookies() {
		return cookies;
	}

	public void callback(String url, T object, AjaxStatus status) {
	}
}
