/*
 * Shows an address and phone number that arrive asynchronously. onCreate asks ProblemModel for the
 * about-us data, and OnMessageResponse fills both text views and the phone field once the model
 * has parsed it. Tapping the call row starts a tel: intent for that number.
 */
package com.talralio.bubudao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.Global;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.model.ProblemModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系我们: the address and phone from GET_ABOUT_US; the phone row calls that number.
 */
public class ContactActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	private TextView tvAddress, tvPhone;
	private ProblemModel problemModel;
	/**
	 * Starts empty, which the call row reads as "no number yet"; it is replaced only when a reply
	 * carries data.
	 */
	private String phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		((TextView) findViewById(R.id.top_name)).setText("联系我们");
		ImageView topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		topBack.setOnClickListener(this);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		findViewById(R.id.ll_call).setOnClickListener(this);

		problemModel = new ProblemModel(this);
		// Registered before getAboutUs, so the reply is delivered to OnMessageResponse.
		problemModel.addResponseListener(this);
		problemModel.getAboutUs();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.ll_call:
			// Nothing to call until the number has arrived.
			if (!phone.isEmpty()) {
				startActivity(new Intent(Global.callAction(this), Uri.parse("tel:" + phone)));
			}
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The model may report other URLs. Only the about-us reply with a parsed us object updates
		// the screen; otherwise the old text and the empty phone stay.
		if (url.endsWith(ServerConfig.GET_ABOUT_US) && problemModel.us != null) {
			phone = problemModel.us.phone;
			tvAddress.setText(problemModel.us.address);
			tvPhone.setText(phone);
		}
	}
}
