/*
 * Stand-in for BeeFramework's MyProgressDialog (served by no registry): a progress dialog with a
 * message, kept in mDialog.
 */
package com.BeeFramework.view;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog {
	public ProgressDialog mDialog;

	public MyProgressDialog(Context context, String message) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(message);
	}
}
