/*
 * Shows a booking confirmation built from intent extras: the reservation code, network name,
 * device position and expiry time, with a back arrow that closes the screen.
 */
package com.talralio.bubudao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.talralio.bubudao.R;

/**
 * 预约成功
 */
public class AppointSuccessActivity extends BaseActivity {
	private TextView topName, tvContent, goodSave, tvResvCode, goodWait, tvNetName, goodLoc, tvDevPos;
	private ImageView topBack;
	private String expirationTime;
	private void assignViews() {
		tvContent = (TextView)findViewById(R.id.tv_content);
		goodSave = (TextView)findViewById(R.id.good_save);
		tvResvCode = (TextView)findViewById(R.id.tv_resv_code);
		goodWait = (TextView)findViewById(R.id.good_wait);
		tvNetName = (TextView)findViewById(R.id.tv_net_name);
		goodLoc = (TextView)findViewById(R.id.good_loc);
		tvDevPos = (TextView)findViewById(R.id.tv_dev_pos);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_success);
		// assignViews binds only the content views; the title bar views are looked up below.
		assignViews();
		topName = (TextView)findViewById(R.id.top_name);
		topName.setText("预约成功");
		topBack = (ImageView)findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		topBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppointSuccessActivity.this.finish();
			}
		});
		tvResvCode.setText(getIntent().getStringExtra("resvCode"));
		tvNetName.setText(getIntent().getStringExtra("netName"));
		tvDevPos.setText(getIntent().getStringExtra("devPos"));
		expirationTime = getIntent().getStringExtra("expirationTime");
		// The expiry string is inserted as given, e.g. "18:00" gives "请于18:00前，…"; if the extra is
		// missing, Java string concatenation writes "null" into the sentence.
		tvContent.setText("请于" + expirationTime + "前，使用存件预约码前往速递易存件");
	}
	
}
