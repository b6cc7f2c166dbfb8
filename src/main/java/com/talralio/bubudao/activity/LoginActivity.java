/*
 * Checks the phone and password fields, then sends them with StartActivity.IMEI through LoginModel
 * and waits for OnMessageResponse. When the model reports loginStatus true for the login URL, the
 * values captured at click time are saved to prefs "user" and MainActivity replaces this screen.
 * The register and forgot-password links open their own screens.
 */
package com.talralio.bubudao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.model.LoginModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: phone and password. A success stores them in prefs "user" for StartActivity's auto-login.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private EditText etPhone, etPassword;
	private LoginModel loginModel;
	/**
	 * Captured when login is tapped, so the stored credentials are the ones that were sent, even
	 * if the fields change while the request runs.
	 */
	private String phone, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.top_name)).setText("登录");
		etPhone = (EditText) findViewById(R.id.et_phone);
		etPassword = (EditText) findViewById(R.id.et_password);
		// RegisterActivity passes the number just registered.
		String number = getIntent().getStringExtra("NUMBER");
		if (number != null) {
			etPhone.setText(number);
		}
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_forget).setOnClickListener(this);

		loginModel = new LoginModel(this);
		loginModel.addResponseListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// The phone is trimmed but the password is kept as typed, so leading or trailing
			// spaces count as part of it.
			phone = etPhone.getText().toString().trim();
			password = etPassword.getText().toString();
			// The phone is checked first, so when both fields are empty only the phone message
			// shows.
			if (phone.isEmpty()) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			} else if (password.isEmpty()) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				// StartActivity.IMEI is a static value, read as it stands at the moment login is
				// tapped.
				loginModel.login(phone, password, StartActivity.IMEI);
			}
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.tv_forget:
			// changePwd 0 is passed for the forgot-password path.
			startActivity(new Intent(this, ResetPwdActivity.class).putExtra("changePwd", 0));
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// A failed login stays here; the model has already shown the server's message.
		if (url.endsWith(ServerConfig.LOGIN) && loginModel.loginStatus) {
			SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
			editor.putString("name", phone);
			editor.putString("password", password);
			// Written synchronously before MainActivity starts; finish takes login off the back
			// stack.
			editor.commit();
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}
}
