/*
 * Lets the user rate both the sender and the receiver of an order with stars and an optional text.
 * The order and the two people's names and pictures come from intent extras. Submitting sends
 * everything in one OrderModel.evaluateSender call. When the EVALUATE_SENDER reply arrives, a
 * thank-you toast shows, result code 111 is set and the screen closes.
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
import com.talralio.bubudao.model.OrderModel;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends BaseActivity implements BusinessResponse {
	
	private RoundedWebImageView ivSender,ivReceive;
	private TextView tvSender, tvReceive,topName;
	private EditText etSender, etReceive;
	private RatingBar rbSender, rbReceive;
	private Button btnCommit;
	private ImageView topBack;
	
	/**
	 * All of these are read once from intent extras in onCreate. Only the sender has an id passed
	 * on, while the receiver is identified by name.
	 */
	private String orderId,senderId,senderName,senderPic,receiverName,receiverPic;
	private OrderModel orderModel;

	private void assignViews() {
		ivSender = (RoundedWebImageView) findViewById(R.id.iv_sender);
		tvSender = (TextView) findViewById(R.id.tv_sender);
		rbSender = (RatingBar) findViewById(R.id.rb_sender);
		etSender = (EditText) findViewById(R.id.et_sender);
		ivReceive = (RoundedWebImageView) findViewById(R.id.iv_receive);
		tvReceive = (TextView) findViewById(R.id.tv_receive);
		rbReceive = (RatingBar) findViewById(R.id.rb_receive);
		etReceive = (EditText) findViewById(R.id.et_receive);
		btnCommit = (Button) findViewById(R.id.btn_commit);
		topName = (TextView) findViewById(R.id.top_name);
		topName.setText("评价");
		topBack=(ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_evaluate);
		assignViews();
		senderId = getIntent().getStringExtra("senderId");
		orderId = getIntent().getStringExtra("orderId");
		senderName = getIntent().getStringExtra("senderName");
		senderPic = getIntent().getStringExtra("senderPic");
		receiverName = getIntent().getStringExtra("receiverName");
		receiverPic = getIntent().getStringExtra("receiverPic");
		receiverPic = getIntent().getStringExtra("receiverPic");
		ivSender.setImageWithURL(this, senderPic);
		tvSender.setText(senderName);
		ivReceive.setImageWithURL(this, receiverPic);
		tvReceive.setText(receiverName);

		orderModel = new OrderModel(this);
		orderModel.addResponseListener(this);
		
		btnCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sContent = etSender.getText().toString();
				String rContent = etReceive.getText().toString();
				// A RatingBar reads 0 until a star is chosen, so both people must be rated before
				// anything is sent. Otherwise a prompt toast shows.
				if (rbSender.getRating()!=0&&rbReceive.getRating()!=0) {
					// An empty comment is replaced with the placeholder "空", so an empty string is
					// never sent for either text.
					if (sContent.isEmpty()) {
						sContent="空";
					}
					if (rContent.isEmpty()) {
						rContent="空";
					}
					// Ratings are passed as the floats getRating returns, not rounded.
					orderModel.evaluateSender(orderId, senderId, senderName, rbSender.getRating(), sContent, receiverName, rbReceive.getRating(), rContent);
				}else {
					Toast.makeText(EvaluateActivity.this, "请给出评星", Toast.LENGTH_SHORT).show();
				}
			}
		});
		topBack.setOnClickListener(new View.OnClickListener() {  
			  
            @Override  
            public void onClick(View v) {  
            	finish();
            }  
        });
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(ServerConfig.EVALUATE_SENDER)) {
			Toast.makeText(this, "感谢您的评价", Toast.LENGTH_SHORT).show();
			// Result code 111 tells the caller the evaluation was accepted.
			setResult(111);
			finish();
		}
	}
}
