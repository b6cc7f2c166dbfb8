/*
 * Lets the user pick courier or merchant certification and opens the matching application screen
 * for a result. Both screens are started with request code 111. When one returns result 111, this
 * screen reports 222 to its own caller and closes, so a finished application also leaves this
 * chooser.
 */
package com.talralio.bubudao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.talralio.bubudao.R;

/**
 * 申请认证
 */
public class ApplyActivity extends BaseActivity implements View.OnClickListener{
	private ImageView ivExpress, ivBusiness, topBack;
	private TextView topName;
	
	private void assignViews() {
		ivExpress = (ImageView)findViewById(R.id.iv_express);
		ivBusiness = (ImageView)findViewById(R.id.iv_business);
		topBack = (ImageView)findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		topName = (TextView)findViewById(R.id.top_name);
		topName.setText("申请认证");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply);
		assignViews();
		registerOnClick();
	}

	private void registerOnClick() {
		ivExpress.setOnClickListener(this);
		ivBusiness.setOnClickListener(this);
		topBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_express:
			// The same request code serves both screens, since onActivityResult treats their
			// results alike.
			startActivityForResult(new Intent(ApplyActivity.this,ExpressApplyActivity.class),111);
			break;
		case R.id.iv_business:
			startActivityForResult(new Intent(ApplyActivity.this,BusinessApplyActivity.class),111);
			break;
		case R.id.top_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request or result code, such as a cancelled application, keeps this chooser
		// open.
		if(requestCode == 111 && resultCode == 111){
			setResult(222);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
