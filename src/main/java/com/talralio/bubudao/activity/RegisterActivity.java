/*
 * Lets a new user register with a phone number, a verification code, a password and an invitation
 * code. Clicks check input locally and pass requests to RegisterModel, which reports back through
 * OnMessageResponse. Only replies whose URL ends with ServerConfig.REGISTER are handled here.
 * After a successful registration the login screen opens with the phone number filled in.
 */
package com.talralio.bubudao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.model.RegisterModel;
import com.talralio.bubudao.utils.RegularExpression;
import com.talralio.bubudao.utils.TimeCountUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private Context context;
	private RegisterModel registerModel;

	private EditText etPhoneNumber, etIdentifyingCode, etPassword, etInvitationCode;
	private TextView tvAgreement;
	private Button getTestCode, btnRegister;
	private ImageView topBack;
	private CheckBox cbAgree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		context = this;
		assignViews();
	}

	private void assignViews() {
		etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
		etIdentifyingCode = (EditText) findViewById(R.id.et_identifying_code);
		etPassword = (EditText) findViewById(R.id.et_password);
		etInvitationCode = (EditText) findViewById(R.id.et_invitation_code);
		cbAgree = (CheckBox) findViewById(R.id.cb_agree);
		tvAgreement = (TextView) findViewById(R.id.tv_agreement);
		btnRegister = (Button) findViewById(R.id.btn_register);

		topBack = (ImageView) findViewById(R.id.top_back);
		getTestCode = (Button) findViewById(R.id.get_testcode);

		topBack.setVisibility(View.VISIBLE);
		topBack.setOnClickListener(this);
		getTestCode.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);

		// The model is created and its listener attached here, so responses reach this screen only
		// after assignViews has run in onCreate.
		registerModel = new RegisterModel(context);
		registerModel.addResponseListener(this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (url.endsWith(ServerConfig.REGISTER)) {
			// A currentStatus of 0 counts as success. This screen is not finished, so it stays
			// beneath the login screen.
			if (registerModel.currentStatus == 0) {
				Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("NUMBER", etPhoneNumber.getText().toString());
				context.startActivity(intent);
			}
			// When the model's flag is false, the code button is locked for 60000 ms, ticking
			// every 1000 ms.
			if (!registerModel.flag) {
				TimeCountUtil timeCount = new TimeCountUtil(RegisterActivity.this, 60000, 1000, getTestCode);
				timeCount.start();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_agreement:
			startActivity(new Intent(RegisterActivity.this,
					AgreementActivity.class).putExtra("type", "register"));
			break;
		case R.id.top_back:
			finish();
			break;
		case R.id.get_testcode:
			String phoneNum = etPhoneNumber.getText().toString();
			// A code is requested only for numbers that RegularExpression.isMobile accepts.
			if (RegularExpression.isMobile(phoneNum)) {
				registerModel.getCodeRegister(phoneNum);
			} else {
				Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_register:
			String phoneNumber = etPhoneNumber.getText().toString();
			String password = etPassword.getText().toString();
			String identifCode = etIdentifyingCode.getText().toString();
			String invitationCode = etInvitationCode.getText().toString();
			if (RegularExpression.isMobile(phoneNumber)) {
				// Checks run in order: phone format, then password length, then agreement. A
				// 5-character password is rejected and a 6-character one passes.
				if (password.length() < 6) {
					Toast.makeText(this, "请设置6位以上的密码", Toast.LENGTH_SHORT).show();
				} else if (!cbAgree.isChecked()){
					Toast.makeText(this, "请先同意《平台服务使用规则》", Toast.LENGTH_SHORT).show();
				} else {
					// The verification and invitation codes are sent as typed, with no local
					// check, together with the model's codeSession.
					registerModel.register(phoneNumber, password, identifCode,
							invitationCode, registerModel.codeSession);
				}
			} else {
				Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
