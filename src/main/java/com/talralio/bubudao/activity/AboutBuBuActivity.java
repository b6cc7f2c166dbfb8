/*
 * Shows a fixed title and the text passed in the "aboutUs" intent extra, with a back arrow that
 * closes the screen.
 */
package com.talralio.bubudao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.talralio.bubudao.R;

/**
 * 关于步步到
 */
public class AboutBuBuActivity extends BaseActivity{

	private TextView about,topName;
	private ImageView topBack;
	private String titile = "关于步步到";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_bubu);
		topName = (TextView)findViewById(R.id.top_name);
		topName.setText(titile);
		topBack = (ImageView)findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		topBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		about = (TextView)findViewById(R.id.about);
		// The body text comes only from the launching intent's "aboutUs" extra; nothing is loaded
		// from the server here.
		about.setText(getIntent().getStringExtra("aboutUs"));
	}

	
}
