/*
 * Shows the settings screen: three notification switches, links to password change, contact,
 * feedback and the about page, and a logout button. Switch states are restored from AccountInfo
 * when the views are set up and saved on each click; only the push switch also sends a local
 * broadcast. The about-us text is requested from ProblemModel at start and handed to the about
 * page if it has arrived. Logout sends the stored cookie through LoginModel, and its response
 * opens LoginActivity and closes this screen.
 */
package com.talralio.bubudao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.AccountInfo;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.entity.ABOUTUS;
import com.talralio.bubudao.model.LoginModel;
import com.talralio.bubudao.model.ProblemModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统设置
 */
public class SettingActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	private ImageView topBack;
	private LinearLayout llChangePwd, llAboutUs, llAboutBuBu, llFeed;
	private LoginModel loginModel;
	private Button btnLoginout;
	/**
	 * Opened as the "userinfo" preferences in onCreate and read only for the cookie at logout.
	 */
	public SharedPreferences shared;
	private Context context;
	private TextView topName;
    private ProblemModel usModel;
	private CheckBox pushNotify;
	private CheckBox voiceNotify; // 声音是否推送
	private CheckBox vibrateNotify;// 震动是否推送
	/**
	 * Null until the about-us response arrives; a tap on the about entry before then opens the
	 * page without the aboutUs extra.
	 */
	public ABOUTUS us;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		context = this;
		
		assignViews();

		registerOnClick();

		loginModel = new LoginModel(this);
		loginModel.addResponseListener(this);

		shared = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
	}

	private void registerOnClick() {
		llFeed.setOnClickListener(this);
		topBack.setOnClickListener(this);
		btnLoginout.setOnClickListener(this);
		llChangePwd.setOnClickListener(this);
		llAboutUs.setOnClickListener(this);
		llAboutBuBu.setOnClickListener(this);
		if (pushNotify != null) {
			pushNotify.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Saves the new state before broadcasting PUSH_NOTIFY_ACTION, so a receiver
					// that reads AccountInfo sees the updated value.
					AccountInfo.setNeedPush(context, pushNotify.isChecked());
					allNotify(PUSH_NOTIFY_ACTION);
				}
			});
		}

		voiceNotify.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Voice and vibrate changes are only saved; unlike push, they send no broadcast.
				AccountInfo.setVoiceNeedPush(context,
						voiceNotify.isChecked());
			}
		});

		// 设置震动推送
		vibrateNotify.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AccountInfo.setVibrateNeedPush(context,
						vibrateNotify.isChecked());
			}
		});
	}

	private void assignViews() {
		topName = (TextView) findViewById(R.id.top_name);
		topName.setText("系统设置");
		topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		llFeed = (LinearLayout) findViewById(R.id.ll_feed);
		btnLoginout = (Button) findViewById(R.id.btn_logout);
		llChangePwd = (LinearLayout) findViewById(R.id.ll_change_pwd);
		llAboutUs = (LinearLayout) findViewById(R.id.contact_us);
		
		llAboutBuBu=(LinearLayout)findViewById(R.id.about_bubu);
		pushNotify = (CheckBox) findViewById(R.id.receive_push);
		voiceNotify = (CheckBox) findViewById(R.id.is_voice);
		vibrateNotify = (CheckBox) findViewById(R.id.is_vibrate);
		// setChecked does not fire the OnClickListeners added later in registerOnClick, so
		// restoring the stored states writes nothing back.
		pushNotify.setChecked(AccountInfo.getNeedPush(this));
		voiceNotify.setChecked(AccountInfo.getVoiceNeedPush(this));
		vibrateNotify.setChecked(AccountInfo.getVibrateNeedPush(this));
		// The about-us request starts here, before loginModel exists; OnMessageResponse stores its
		// reply into us.
		usModel = new ProblemModel(this);
		usModel.addResponseListener(this);
		usModel.getAboutUs();
	}

	/**
	 * 发送推送开关广播
	 */
	private void allNotify(String action) {
		// LocalBroadcastManager delivers only to receivers registered inside this app for the
		// "BroadcastPushStyle" action; the chosen action travels in the "action" extra.
		Intent intent = new Intent("BroadcastPushStyle");
		intent.putExtra("action", action);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.ll_change_pwd:
			Intent intent = new Intent(SettingActivity.this,
					ResetPwdActivity.class);
			intent.putExtra("changePwd", 1);
			startActivity(intent);
			break;
		case R.id.contact_us: 
			startActivity(new Intent(SettingActivity.this,ContactActivity.class));
			break;
		case R.id.ll_feed:
			startActivity(new Intent(SettingActivity.this, FeedBackActivity.class).putExtra("feed", ""));
			break;
		case R.id.about_bubu:
			Intent it = new Intent(this,
					AboutBuBuActivity.class);
			if (us != null) {
				it.putExtra("aboutUs", us.aboutUs);
			}
			startActivity(it);
			break;
		case R.id.btn_logout:
			// An empty string is sent when no cookie has been stored.
			String cookie = shared.getString("cookie", "");
			loginModel.logout(cookie);
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Reaching this branch counts as a completed logout: jo and status are not read, and the
		// handler shows the success toast, opens the login page and finishes this activity.
		if (url.endsWith(ServerConfig.LOG_OUT)) {
			Toast.makeText(SettingActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
			
			startActivity(new Intent(SettingActivity.this,
					LoginActivity.class));
			finish();
		} else if (url.endsWith(ServerConfig.GET_ABOUT_US)) {
			// us is handed to the about page when it opens.
			us = usModel.us;

		}
	}
}
