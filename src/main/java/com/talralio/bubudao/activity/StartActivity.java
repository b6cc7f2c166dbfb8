/*
 * Shows a splash layout fading in over two seconds, then chooses the next screen from stored
 * preferences. When the animation ends, a first run opens the gallery screen; otherwise redirectto
 * checks a stored cookie and the saved name and password. With both credentials present and a
 * network connection, it logs in again through LoginModel. That result arrives asynchronously in
 * OnMessageResponse, which opens the main screen whether or not the login succeeded.
 */
package com.talralio.bubudao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.AccountInfo;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.model.LoginModel;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity implements BusinessResponse{
	/**
	 * Device ID read in onCreate and sent with the saved credentials on login; being static, it
	 * keeps its value after this activity finishes.
	 */
	public static String IMEI = "";
	private View startView;
	private SharedPreferences shared;
	private Context context;
	private Boolean isLogin = false;
	private LoginModel loginModel;
	private String mUserName, mUserPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startView = View.inflate(this, R.layout.splash, null);
		setContentView(startView); 

        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        IMEI = tm.getDeviceId();
        
        context = this;
	    // Missing keys give empty strings, which redirectto treats as no saved credentials.
	    shared = getSharedPreferences("user", MODE_PRIVATE);
        mUserName = shared.getString("name", "");
		mUserPass = shared.getString("password", "");
		System.out.println("name is..."+ mUserName);
		System.out.println("password is..."+(mUserPass.isEmpty() ? "" : "******"));
		
	    loginModel = new LoginModel(context);
		// Registering here is what routes the login response to OnMessageResponse.
		loginModel.addResponseListener(this);
		
		AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1.0f);
		fadeIn.setDuration(2000);
		startView.setAnimation(fadeIn);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Defaults to true, so an install with no stored flag goes to the gallery screen.
				boolean isFirstRun = shared.getBoolean("isFirstRun", true);
				if (!isFirstRun) {
					redirectto();
				} else {
					Intent intent = new Intent(StartActivity.this,
							GalleryImageActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * Order of checks: an empty cookie leads to LoginActivity; a cookie with a missing name or
	 * password goes straight to main; otherwise the app logs in again only when connected, and
	 * goes to main without logging in when offline.
	 */
	private void redirectto() {
		if ("".equals(AccountInfo.getUesrInfoCookie(context))) {
			Intent intent = new Intent(StartActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		} else if ("".equals(mUserName) || "".equals(mUserPass)) {
			startMainActivity();
		} else {
			if (AccountInfo.isConnected(this)) {
				// No navigation happens here; this screen stays open until OnMessageResponse
				// receives the reply.
				loginModel.login(mUserName, mUserPass, IMEI);
			} else {
				startMainActivity();
			}
		}
	}
	
	private void startMainActivity() {
		Intent intent = new Intent(StartActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only login replies are handled; success also shows a toast, and failure still continues
		// to main.
		if (url.endsWith(ServerConfig.LOGIN)) {
			if (loginModel.loginStatus) {
				Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
				startMainActivity();
			} else {
				startMainActivity();
			}
		}
	}
}
