/*
 * Holds the server response status codes as strings and the session cookie name.
 */
package com.talralio.bubudao;

public class ErrorCodeConst {
	public static final String ResponseSucceed = "200";

	public static final String NeedLogin = "302";

	public static final String Fail = "300";

	public static final String cookie = "PHPSESSID";
}
