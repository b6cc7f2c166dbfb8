/*
 * Stand-in for androidquery's AjaxStatus (the library is served by no registry): the HTTP result
 * of one call, as the app's models receive it.
 */
package com.external.androidquery.callback;

public class AjaxStatus {
	public static final int NETWORK_ERROR = -101;

	private final int code;
	private final String message;

	public AjaxStatus(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
