/*
 * Screen that either resets a forgotten password or changes the current one, depending on an int
 * intent extra, and drives both through one ChangePasswordModel. onCreate reads the extra before
 * assignViews, which picks the title and button labels from it, creates the model and registers
 * this activity as its response listener. Clicking the code button validates the phone and asks
 * the model for a verification code; clicking the reset button validates the form locally and
 * submits it. Server answers come back through OnMessageResponse, which uses the model's
 * currentStatus to tell the code step from the reset step.
 */
package com.talralio.bubudao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.model.ChangePasswordModel;
import com.talralio.bubudao.utils.RegularExpression;
import com.talralio.bubudao.utils.TimeCountUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends BaseActivity implements
		BusinessResponse, View.OnClickListener {
	/**
	 * Shared by both click handlers and read again in OnMessageResponse for its currentStatus and
	 * codeSession fields.
	 */
	private ChangePasswordModel changePasswordModel;
	private EditText etRegisterNumber;
	private Button btnIdentifyingCode;
	private EditText etIdentifyingCode;
	private EditText etNewPassword;
	private EditText etRepeat;
	private Button btnReset;
	private ImageView topBack;
	private TextView topName;
	/**
	 * Value of the intent extra "changePwd"; 0, which is also the default when the extra is
	 * absent, selects the reset labels, and any other value selects the change labels.
	 */
	private int changePwd;

	private void assignViews() {
		etRegisterNumber = (EditText) findViewById(R.id.et_register_number);
		btnIdentifyingCode = (Button) findViewById(R.id.btn_identifying_code);
		etIdentifyingCode = (EditText) findViewById(R.id.et_identifying_code);
		etNewPassword = (EditText) findViewById(R.id.et_new_password);
		etRepeat = (EditText) findViewById(R.id.et_repeat);
		btnReset = (Button) findViewById(R.id.btn_reset);
		topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		topName = (TextView) findViewById(R.id.top_name);
		if (changePwd == 0) {
			topName.setText("重置密码");
			btnReset.setText("立即重置");
		} else {
			topName.setText("修改密码");
			btnReset.setText("确定修改");
		}
		changePasswordModel = new ChangePasswordModel(this);
		changePasswordModel.addResponseListener(this);
		topBack.setOnClickListener(this);
		btnIdentifyingCode.setOnClickListener(this);
		btnReset.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		// Must run before assignViews, which branches on changePwd to set the labels.
		changePwd = getIntent().getIntExtra("changePwd", 0);
		assignViews();
	}

	@Override
	public void onClick(View v) {
		String phone;
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.btn_identifying_code:
			phone = etRegisterNumber.getText().toString();
			if (RegularExpression.isMobile(phone)) {
				changePasswordModel.getCodeForgetPassword(phone);
			} else {
				Toast.makeText(ResetPwdActivity.this, "请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_reset:
			phone = etRegisterNumber.getText().toString();
			String password = etNewPassword.getText().toString();
			String sure_password = etRepeat.getText().toString();
			// The identifying code is not checked here; it is sent exactly as typed.
			String identifCode = etIdentifyingCode.getText().toString();
			// Checks run in order: phone format, then matching entries, then length, so only the
			// first failure is shown; for example "12345" typed twice passes the match check but
			// fails the length check, while "123456" is accepted.
			if (RegularExpression.isMobile(phone)) {
				if (!password.equals(sure_password)) {
					Toast.makeText(ResetPwdActivity.this, "两次密码不一致，请重新设置密码",
							Toast.LENGTH_SHORT).show();
				} else {
					if (password.length() < 6) {
						Toast.makeText(ResetPwdActivity.this, "请设置6位以上的密码",
								Toast.LENGTH_SHORT).show();
					} else {
						// Also passes the model's codeSession field alongside the typed values.
						changePasswordModel.forgetPassword(phone, password,
								identifCode, changePasswordModel.codeSession);
					}
				}
			} else {
				Toast.makeText(ResetPwdActivity.this, "请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(ServerConfig.FORGET_PASSWORD)) {
			// An answer to the reset step (currentStatus 1) is the success that closes the screen.
			if (changePasswordModel.currentStatus == 1) {
				Toast.makeText(ResetPwdActivity.this, "修改成功",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// An answer to the code step starts a 60000 ms countdown with a 1000 ms interval,
				// bound to the code button.
				TimeCountUtil timeCountUtil = new TimeCountUtil(
						ResetPwdActivity.this, 60000, 1000, btnIdentifyingCode);
				timeCountUtil.start();
			}
		}
	}

}
