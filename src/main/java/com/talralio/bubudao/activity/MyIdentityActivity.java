/*
 * Shows a description of one of three account identities, choosing the label, picture and
 * explanatory text from the "type" string extra.
 */
package com.talralio.bubudao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.talralio.bubudao.R;

/**
 * 身份界面
 *
 */
public class MyIdentityActivity extends BaseActivity {
	private TextView topName;
	private ImageView topBack;
	private String type;//从我的界面传过来的三种身份

	private TextView tvShenfen;
	private TextView tvCode;
	private ImageView ivShefen;
	private TextView tvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_identity);

		assignViews();
		type = getIntent().getStringExtra("type");

		// The "type" extra must be present because equals is called on it; a value matching none
		// of the three leaves the views as the layout defines them.
		if (type.equals("商家")){
			tvShenfen.setText("商家");
			ivShefen.setImageResource(R.mipmap.rzsj_pic);
			tvContent.setText("商家，是指在平台注册并经过商家资料认证合格后的人员。利用步步到平台发布配送需求订单，利用步步到平台注册配送员进行完成配送，并向配送员支付相应费用。");
		}else if (type.equals("配送员")){
			tvShenfen.setText("配送员");
			ivShefen.setImageResource(R.mipmap.rzkdy_pic);
			tvContent.setText("配送员，是指在平台注册并经过配送员资料认证、测试合格后的人员。利用闲暇时间在步步到平台上接收发货人发出的订单，采用直接取货，直接配送，中途不转手，并完成配送任务，获得发货人给予的报酬。");
		}else if (type.equals("普通用户")){
			tvShenfen.setText("普通用户");
			ivShefen.setImageResource(R.mipmap.ptyh_pic);
			tvContent.setText("普通用户，是指在平台注册后未进行配送员认证及商家认证的人员。普通注册用户可以认证成为配送员，利用平台提供配送服务；也可以认证成为商家，利用平台发布配送需求。");
		}

		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only closes this screen; nothing is returned to the caller.
				finish();
			}
		});
	}

	private void assignViews(){
		topName = (TextView) findViewById(R.id.top_name);
		topName.setText("我的身份");
		topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);

		ivShefen = (ImageView) findViewById(R.id.iv_shefen);
		tvShenfen = (TextView) findViewById(R.id.tv_shenfen);
		tvCode = (TextView) findViewById(R.id.tv_code);
		tvContent = (TextView) findViewById(R.id.tv_content);
	}
}
