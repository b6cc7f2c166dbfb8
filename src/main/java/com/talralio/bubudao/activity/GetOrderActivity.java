/*
 * Confirms a grabbed order by showing the sender's phone from the launching Intent and letting the
 * user dial it. The number is read once in onCreate and reused by the call button.
 */
package com.talralio.bubudao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.Global;

/**
 * Shown after an order is grabbed: the sender's phone (extra "senderPhone") and a button to call it.
 */
public class GetOrderActivity extends BaseActivity implements View.OnClickListener {
	private String senderPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_order);
		// Read once; both the label and the call button use this value.
		senderPhone = getIntent().getStringExtra("senderPhone");
		((TextView) findViewById(R.id.top_name)).setText("抢单成功");
		ImageView topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		topBack.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_sender_phone)).setText(senderPhone);
		findViewById(R.id.btn_call).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.btn_call:
			// The intent action comes from Global.callAction, the same helper ContactActivity uses
			// for its call row.
			startActivity(new Intent(Global.callAction(this), Uri.parse("tel:" + senderPhone)));
			break;
		}
	}
}
