/*
 * Shows one order, fetched by its id, and offers actions that depend on the list the user came
 * from. onCreate reads the extras orderId, id (1 to 6) and orderStatus, sets which buttons are
 * visible, and requests the detail from OrderModel. OnMessageResponse fills the views from
 * orderModel.orderdetail and saves the phone numbers, evaluation state, booking state and pictures
 * in fields that onClick reads later. Delete and cancel go through a PromptDialog and
 * GoodsModel.deleteOrder, whose reply opens MyCaseActivity. onActivityResult tracks the return
 * from the call made while cancelling (888) and from evaluation (111 with result 222).
 */
package com.talralio.bubudao.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.adapter.PicAdapter;
import com.talralio.bubudao.config.Global;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.dialog.MyGridView;
import com.talralio.bubudao.dialog.PromptDialog;
import com.talralio.bubudao.model.GoodsModel;
import com.talralio.bubudao.model.OrderModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, BusinessResponse{
	
	private OrderModel orderModel;
	private GoodsModel goodsModel;
	private Button btnCancle,btnCall,btnRepublic,btnRelease,btnEvaluate;
	private TextView tvOrdersn,tvTime,tvTotalPrice,tvFreight,tvGratuity,tvSubsidy,
			tvSendName,tvSendLocation,tvReceiver,tvReceiverLocation,
					tvGoodsWeight,tvPrice,tvDistance,tvVehicy,tvOrderRemark;
	private TextView tvGoodsCategory,tvGoodsName;
	private MyGridView gvPic;
	private LinearLayout llRoute,llCallSender,llCallReciver,llAppointMent;
	private String title = "详情";
	private ImageView topBack;
	private TextView topName,tvDianziMoney,tvSdyStatus,setting,tvContent,goodSave,tvResvCode,tvNetName,goodWait,goodLoc,tvDevPos;
	/**
	 * Replaced by the detail's picture list when the detail loads; the grid is made visible only
	 * when that list has entries.
	 */
	public List<String> goodsPicList = new ArrayList<String>();
	private PicAdapter picAdapter;
	/**
	 * This field and senderPhone and receiverPhone stay null until the detail reply arrives,
	 * because only OnMessageResponse assigns them.
	 */
	private String courierPhone;
	private String senderPhone,receiverPhone;
	//用户查看订单详情跳转过来的
	private TextView btnSdy;
	private String orderId;
	/**
	 * Becomes true once the call launched from the cancel dialog returns with request 888. With id
	 * 2 it decides whether the next confirm deletes the order.
	 */
	private boolean isCall = false;
	/**
	 * Copied from the detail. With value 1 and id 1 the locker booking button shows. With value 2
	 * the appointment details show, unless id is 3 or 4.
	 */
	private int sdyStatus = 0;
	
	//id是为了区分点击的按钮
	private int id,isEvaluate;
	private String orderStatus;
	private TextView btnDeleteOrder,btnCase;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initView();
		registerListener();
		orderId = getIntent().getStringExtra("orderId");
		id = getIntent().getIntExtra("id", 0);
		// Each id makes its own buttons visible: 1 shows delete and case, 2 shows cancel and call,
		// 3 shows call, 4 shows evaluate and the complaint label, and 6 shows cancel. 5 and any
		// other value make none visible here.
		if (id == 1) {
			btnDeleteOrder.setVisibility(View.VISIBLE);
			btnCase.setVisibility(View.VISIBLE);
		}else if (id == 2) {
			btnCancle.setVisibility(View.VISIBLE);
			btnCall.setVisibility(View.VISIBLE);
		}else if (id == 3) {
			btnCall.setVisibility(View.VISIBLE);
		}else if (id == 4) {
			// The label set just below is compared in onClick to choose feedback over exception
			// reporting.
			btnEvaluate.setVisibility(View.VISIBLE);
			//投诉客服
			setting.setText("投诉");
		}else if (id == 5) {
		}else if (id == 6) {
			btnCancle.setVisibility(View.VISIBLE);
		}
		orderStatus = getIntent().getStringExtra("orderStatus");//用户异常处理用到
		orderModel = new OrderModel(this);
		orderModel.addResponseListener(this);
		// The detail is requested asynchronously. Views and phone fields are filled only when
		// OnMessageResponse sees GET_ORDER_DETAIL, so taps before then read unset fields.
		orderModel.getOrderDetail(orderId);
		// goodsModel is used only from the PromptDialog callbacks, so it only needs to exist
		// before a dialog is confirmed.
		goodsModel = new GoodsModel(this);
		goodsModel.addResponseListener(this);
	}

	public void initView() {
		topName = (TextView) findViewById(R.id.top_name);
		topName.setText(title);
		topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		setting = (TextView) findViewById(R.id.tv_setting);
		setting.setVisibility(View.VISIBLE);
		// With this default label a tap opens ExceptionActivity. onCreate replaces it only for id
		// 4.
		setting.setText(getResources().getText(R.string.exception));
		tvOrdersn = (TextView) findViewById(R.id.tv_ordersn);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
		tvFreight = (TextView) findViewById(R.id.tv_freight);
		tvGratuity = (TextView) findViewById(R.id.tv_gratuity);
		tvSubsidy = (TextView) findViewById(R.id.tv_subsidy);
		tvSendName = (TextView) findViewById(R.id.tv_send_name);
		tvSendLocation = (TextView) findViewById(R.id.tv_send_location);
		tvDistance = (TextView) findViewById(R.id.tv_distance);
		tvReceiver = (TextView) findViewById(R.id.tv_receiver);
		tvReceiverLocation = (TextView) findViewById(R.id.tv_receiver_location);
		llRoute = (LinearLayout) findViewById(R.id.ll_route);
		gvPic = (MyGridView) findViewById(R.id.gv_pic);
		tvGoodsCategory = (TextView) findViewById(R.id.tv_goodsCategory);
		tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
		tvGoodsWeight = (TextView) findViewById(R.id.tv_goods_weight);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvVehicy = (TextView) findViewById(R.id.tv_vehicy);
		tvOrderRemark = (TextView) findViewById(R.id.tv_remark);
		btnDeleteOrder = (TextView) findViewById(R.id.btn_delete_order);
		btnCase = (TextView) findViewById(R.id.btn_case);
		btnSdy = (TextView) findViewById(R.id.btn_sdy);
		btnCancle = (Button) findViewById(R.id.btn_cancle);
		btnCall = (Button) findViewById(R.id.btn_call);
		btnRepublic = (Button) findViewById(R.id.btn_republic);
		btnEvaluate = (Button) findViewById(R.id.btn_evaluate);
		btnRelease = (Button) findViewById(R.id.btn_release);
		tvDianziMoney = (TextView) findViewById(R.id.tv_dianzi_money);//选中电子返现后显示在界面
		llCallSender = (LinearLayout) findViewById(R.id.ll_call_sender);//拨打寄件人电话
		llCallReciver = (LinearLayout) findViewById(R.id.ll_call_reciver);//拨打收件人电话
		
		//速递易存件相关信息
		tvContent = (TextView) findViewById(R.id.tv_content);
		goodSave = (TextView) findViewById(R.id.good_save);
		tvResvCode = (TextView) findViewById(R.id.tv_resv_code);
		goodWait = (TextView) findViewById(R.id.good_wait);
		tvNetName = (TextView) findViewById(R.id.tv_net_name);
		goodLoc = (TextView) findViewById(R.id.good_loc);
		tvDevPos = (TextView) findViewById(R.id.tv_dev_pos);
		llAppointMent = (LinearLayout) findViewById(R.id.ll_appoint);
		// Stays hidden until a detail reply reports a successful locker booking.
		llAppointMent.setVisibility(View.GONE);
		tvSdyStatus = (TextView) findViewById(R.id.tv_sdy_status);
	}

	private void registerListener() {
		topBack.setOnClickListener(this);
		setting.setOnClickListener(this);
		btnDeleteOrder.setOnClickListener(this);
		btnCase.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		btnCall.setOnClickListener(this);
		btnRepublic.setOnClickListener(this);
		btnEvaluate.setOnClickListener(this);
		btnRelease.setOnClickListener(this);
		llCallReciver.setOnClickListener(this);
		llCallSender.setOnClickListener(this);
		llRoute.setOnClickListener(this);
		btnSdy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_call_sender://拨打寄件人
			intent = new Intent();
			// The action comes from Global.callAction. The number is the sender phone saved from
			// the last detail reply.
			intent.setAction(Global.callAction(this));
			intent.setData(Uri.parse("tel:"+senderPhone));//拨打电话
			startActivity(intent);
			break;
		case R.id.ll_call_reciver://拨打收件人
			intent = new Intent();
			intent.setAction(Global.callAction(this));
			intent.setData(Uri.parse("tel:"+receiverPhone));//拨打电话
			startActivity(intent);
			break;
		case R.id.ll_route://规划路线
			intent = new Intent(this,RouteActivity.class);
			// The four coordinates are read from orderdetail, so this entry needs the detail to
			// have loaded.
			Bundle bundle = new Bundle();
//			速递员(1) 还是 寄件人 和 收件人(0)视角
			bundle.putInt("type", 1);
			bundle.putDouble("senderLat", orderModel.orderdetail.senderLat);
			bundle.putDouble("senderLng", orderModel.orderdetail.senderLng);
			bundle.putDouble("receiverLat", orderModel.orderdetail.receiverLat);
			bundle.putDouble("receiverLng", orderModel.orderdetail.receiverLng);
			intent.putExtra("data", bundle);
			startActivity(intent);
			break;
		case R.id.btn_evaluate://订单已经签收才可评价
			// This reads the field copied from the detail, so it is 0 before the reply arrives and
			// the evaluate screen opens. Request 111 is matched in onActivityResult, where result
			// 222 closes this screen.
			if (isEvaluate == 0) {
				intent = new Intent(this, EvaluateCourierActivity.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("courierName", orderModel.orderdetail.courierName);
				intent.putExtra("courierPic", orderModel.orderdetail.courierPic);
				intent.putExtra("isEvaluate", orderModel.orderdetail.isEvaluate);
				startActivityForResult(intent,111);
			}else {
				Toast.makeText(this, "只能评价一次", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.top_back:
			finish();
			break;
		case R.id.btn_call:
			//获取手机是否存在sim卡
			TelephonyManager mTelephonyManager = 
					(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);      
			// ACTION_DIAL only opens the dialer with the number filled in. The sender and receiver
			// entries use ACTION_CALL, which places the call directly, once CALL_PHONE is granted.
			int state = mTelephonyManager.getSimState();
			// Only an absent SIM blocks dialing. Every other SIM state opens the dialer with
			// courierPhone filled in.
			if (state==TelephonyManager.SIM_STATE_ABSENT) {
				Toast.makeText(OrderDetailActivity.this, "请插入SIM卡", Toast.LENGTH_SHORT).show();
			}else {
				Intent intentCourier = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+courierPhone));
				startActivity(intentCourier);//打电话
			}
			break;
		case R.id.tv_setting://异常问题
			// The choice rests on the label text. Only id 4 sets the complaint word, so the other
			// ids open ExceptionActivity with orderId and orderStatus.
			if (setting.getText().toString().equals("投诉")) {
				//投诉客服
				intent = new Intent(this,FeedBackActivity.class);
				intent.putExtra("feed", orderId);
				startActivity(intent);
			}else {
				intent = new Intent(this,ExceptionActivity.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("orderStatus", orderStatus);
				startActivity(intent);
			}
			break;
		case R.id.btn_case://计算
			Intent intentCase = new Intent(this, CaculateResultActivity.class);
			intentCase.putExtra("sendTime", tvTime.getText());
			// The total is the shown price text up to the first "元". For example, "14.25元" gives
			// "14.25". Before the detail loads, this is whatever text the view holds.
			intentCase.putExtra("totalMoney", tvTotalPrice.getText().toString().split("元")[0]);
			intentCase.putExtra("freight", orderModel.orderdetail.freight);
			intentCase.putExtra("subsidy", orderModel.orderdetail.subsidy);
			intentCase.putExtra("paySenderFee", orderModel.orderdetail.paySenderFee);
			intentCase.putExtra("senderLat", orderModel.orderdetail.senderLat);
			intentCase.putExtra("senderLng", orderModel.orderdetail.senderLng);
			intentCase.putExtra("receiverLat", orderModel.orderdetail.receiverLat);
			intentCase.putExtra("receiverLng", orderModel.orderdetail.receiverLng);
			intentCase.putExtra("senderName", orderModel.orderdetail.senderName);
			intentCase.putExtra("receiverName", orderModel.orderdetail.receiverName);
			intentCase.putExtra("senderLocationDetail", orderModel.orderdetail.senderLocationDetail);
			intentCase.putExtra("receiverLocationDetail", orderModel.orderdetail.receiverLocationDetail);
			intentCase.putExtra("orderSn", orderModel.orderdetail.orderSn);
			intentCase.putExtra("orderId", orderModel.orderdetail.orderId);
			startActivity(intentCase);
			break;
		case R.id.btn_sdy://点击预约速递易
			Intent intentBox = new Intent(this, BoxActivity.class);
			intentBox.putExtra("phone", orderModel.orderdetail.receiverPhone);
			intentBox.putExtra("orderNo", orderModel.orderdetail.orderSn);
			intentBox.putExtra("bookType", "2");
			startActivity(intentBox);
			break;
		case R.id.btn_delete_order://清除订单
			// PromptDialog receives id. Confirming deletes the order, and the reply is handled
			// under DELETE_ORDER.
			new PromptDialog(this, id, new PromptDialog.BtnOnClikListener()
			{
				
				@Override
				public void onCommitBtnClick(Button button) {
					goodsModel.deleteOrder(orderId);
				}
				
			}).show();
			
			break;
		case R.id.btn_cancle://取消按钮
			new PromptDialog(this, id, new PromptDialog.BtnOnClikListener()
			{
				
				@Override
				public void onCommitBtnClick(Button button) {
					// With id 2 the first confirm dials the courier with request 888 and relabels
					// the button. After the return, isCall is true and the next confirm deletes
					// the order. Every other id deletes at once.
					if (id == 2) {
						if (isCall) {
							goodsModel.deleteOrder(orderId);
						}else {
							Intent intentCancle = new Intent();
							intentCancle.setAction(Global.callAction(OrderDetailActivity.this));
							intentCancle.setData(Uri.parse("tel:"+courierPhone));//拨打电话
							startActivityForResult(intentCancle, 888);
							button.setText("取消订单");
						}
					}else {
						goodsModel.deleteOrder(orderId);
					}
				}
				
			}).show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(ServerConfig.GET_ORDER_DETAIL)) {
			// The status suffix follows id. Ids outside 1 to 6 leave tvOrdersn unchanged.
			if (id == 1) {
				tvOrdersn.setText("订单号:"+orderModel.orderdetail.orderSn+"(待支付)");
			}else if (id == 2) {
				tvOrdersn.setText("订单号:"+orderModel.orderdetail.orderSn+"(待收件)");
			}else if (id == 3) {
				tvOrdersn.setText("订单号:"+orderModel.orderdetail.orderSn+"(送货中)");
			}else if (id == 4) {
				tvOrdersn.setText("订单号:"+orderModel.orderdetail.orderSn+"(已完成)");
			}else if (id == 5) {
				tvOrdersn.setText("订单号:"+orderModel.orderdetail.orderSn+"(已取消)");
			}else if (id == 6) {
				tvOrdersn.setText("订单号:"+orderModel.orderdetail.orderSn+"(待抢单)");
			}
			
			tvFreight.setText(orderModel.orderdetail.freight+"元");
			tvGratuity.setText(orderModel.orderdetail.paySenderFee+"元");
			tvSubsidy.setText(orderModel.orderdetail.subsidy+"元");
			tvSendName.setText(orderModel.orderdetail.senderName);
			tvSendLocation.setText(orderModel.orderdetail.senderLocationDetail);
			tvReceiver.setText(orderModel.orderdetail.receiverName);
			tvReceiverLocation.setText(orderModel.orderdetail.receiverLocationDetail);
			
			// The pattern "#.##" keeps at most two decimals and drops trailing zeros. For example,
			// a distance of "3.456" shows 3.46 and "10.0" shows 10.
			DecimalFormat df = new DecimalFormat("#.##");  
			double distance = Double.valueOf(orderModel.orderdetail.distance);  
			tvDistance.setText(df.format(distance)+"公里");
			
			// The total is freight plus paySenderFee minus subsidy. For example, 12.5 + 3 - 1.25 =
			// 14.25, shown as "14.25元". Each of the three strings must parse as a number for this
			// line to complete.
			double total = Double.valueOf(orderModel.orderdetail.freight)+Double.valueOf(orderModel.orderdetail.paySenderFee)-Double.valueOf(orderModel.orderdetail.subsidy);
			tvTotalPrice.setText(df.format(total)+"元");
			
			//拨打速递员电话
			courierPhone = orderModel.orderdetail.courierPhone;
			tvGoodsCategory.setText(orderModel.orderdetail.goodsCategory);
			tvGoodsName.setText(orderModel.orderdetail.goodsName);
			tvGoodsWeight.setText(orderModel.orderdetail.goodsWeight+"公斤");
			tvPrice.setText(orderModel.orderdetail.goodsPrice+"元");
			tvVehicy.setText(orderModel.orderdetail.vehicy);
			
			tvOrderRemark.setText(orderModel.orderdetail.orderRemark);
			
			
			tvDianziMoney.setText(orderModel.orderdetail.dianziMoney);
			
			// The list replaces the field, so a later reply swaps in the new pictures.
			goodsPicList = orderModel.orderdetail.goodsPicList;//返回商品的图片
			isEvaluate = orderModel.orderdetail.isEvaluate;//1为已评价
			sdyStatus = orderModel.orderdetail.sdyStatus;//2 为预约成功
			// sdyStatus 1 shows the booking button only for id 1. Status 2 fills the locker code,
			// point, position and expiry, except for ids 3 and 4, where the block stays hidden.
			if (sdyStatus == 1 && id == 1) {//预约未成功  待支付
				btnSdy.setVisibility(View.VISIBLE);
			}else if (sdyStatus == 2) {
				if (id == 4 || id == 3) {
					llAppointMent.setVisibility(View.GONE);
				}else {
					llAppointMent.setVisibility(View.VISIBLE);
					tvContent.setText("请于"+orderModel.orderdetail.sdyorderlog.expirationTime+"前，使用存件预约码前往速递易存件");
					tvResvCode.setText(orderModel.orderdetail.sdyorderlog.resvCode);
					tvNetName.setText(orderModel.orderdetail.sdyorderlog.netName);
					tvDevPos.setText(orderModel.orderdetail.sdyorderlog.devPos);
					
					tvSdyStatus.setText("存件信息");
				}
				
			}
			// Only the label changes. A repeat rating is blocked in onClick through the same
			// isEvaluate field.
			if (isEvaluate == 1) {//已经评价了 就不会再弹出
				btnEvaluate.setText("已评价");
			}
			// A new adapter is built on each detail reply. An empty list leaves the grid as the
			// layout set it.
			if (goodsPicList.size()>0) {
				gvPic.setVisibility(View.VISIBLE);
				picAdapter = new PicAdapter(this,goodsPicList);
				gvPic.setAdapter(picAdapter);
			}
			
			// These two numbers feed the sender and receiver call entries in onClick.
			senderPhone = orderModel.orderdetail.senderPhone;
			receiverPhone = orderModel.orderdetail.receiverPhone;
		}else if (url.endsWith(ServerConfig.DELETE_ORDER)) {
			//删除订单
			Intent intent = new Intent(this,MyCaseActivity.class);
			intent.putExtra("noback", true);
			intent.putExtra("cancle", true);
			startActivity(intent);
		}else if (url.endsWith(ServerConfig.PAY_MONEY_SUCCESS)) {
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			//返回到上一页面
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any resultCode for request 888 sets isCall, so returning from the dialer by any route
		// enables deletion on the next cancel confirm.
		if (requestCode == 888) {
			isCall = true;
		}else if (requestCode == 111 && resultCode == 222) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
