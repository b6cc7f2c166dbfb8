/*
 * Stand-in for BeeFramework's BaseActivity (served by no registry): the base of the app's
 * screens, with the action name the push setting is broadcast under.
 */
package com.BeeFramework.activity;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
	public static final String PUSH_NOTIFY_ACTION = "com.BeeFramework.PUSH_NOTIFY";
}
