/*
 * Shows one delivery order to a courier and drives the courier's next step on it. onCreate reads
 * the order id and a mode number from the launching intent, then asks OrderModel for the order
 * detail. It also sets button visibility by mode. The reply arrives later in OnMessageResponse,
 * which fills the labels and stores the phone numbers and storage status that the click handlers
 * read. Clicks either send further OrderModel requests, whose replies are routed by URL suffix in
 * OnMessageResponse, or open other screens. Results for request codes 888 and 999 come back
 * through onActivityResult.
 */
package com.talralio.bubudao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.adapter.PicAdapter;
import com.talralio.bubudao.config.Global;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.dialog.MyGridView;
import com.talralio.bubudao.dialog.PwdDialog;
import com.talralio.bubudao.event.OnUpdateDataEvent;
import com.talralio.bubudao.model.OrderModel;
import com.talralio.bubudao.model.UserInfoModel;
import com.talralio.bubudao.utils.TimeCountUtil;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveOrderDetailActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	private ImageView topBack;
	private TextView topName, setting;
	private Button btnArrive, btnArrived, btnBespoke, btnGetOrder; // btn_get_order
	// id 1: awaiting pickup, 2: delivering, 3: open for grabbing
	private String title = "详情";
	private OrderModel orderModel;
	private String orderId, orderStatus;

	/**
	 * Mode from the launching intent, 0 when the extra is absent. Mode 0 matches none of the
	 * branches in onCreate, so no action button is shown; onActivityResult can move it from 1 to
	 * 2.
	 */
	private int id;

	private TextView tvOrdersn, tvTime, tvTotalPrice, tvFreight, tvGratuity,
			tvSubsidy, tvSendName, tvSendLocation, tvDistance, tvReceiver,
			tvReceiverLocation, tvGoodsCategory, tvGoodsName, tvGoodsWeight,
			tvPrice, tvVehicy, tvOrderRemark, tvDianziMoney, tvPeisong,
			tvMyLocation, tvDiStanceOne, tvMyName, tvContent, tvResvCode,
			tvSdyStatus, tvNetName, tvDevPos;

	private LinearLayout llCallSender, llCallReciver,llMyDistance, llMyLocation,
			llRoute, llAppointMent, llbutie;

	private MyGridView gvPic;
	private PicAdapter picAdapter;

	/**
	 * Empty until the detail reply replaces it with the model's list.
	 */
	public List<String> goodsPicList = new ArrayList<String>();

	private SharedPreferences sharePreferences;
	private UserInfoModel userInfoModel;

	/**
	 * Filled only when the detail reply is handled. The call and password actions read them, so
	 * before that reply they hold null.
	 */
	private String senderPhone, receiverPhone, courierPhone;

	private String myDistance;

	/**
	 * Makes the first tap on the arrived button request the receiver password only once per screen
	 * instance. After that, new passwords are requested only through the dialog's resend button,
	 * which also starts a countdown.
	 */
	private boolean isCalled = false;

	private TextView goodSave, goodWait, goodLoc;

	/**
	 * Storage status copied from the order detail and 0 until that reply. The bespoke button
	 * treats 1 as opening the box screen and any other value as showing the existing appointment.
	 */
	private int sdyStatus = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_order);

		// initView must run before registerListener, because the listeners are attached to the
		// views it looks up.
		initView();
		registerListener();

		orderId = getIntent().getStringExtra("orderId");
		orderStatus = getIntent().getStringExtra("orderStatus");
		id = getIntent().getIntExtra("id", 0);
		sharePreferences = getSharedPreferences("userLocation",
				Context.MODE_PRIVATE);

		orderModel = new OrderModel(this);
		orderModel.addResponseListener(this);
		// Asynchronous: the labels are filled in OnMessageResponse when the GET_ORDER_DETAIL reply
		// comes back.
		orderModel.getOrderDetail(orderId);

		userInfoModel = new UserInfoModel(ReceiveOrderDetailActivity.this);
		// The nickname shown in mode 3 below is read from this cached data.
		userInfoModel.readHomeDataCache();

		if (id == 1) {
			btnArrive.setVisibility(View.VISIBLE);
		} else if (id == 2) {
			btnArrived.setVisibility(View.VISIBLE);
			btnBespoke.setVisibility(View.VISIBLE);
		} else if (id == 3) {
			tvPeisong.setText("取货时间");
			btnGetOrder.setVisibility(View.VISIBLE);
			llMyLocation.setVisibility(View.VISIBLE);
			llMyDistance.setVisibility(View.VISIBLE);
			tvMyName.setText(userInfoModel.user.nickName);
			myDistance = getIntent().getStringExtra("distance");
			tvDiStanceOne.setText(myDistance);
			// Falls back to the given default text when no address was saved in the userLocation
			// preferences.
			tvMyLocation.setText(sharePreferences.getString("address", "成都"));
		}

	}

	/**
	 * Looks up every view once. The subsidy row and the appointment panel start hidden, and the
	 * detail reply may show the appointment panel again.
	 */
	public void initView() {
		topName = (TextView) findViewById(R.id.top_name);
		topName.setText(title);
		topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		setting = (TextView) findViewById(R.id.tv_setting);
		setting.setVisibility(View.VISIBLE);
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
		tvDianziMoney = (TextView) findViewById(R.id.tv_dianzi_money);

		btnArrive = (Button) findViewById(R.id.btn_arrive);
		btnArrived = (Button) findViewById(R.id.btn_arrived);
		btnBespoke = (Button) findViewById(R.id.btn_bespoke);
		tvPeisong = (TextView) findViewById(R.id.tv_peisong);
		btnGetOrder = (Button) findViewById(R.id.btn_get_order);

		llCallSender = (LinearLayout) findViewById(R.id.ll_call_sender);
		llCallReciver = (LinearLayout) findViewById(R.id.ll_call_reciver);
		llbutie = (LinearLayout) findViewById(R.id.ll_butie);
		llbutie.setVisibility(View.GONE);
		llMyDistance = (LinearLayout) findViewById(R.id.ll_my_distance);
		llMyLocation = (LinearLayout) findViewById(R.id.ll_my_location);
		tvDiStanceOne = (TextView) findViewById(R.id.tv_distance_one);
		tvMyLocation = (TextView) findViewById(R.id.tv_my_location);
		tvMyName = (TextView) findViewById(R.id.tv_my_name);
		llAppointMent = (LinearLayout) findViewById(R.id.ll_appoint);
		llAppointMent.setVisibility(View.GONE);
		tvContent = (TextView) findViewById(R.id.tv_content);
		goodSave = (TextView) findViewById(R.id.good_save);
		tvResvCode = (TextView) findViewById(R.id.tv_resv_code);
		goodWait = (TextView) findViewById(R.id.good_wait);
		tvNetName = (TextView) findViewById(R.id.tv_net_name);
		goodLoc = (TextView) findViewById(R.id.good_loc);
		tvDevPos = (TextView) findViewById(R.id.tv_dev_pos);
		tvSdyStatus = (TextView) findViewById(R.id.tv_sdy_status);

	}

	private void registerListener() {
		topBack.setOnClickListener(this);
		setting.setOnClickListener(this);

		btnArrive.setOnClickListener(this);
		btnArrived.setOnClickListener(this);
		btnBespoke.setOnClickListener(this);
		btnGetOrder.setOnClickListener(this);

		llCallSender.setOnClickListener(this);
		llCallReciver.setOnClickListener(this);
		llRoute.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_call_sender:
			Intent intentCallSender = new Intent();
			// The action string comes from Global.callAction and the number from the last detail
			// reply.
			intentCallSender.setAction(Global.callAction(this));
			intentCallSender.setData(Uri.parse("tel:" + senderPhone));
			startActivity(intentCallSender);
			break;
		case R.id.ll_call_reciver:
			Intent intentCallReceiver = new Intent();
			intentCallReceiver.setAction(Global.callAction(this));
			intentCallReceiver.setData(Uri.parse("tel:" + receiverPhone));
			startActivity(intentCallReceiver);
			break;
		case R.id.ll_route:
			Intent intent = new Intent(ReceiveOrderDetailActivity.this,
					RouteActivity.class);
			Bundle bundle = new Bundle();
			// The route screen gets both endpoints' coordinates from the loaded detail, packed in
			// a bundle under the key data together with type 2.
			bundle.putInt("type", 2);
			bundle.putDouble("senderLat", orderModel.orderdetail.senderLat);
			bundle.putDouble("senderLng", orderModel.orderdetail.senderLng);
			bundle.putDouble("receiverLat", orderModel.orderdetail.receiverLat);
			bundle.putDouble("receiverLng", orderModel.orderdetail.receiverLng);
			intent.putExtra("data", bundle);
			startActivity(intent);
			break;
		case R.id.top_back:
			finish();
			break;
		case R.id.tv_setting:
			Intent setIntent = new Intent(ReceiveOrderDetailActivity.this,
					ExceptionActivity.class);
			setIntent.putExtra("orderId", orderId);
			setIntent.putExtra("orderStatus", orderStatus);
			startActivity(setIntent);
			break;
		case R.id.btn_arrive:// 快件到达
			Intent intentArrive = new Intent(ReceiveOrderDetailActivity.this,
					ImagePickerActivity.class);
			intentArrive.putExtra("orderId", orderId);
			intentArrive.putExtra("receiverPhone", receiverPhone);
			// Request code 999: a result code of 999 from the picker switches this screen into
			// delivering mode in onActivityResult.
			startActivityForResult(intentArrive, 999);
			break;
		case R.id.btn_arrived:
			if (!isCalled) {
				orderModel.receiverGetPassword(orderId);
				isCalled = true;
			}
			PwdDialog pwdDialog = new PwdDialog(this, receiverPhone,
					new PwdDialog.BtnOnClikListener() {

						@Override
						public void onCommitBtnClick(String pwd) {
							orderModel.courierArrive(orderId, pwd);
						}

						@Override
						public void onCancleBtnClick(Button btn) {
							// Resend path: counts down 60000 ms in 1000 ms ticks on the dialog's
							// button and requests a new password.
							TimeCountUtil timeCount = new TimeCountUtil(
									ReceiveOrderDetailActivity.this, 60000,
									1000, btn);
							timeCount.start();
							orderModel.receiverGetPassword(orderId);

						}
					});
			pwdDialog.show();
			break;
		case R.id.btn_bespoke:
			// Value 1 opens the locker booking screen with the receiver phone, order number and
			// book type 1. Any other value, including the initial 0, passes the saved appointment
			// data from sdyorderlog.
			if (sdyStatus == 1) {
				Intent intentBox = new Intent(ReceiveOrderDetailActivity.this,
						BoxActivity.class);
				intentBox.putExtra("phone", orderModel.orderdetail.receiverPhone);
				intentBox.putExtra("orderNo", orderModel.orderdetail.orderSn);
				intentBox.putExtra("bookType", "1");
				startActivity(intentBox);
			} else {
				Intent intentAppoint = new Intent(ReceiveOrderDetailActivity.this,
						AppointSuccessActivity.class);
				intentAppoint.putExtra("resvCode",
						orderModel.orderdetail.sdyorderlog.resvCode);
				intentAppoint.putExtra("netName",
						orderModel.orderdetail.sdyorderlog.netName);
				intentAppoint.putExtra("devPos",
						orderModel.orderdetail.sdyorderlog.devPos);
				intentAppoint.putExtra("expirationTime",
						orderModel.orderdetail.sdyorderlog.expirationTime);
				startActivity(intentAppoint);
			}
			break;
		case R.id.btn_get_order:
			// The reply is handled under COURIER_GET_ORDER in OnMessageResponse.
			orderModel.courierGetOrder(orderId);
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Replies are routed by URL suffix, so only requests whose URL ends with one of these
		// three ServerConfig constants have any effect here.
		if (url.endsWith(ServerConfig.GET_ORDER_DETAIL)) {
			// The order number gets a status suffix by mode; mode 0 leaves the label untouched.
			if (id == 1) {
				tvOrdersn.setText("订单号:" + orderModel.orderdetail.orderSn
						+ "(待取件)");
			} else if (id == 2) {
				tvOrdersn.setText("订单号:" + orderModel.orderdetail.orderSn
						+ "(送货中)");
			} else if (id == 3) {
				tvOrdersn.setText("订单号:" + orderModel.orderdetail.orderSn
						+ "(待抢单)");
			}
			tvFreight.setText(orderModel.orderdetail.freight + "元");
			tvGratuity.setText(orderModel.orderdetail.paySenderFee + "元");
			tvSubsidy.setText(orderModel.orderdetail.subsidy + "元");
			tvSendName.setText(orderModel.orderdetail.senderName);
			tvSendLocation.setText(orderModel.orderdetail.senderLocationDetail);
			tvReceiver.setText(orderModel.orderdetail.receiverName);
			tvReceiverLocation
					.setText(orderModel.orderdetail.receiverLocationDetail);
			// The pattern "#.##" keeps at most two decimals and drops trailing zeros: a distance
			// of 3.456 shows as 3.46 and 5.0 as 5.
			DecimalFormat df = new DecimalFormat("#.##");
			// Double.valueOf throws NumberFormatException on non-numeric text, which would stop
			// the rest of this handler.
			double distance = Double.valueOf(orderModel.orderdetail.distance);
			tvDistance.setText(df.format(distance) + "公里");
			// Total is freight plus the sender-paid fee, so freight 10 and fee 2.5 give 12.5; the
			// subsidy is not added.
			double total = Double.valueOf(orderModel.orderdetail.freight)
					+ Double.valueOf(orderModel.orderdetail.paySenderFee);
			tvTotalPrice.setText(df.format(total) + "元");

			courierPhone = orderModel.orderdetail.courierPhone;

			tvGoodsCategory.setText(orderModel.orderdetail.goodsCategory);
			tvGoodsName.setText(orderModel.orderdetail.goodsName);
			tvGoodsWeight.setText(orderModel.orderdetail.goodsWeight + "公斤");
			tvPrice.setText(orderModel.orderdetail.goodsPrice + "元");
			tvDianziMoney.setText(orderModel.orderdetail.dianziMoney + "元");
			tvVehicy.setText(orderModel.orderdetail.vehicy);
			tvOrderRemark.setText(orderModel.orderdetail.orderRemark);
			goodsPicList = orderModel.orderdetail.goodsPicList;

			// Kept in the field so the bespoke button can pick its target later.
			sdyStatus = orderModel.orderdetail.sdyStatus;
			// Status 2 relabels the bespoke button. In modes 1 and 2 it also fills the appointment
			// panel with the expiry time, reservation code, site name and position from
			// sdyorderlog.
			if (sdyStatus == 2) {
				btnBespoke.setText("已预约");
				if (id != 3) {
					llAppointMent.setVisibility(View.VISIBLE);
					if (id == 1) {
						tvSdyStatus.setText("待取件");
					} else if (id == 2) {
						tvSdyStatus.setText("待存件");
					}
					tvContent.setText("请于"
							+ orderModel.orderdetail.sdyorderlog.expirationTime
							+ "前，使用存件预约码前往速递易存件");
					tvResvCode.setText(orderModel.orderdetail.sdyorderlog.resvCode);
					tvNetName.setText(orderModel.orderdetail.sdyorderlog.netName);
					tvDevPos.setText(orderModel.orderdetail.sdyorderlog.devPos);
				} else if (id == 3) {
					llAppointMent.setVisibility(View.GONE);
				}
			}

			// Mode 3 hides the panel whatever the status.
			if (id == 3) {
				llAppointMent.setVisibility(View.GONE);
			}

			// The picture grid is shown only when there is at least one picture; with none it
			// keeps the visibility from the layout.
			if (goodsPicList.size() > 0) {
				gvPic.setVisibility(View.VISIBLE);
				picAdapter = new PicAdapter(this, goodsPicList);
				gvPic.setAdapter(picAdapter);
			}

			// The call buttons and the password dialog read these numbers, so they work with real
			// values only after this reply.
			senderPhone = orderModel.orderdetail.senderPhone;
			receiverPhone = orderModel.orderdetail.receiverPhone;
		} else if (url.endsWith(ServerConfig.COURIER_GET_ORDER)) {
			// Posts an update event so subscribers elsewhere learn the order changed before this
			// screen moves on.
			EventBus.getDefault().post(new OnUpdateDataEvent());
			// Request code 888: onActivityResult then finishes this screen with result 111,
			// whatever GetOrderActivity returns. The sender phone comes from
			// orderModel.senderPhone, not from orderdetail.
			startActivityForResult(new Intent(ReceiveOrderDetailActivity.this,
					GetOrderActivity.class).putExtra("senderPhone",
					orderModel.senderPhone), 888);
		} else if (url.endsWith(ServerConfig.COURIER_ARRIVE)) {
			EventBus.getDefault().post(new OnUpdateDataEvent());
			Intent intent = new Intent(ReceiveOrderDetailActivity.this,
					CompeleteDetail.class);
			intent.putExtra("orderId", orderId);
			// The noback extra goes to the completion screen, and this screen finishes so it is
			// not left on the back stack.
			intent.putExtra("noback", true);
			startActivity(intent);
			this.finish();

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the grab flow ends this screen and passes 111 to the caller.
		if (requestCode == 888) {
			setResult(111);
			finish();
		}
		// Only a 999 result from the picker counts as pickup done; other result codes leave the
		// screen unchanged.
		if (requestCode == 999 && resultCode == 999) {

			btnArrive.setVisibility(View.GONE);

			btnArrived.setVisibility(View.VISIBLE);
			btnBespoke.setVisibility(View.VISIBLE);
			// The order is now being delivered. Reloads the detail so the labels, the appointment
			// data and phone numbers match the updated order.
			id = 2;
			orderModel.getOrderDetail(orderId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
