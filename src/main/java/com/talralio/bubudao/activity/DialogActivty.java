/*
 * Shows an order offer in a dialog-sized window, filled from the CASEDETAIL parcelable passed as
 * "content". The submit button claims the order through OrderModel.courierGetOrder. When the
 * COURIER_GET_ORDER reply arrives, GetOrderActivity is opened with the sender's phone.
 * OrderTimeCountUtil is given the submit button with a 5000 ms span and 1000 ms step. Every way
 * out, whether cancel, back or submit, sets AccountInfo's need-pop flag before finishing.
 */
package com.talralio.bubudao.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.AccountInfo;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.entity.CASEDETAIL;
import com.talralio.bubudao.model.OrderModel;
import com.talralio.bubudao.model.UserInfoModel;
import com.talralio.bubudao.utils.OrderTimeCountUtil;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogActivty extends BaseActivity implements View.OnClickListener,BusinessResponse{
	
	private View dialogView; 
	private LayoutInflater layoutInflater; 
	private TextView price,name,weight,distance,money,sender,receive,longDistance,tvRemark;
	private ImageButton cancel; 
	private Button submit; 
	private UserInfoModel userInfoModel;
	private OrderModel orderModel;
	/**
	 * orderId and senderPhone come from the intent's CASEDETAIL. phone comes from the cached user
	 * info.
	 */
	private String orderId,senderPhone,phone; 
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		layoutInflater = LayoutInflater.from(this); 
		Rect frame = new Rect(); 
		Window window =getWindow(); 
		userInfoModel = new UserInfoModel(DialogActivty.this);
		userInfoModel.readHomeDataCache();
		phone = userInfoModel.user.phone;
		// The width comes from the window's visible display frame. For example, a frame 1080 px
		// wide gives a minimum dialog width of 972.
		window.getDecorView().getWindowVisibleDisplayFrame(frame);
		dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_get_case, null); 
		//设置显示dialog宽度 为屏幕宽度的90%
		dialogView.setMinimumWidth((int) (frame.width()*0.9f)); 
		//dialog的高度由内容决定
		dialogView.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT); 
		setContentView(dialogView); 
		// initView must run before the countdown is built, because it assigns the submit button
		// the countdown receives.
		initView(); 
		OrderTimeCountUtil timeCountUtil = new OrderTimeCountUtil(this,5000L, 1000L,submit);
		timeCountUtil.start();
		orderModel = new OrderModel(this);
		orderModel.addResponseListener(this);
		// If the "content" extra is missing, caseDetail is null and the next line throws.
		CASEDETAIL caseDetail = (CASEDETAIL) getIntent().getParcelableExtra("content");
		orderId = caseDetail.orderId;
		senderPhone = caseDetail.senderPhone;
		// The displayed price is freight plus paySenderFee as doubles, with one or two decimals,
		// for example "12" and "3.5" give "15.5". Double.valueOf throws if either value is null or
		// not numeric.
		setInfo(new DecimalFormat("0.0#").format(Double.valueOf(caseDetail.freight)+Double.valueOf(caseDetail.paySenderFee)),
				caseDetail.goodsCategory, caseDetail.goodsWeight,
				caseDetail.distanceMINE, 
				caseDetail.dianziMoney, 
				caseDetail.senderLocationDetail,
				caseDetail.receiverLocationDetail,
				caseDetail.distance,
				caseDetail.remark);
		}
	private void initView(){ 
		price = (TextView) findViewById(R.id.dialog_price); 
		name = (TextView) findViewById(R.id.dialog_name); 
		weight = (TextView) findViewById(R.id.dialog_weight); 
		distance = (TextView) findViewById(R.id.dialog_distance); 
		money = (TextView) findViewById(R.id.dialog_money); 
		sender = (TextView) findViewById(R.id.dialog_sender); 
		receive = (TextView) findViewById(R.id.dialog_receive); 
		longDistance = (TextView) findViewById(R.id.dialog_long_dis); 
		cancel = (ImageButton)findViewById(R.id.dilog_cancel); 
		submit = (Button) findViewById(R.id.dialog_sumbit);
		tvRemark = (TextView) findViewById(R.id.tv_remark);
		cancel.setOnClickListener(this); 
		submit.setOnClickListener(this); 
		
		} 
	
	public void setInfo(String _price,String _name,String _weight, 
	String _dis,String _money,String _sender,String _receive,String _long_dis
	,String _remark) { 
		price.setText(_price+"元"); 
		name.setText(_name); 
		weight.setText(_weight+"公斤"); 
		// Distances longer than four characters are cut, not rounded, to their first four
		// characters. For example, "3.14159" shows as "3.14" and "12.345" as "12.3".
		if (_dis.length()>4) {
			distance.setText("距您"+_dis.substring(0, 4)+"公里"); 
		}else {
			distance.setText("距您"+_dis+"公里"); 	
		}
		money.setText("垫资"+_money+"元"); 
		 sender.setText(_sender); 
		 receive.setText(_receive);
		 // The trip distance is cut to four characters the same way as the distance above.
		 if (_long_dis.length()>4) {
			 longDistance.setText(_long_dis.substring(0, 4)+"公里");
		}else {
			longDistance.setText(_long_dis+"公里"); 
		} 
		 tvRemark.setText(_remark);
		 } 
	
	@Override
	protected void onResume() { 
		super.onResume(); 
		} 
	
	@Override 
	public void onClick(View v) { 
		switch (v.getId()) { 
		case R.id.dilog_cancel: 
			// Cancel, the back key and a claim (whatever its answer) all set the need-pop flag.
			AccountInfo.setNeedPop(true);
			finish(); 
			break;
		 case R.id.dialog_sumbit:
			AccountInfo.setNeedPop(true);
			// The claim request is sent and the activity finishes straight away. Its reply is
			// still handled in OnMessageResponse, which starts GetOrderActivity from this context.
			orderModel.courierGetOrder(orderId);
			
			this.finish(); 
			break;
		default: 
			break;
			} 
		} 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets the flag and calls finish, then the event still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AccountInfo.setNeedPop(true);
			finish(); 
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public void OnMessageResponse(String url, JSONObject jo,
			AjaxStatus status) throws JSONException {
		// Any reply for the claim endpoint opens GetOrderActivity. The contents of jo are not
		// examined here.
		if (url.endsWith(ServerConfig.COURIER_GET_ORDER)) {
			AccountInfo.setNeedPop(true);
			Intent intent = new Intent(this,GetOrderActivity.class);
			intent.putExtra("senderPhone", senderPhone);
			startActivity(intent);
		}
	}
}
