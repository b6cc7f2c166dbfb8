/*
 * Shows the precautions screen, whose title bar and text views are bound once the layout is
 * inflated in onCreate.
 */
package com.talralio.bubudao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.talralio.bubudao.R;

/**
 * 注意事项
 */
public class AttentionActivity extends BaseActivity {
	private TextView topName;
	private ImageView topBack;
	private TextView tvSysinfoKeyOne, tvContentOne, tvSysinfoKeyTwo, tvContentTwo, tvSysinfoKeyThree, tvContentThree;
	/**
	 * Binds three key and content text view pairs plus the title bar, and makes the back arrow
	 * finish the activity. It must run after setContentView, since findViewById searches the
	 * inflated layout.
	 */
	private void assignViews() {
		tvSysinfoKeyOne = (TextView)findViewById(R.id.tv_sysinfoKey_one);
		tvContentOne = (TextView)findViewById(R.id.tv_content_one);
		tvSysinfoKeyTwo = (TextView)findViewById(R.id.tv_sysinfoKey_two);
		tvContentTwo = (TextView)findViewById(R.id.tv_content_two);
		tvSysinfoKeyThree = (TextView)findViewById(R.id.tv_sysinfoKey_three);
		tvContentThree = (TextView)findViewById(R.id.tv_content_three);
		topBack = (ImageView)findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		topName = (TextView)findViewById(R.id.top_name);
		topName.setText("注意事项");
		topBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		assignViews();
	}
	
}
