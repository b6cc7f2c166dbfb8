/*
 * Shows a bill's cost breakdown from two intent extras, the freight and the sender fee, and their
 * sum.
 */
package com.talralio.bubudao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.talralio.bubudao.R;

/**
 * 查看明细
 */
public class BillDetails extends BaseActivity{

	private TextView tvTotal, tvBasic, tvTip, tvReward, topName;
	private ImageView topBack;
	private String freight;
	private String paySenderFee;
	
	private void assignViews() {
		tvTotal = (TextView)findViewById(R.id.tv_total);
		tvBasic = (TextView)findViewById(R.id.tv_basic);
		tvTip = (TextView)findViewById(R.id.tv_tip);
		tvReward = (TextView)findViewById(R.id.tv_reward);
		topName = (TextView)findViewById(R.id.top_name);
		topName.setText("查看明细");
		topBack = (ImageView)findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_detail);
		assignViews();
		freight = getIntent().getStringExtra("freight");
		paySenderFee = getIntent().getStringExtra("paySenderFee");
		// Both extras are parsed as doubles and added before the "元" suffix is appended, e.g. "5"
		// and "2" give "7.0元"; a missing or non-numeric extra makes Double.valueOf throw.
		tvTotal.setText(Double.valueOf(freight) + Double.valueOf(paySenderFee) + "元");
		// The parts are shown as the strings passed in, so they keep their own formatting, unlike
		// the sum.
		tvBasic.setText(freight + "元");
		tvTip.setText(paySenderFee + "元");
		topBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BillDetails.this.finish();
			}
		});
	}
	
}
