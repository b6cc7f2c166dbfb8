/*
 * Lets the user rate a courier for an order with stars and an optional comment sent through
 * GoodsModel.evaluateUser. The isEvaluate extra marks an order already rated. In that case the
 * button reads "已评价" and a press only shows a "no repeat" toast. When the EVALUATE_USER reply
 * arrives, a success toast shows, result code 222 is set and the screen closes.
 */
package com.talralio.bubudao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.RoundedWebImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.model.GoodsModel;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateCourierActivity extends BaseActivity implements
		BusinessResponse {

	private RoundedWebImageView ivCourier;
	private TextView tvCourier, topName;
	private EditText etCourier;
	private RatingBar rbCourier;
	private Button btnCommit;
	private ImageView topBack;

	private String courierName, courierPic,orderId;
	private GoodsModel goodsModel;
	/**
	 * A value of 1 means already evaluated. When the extra is absent it defaults to 3, which
	 * allows submitting.
	 */
	private int isEvaluate;

	private void assignViews() {
		btnCommit = (Button) findViewById(R.id.btn_commit);
		ivCourier = (RoundedWebImageView) findViewById(R.id.iv_courier);
		tvCourier = (TextView) findViewById(R.id.tv_courier);
		rbCourier = (RatingBar) findViewById(R.id.rb_sender);
		etCourier = (EditText) findViewById(R.id.et_courier);
		topName = (TextView) findViewById(R.id.top_name);
		topName.setText("评价");
		topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_evaluate_courier);
		assignViews();

		orderId = getIntent().getStringExtra("orderId");
		courierName = getIntent().getStringExtra("courierName");
		courierPic = getIntent().getStringExtra("courierPic");
		isEvaluate = getIntent().getIntExtra("isEvaluate", 3);
		if (isEvaluate==1) {
			btnCommit.setText("已评价");
		}
		tvCourier.setText(courierName);
		ivCourier.setImageWithURL(this, courierPic);
		
		goodsModel = new GoodsModel(this);
		goodsModel.addResponseListener(this);

		topBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isEvaluate==1) {
					Toast.makeText(EvaluateCourierActivity.this, "不能重复评价", Toast.LENGTH_SHORT).show();
				}else {
					if (etCourier.getText().toString().isEmpty()) {
						// The star rating is cast to int, so 3.5 stars is sent as 3. A zero rating
						// is sent as it is, and an empty comment becomes "无".
						goodsModel.evaluateUser(orderId, (int) rbCourier.getRating(), "无");
					}else {
						goodsModel.evaluateUser(orderId, (int) rbCourier.getRating(), etCourier.getText().toString());
					}
				}
			}
		});
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(ServerConfig.EVALUATE_USER)) {
			Toast.makeText(this, "评价成功", Toast.LENGTH_SHORT).show();
			// Result code 222 tells the caller the courier rating was accepted.
			setResult(222);
			finish();
		}
	}
}
