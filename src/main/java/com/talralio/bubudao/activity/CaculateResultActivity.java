/*
 * Shows the computed quote for a delivery order passed in through intent extras. It lets the user
 * change a whole-yuan tip and pick one of three payment methods, then either creates a new order
 * or pays an existing one. The issue button calls goodsModel.createOrder for a new order, or goes
 * straight to payment when an orderSn was supplied (isPay). Server replies come into
 * OnMessageResponse, keyed by URL suffix, and payment results return through OnMessageResponse,
 * onActivityResult or the EventBus handler, each of which moves on to MyCaseActivity. Amounts live
 * in the text views with a trailing 元 and are recovered by splitting on it.
 */
package com.talralio.bubudao.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.dialog.IsIssueDialog;
import com.talralio.bubudao.event.OnChargeSuccessEvent;
import com.talralio.bubudao.event.OnUpdateDataEvent;
import com.talralio.bubudao.model.ChargeModel;
import com.talralio.bubudao.model.GoodsModel;
import com.talralio.bubudao.model.UserInfoModel;
import com.talralio.bubudao.pay.alipay.PayDemoActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, for radio-button changes and for the responses of both
 * ChargeModel and GoodsModel.
 */
public class CaculateResultActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, BusinessResponse{
	private ImageView ivAdd;
	private ImageView ivReduce;
	private EditText etTip;
	private TextView tvCoupus;
	private LinearLayout llCoupon;
	private TextView tvTime,tvTotalPrice,tvCarriage,tvGratuity,tvSubsidy;
	private RadioButton rbWeixin,rbAlipay,rbBalance;
	private Button btnIssue;
	
	private ChargeModel chargeModel;//优惠卷操作类
	private ProgressDialog progressDialog;
	
	private ImageView topBack;	//顶部返回
	private TextView topName;	//顶部名称
	private TextView tvAttention;//顶部设置
	
	private double senderLat; // 发货人纬度
    private double senderLng; // 发货人经度
    private double receiverLat; // 收货人纬度
    private double receiverLng; // 收货人经度
    private String senderName; // 发货人姓名
    private String receiverName; // 收货人姓名
    private String senderLocationDetail; // 发货人地址详情
    private String receiverLocationDetail; // 收货人地址详情
    private String senderPhone; // 发货人电话
    private String receiverPhone; // 收货人电话
    private String goodsName; // 货物名称
    private String goodsValue; // 货物价值
    private String weight; // 重量
    private String remark; // 备注信息
    private String sendWay; // 发送方式
    private String receivingGoodsTime; // 收货时间
    private String goodsType; // 货物类型
    private String deviceNum; // 设备号
    private int isDianZi; // 是否是电子面单
    private String dianziMoney; // 电子面单金额
    private GoodsModel goodsModel;//发单操作类
    private IWXAPI msgApi; //微信API
    
    private UserInfoModel userInfoModel;//用户缓存工具类
    private String balance;//余额
    private String orderSn = ""; //已存在的订单的序列号
    private String orderId = ""; //已存在的订单的订单ID
    private String paySenderFee = ""; //小费费用
    /**
     * Set only when a WeChat prepay reply arrives, so onEventMainThread ignores charge events
     * until a WeChat payment has been started from this screen.
     */
    private boolean isMy = false;
    /**
     * True when the intent carries a non-empty orderSn. The issue button then pays that existing
     * order instead of creating one, and a cancelled payment leaves this screen open.
     */
    private boolean isPay = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caculete_result);
		assignViews();
		register();
		EventBus.getDefault().register(this);
		
		tvTime.setText(getIntent().getStringExtra("sendTime"));//送达时间
		tvTotalPrice.setText(getIntent().getStringExtra("totalMoney") + "元");//总价
		tvCarriage.setText(getIntent().getStringExtra("freight") + "元"); //运费
		tvSubsidy.setText(getIntent().getStringExtra("subsidy") + "元");//补贴
		
		// The fallback values are used only when the caller omits the coordinate extras.
		senderLat = getIntent().getDoubleExtra("senderLat", 103);
        senderLng = getIntent().getDoubleExtra("senderLng", 36);
        receiverLat = getIntent().getDoubleExtra("receiverLat", 103);
        receiverLng = getIntent().getDoubleExtra("receiverLng", 36);
        senderName = getIntent().getStringExtra("senderName");
        receiverName = getIntent().getStringExtra("receiverName");
        senderLocationDetail = getIntent().getStringExtra("senderLocationDetail");
        receiverLocationDetail= getIntent().getStringExtra("receiverLocationDetail");
        senderPhone = getIntent().getStringExtra("senderPhone");
        receiverPhone = getIntent().getStringExtra("receiverPhone");
        goodsName = getIntent().getStringExtra("goodsName");
        goodsValue = getIntent().getStringExtra("goodsValue");
        weight = getIntent().getStringExtra("weight");
        remark = getIntent().getStringExtra("remark");
        sendWay = getIntent().getStringExtra("sendWay");
        receivingGoodsTime = getIntent().getStringExtra("receivingGoodsTime");
        goodsType = getIntent().getStringExtra("goodsType");
        // Falls back to 3 when the extra is absent.
        isDianZi = getIntent().getIntExtra("isDianZi", 3);
        dianziMoney = getIntent().getStringExtra("dianziMoney");
        orderSn = getIntent().getStringExtra("orderSn");
        orderId = getIntent().getStringExtra("orderId");
        paySenderFee = getIntent().getStringExtra("paySenderFee");
        // isEmpty is called directly, so callers must always supply the paySenderFee and orderSn
        // extras. A non-empty fee is shown as the tip line.
        if(!paySenderFee.isEmpty()) {
        	tvGratuity.setText(paySenderFee + "元");
        }
        // For an existing order, the coupon picker and the tip buttons stop responding, so the
        // amount paid stays the one passed in.
        if(!orderSn.isEmpty()) {
        	llCoupon.setClickable(false);
        	ivAdd.setClickable(false);
        	ivReduce.setClickable(false);
        	btnIssue.setText("立即支付");
        	isPay = true;
        }
        chargeModel = new ChargeModel(this);
		chargeModel.addResponseListener(this);
		// The reply is asynchronous; the coupon count only sets the availability label in
		// OnMessageResponse.
		chargeModel.getUserBonus();
		goodsModel = new GoodsModel(this);
        goodsModel.addResponseListener(this);
        userInfoModel = new UserInfoModel(this);
        // The cached account balance is only shown in the balance-payment confirmation dialog.
        userInfoModel.readHomeDataCache();
        balance = userInfoModel.user.accountBalance;
        
        // The app must be registered before msgApi.sendReq can launch WeChat payment in the
        // CREATE_WX_ORDER branch.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	/**
	 * Must run before register(), which attaches listeners to these fields. It also makes the back
	 * arrow and the top-right link visible.
	 */
	private void assignViews(){
		ivAdd = (ImageView) findViewById(R.id.iv_add);
		ivReduce = (ImageView) findViewById(R.id.iv_reduce);
		etTip = (EditText) findViewById(R.id.et_tip);
		tvCoupus = (TextView) findViewById(R.id.tv_coupus);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
		tvCarriage = (TextView) findViewById(R.id.tv_carriage);
		tvGratuity = (TextView) findViewById(R.id.tv_gratuity);
		tvSubsidy = (TextView) findViewById(R.id.tv_subsidy);
		llCoupon = (LinearLayout) findViewById(R.id.ll_coupon);
		rbWeixin = (RadioButton) findViewById(R.id.rb_weixin);
		rbAlipay = (RadioButton) findViewById(R.id.rb_alipay);
		rbBalance = (RadioButton) findViewById(R.id.rb_balance);
		btnIssue = (Button) findViewById(R.id.btn_issue);
		topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		topName = (TextView) findViewById(R.id.top_name);
		topName.setText("发单");
		tvAttention = (TextView) findViewById(R.id.tv_setting);
		tvAttention.setVisibility(View.VISIBLE);
		
	}
	
	private void register(){
		rbBalance.setOnCheckedChangeListener(this);
		rbAlipay.setOnCheckedChangeListener(this);
		rbWeixin.setOnCheckedChangeListener(this);
		ivReduce.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		btnIssue.setOnClickListener(this);
		topBack.setOnClickListener(this);
		llCoupon.setOnClickListener(this);
		tvAttention.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.rb_balance:
			if(isChecked) {
				rbWeixin.setChecked(false);
				rbAlipay.setChecked(false);
			}
			break;

		case R.id.rb_weixin:
			if(isChecked) {
				rbAlipay.setChecked(false);
				rbBalance.setChecked(false);
			}				
			break;
		case R.id.rb_alipay:
			if(isChecked) {
				rbWeixin.setChecked(false);
				rbBalance.setChecked(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(ServerConfig.GET_USER_BONUS)) {//获取优惠卷响应
			// Only labels whether coupons exist; no coupon amount is subtracted from the total
			// here.
			if(chargeModel.coupons.size() > 0) {
				tvCoupus.setText("有可用");
			} else {
				tvCoupus.setText("无可用");
			}
		} else if (url.endsWith(ServerConfig.CREATE_ORDER)) {//创建订单响应
			// The CREATE_ORDER request is sent only from the issue-button path that builds
			// progressDialog first.
			progressDialog.dismiss();
			// The payment method is whichever radio is checked when the reply arrives. If none is
			// checked, the order is left created and unpaid.
			if(rbBalance.isChecked()) {
				   btnIssue.setClickable(true);
				   // The dialog shows the total and the cached balance. Cancel posts a refresh and
				   // opens the order list with request 888, whose result then closes this screen.
				   new IsIssueDialog(this, new IsIssueDialog.BtnOnClikListener() {
					
					@Override
					public void onCommitBtnClick(Button button) {
						// Disabling the confirm button stops a second balance payment from being
						// sent for the same tap sequence.
						button.setClickable(false);
						// Pays the newly created order by its id. For example, "25.0元" split on 元
						// gives "25.0".
						chargeModel.balancePayOrder(goodsModel.order.orderId,tvTotalPrice.getText().toString().split("元")[0]);
					}

					@Override
					public void onCancleBtnClick() {
						EventBus.getDefault().post(new OnUpdateDataEvent());
						Intent intent = new Intent(CaculateResultActivity.this,MyCaseActivity.class);
						intent.putExtra("noback", true);
						startActivityForResult(intent, 888);
					}
				}, tvTotalPrice.getText().toString().split("元")[0],balance + "").show();
			} else if (rbWeixin.isChecked()) {
				// WeChat payment is keyed by the order serial number, not the id; its prepay reply
				// is handled in the CREATE_WX_ORDER branch.
				chargeModel.createWxOrder(goodsModel.order.orderSn, tvTotalPrice.getText().toString().split("元")[0], "订单支付");
			} else if(rbAlipay.isChecked()) {
				Intent intent = new Intent(this,PayDemoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("price", tvTotalPrice.getText().toString().split("元")[0]);
				bundle.putString("name", "步步到充值");
				bundle.putString("orderNum", goodsModel.order.orderSn);
				bundle.putString("type", "pay");
				intent.putExtras(bundle);
				// Request code 111; PayDemoActivity answers with result 222 or 333, which
				// onActivityResult handles.
				startActivityForResult(intent, 111);
			}
		} else if(url.endsWith(ServerConfig.BALANCE_PAY_ORDER)) {
			// Posts a data refresh, then opens the order list marked as paid with request 888, so
			// returning from it finishes this screen.
			EventBus.getDefault().post(new OnUpdateDataEvent());
			if(isPay) {
				Intent intent = new Intent(CaculateResultActivity.this,MyCaseActivity.class);
				intent.putExtra("payed", true);
				intent.putExtra("noback", true);
				startActivityForResult(intent, 888);
			} else {
				Intent intent = new Intent(CaculateResultActivity.this,MyCaseActivity.class);
				intent.putExtra("payed", true);
				intent.putExtra("noback", true);
				startActivityForResult(intent, 888);
			}
		} else if(url.endsWith(ServerConfig.CREATE_WX_ORDER)) {
			isMy = true;
			// Copies every signed prepay field from chargeModel.wxpay into the request that
			// sendReq hands to the WeChat app.
			PayReq request = new PayReq();
			request.appId = chargeModel.wxpay.appId;
			request.partnerId = chargeModel.wxpay.partnerId;
			request.prepayId= chargeModel.wxpay.prepayId;
			request.packageValue = chargeModel.wxpay.packageValue;
			request.nonceStr= chargeModel.wxpay.nonceStr;
			request.timeStamp= chargeModel.wxpay.timeStamp;
			request.sign= chargeModel.wxpay.sign;
			Toast.makeText(CaculateResultActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
			msgApi.sendReq(request);
		}
	}

	@Override
	public void onClick(View v) {
    
		switch (v.getId()) {
		case R.id.ll_coupon:
			startActivity(new Intent(this,CouponActivity.class));
			break;
		    
		case R.id.iv_reduce:
			// The tip text must be an integer, optionally followed by 元, or Integer.valueOf
			// throws. The tip never goes below zero. Example: tip "2元" and total "30.0元" become
			// "1元" and "29.0元".
			String tipDown = etTip.getText().toString().split("元")[0];
			String totalDown = tvTotalPrice.getText().toString().split("元")[0];
			if(Integer.valueOf(tipDown) != 0) {
				tipDown = String.valueOf(Integer.valueOf(tipDown) - 1);
				totalDown = String.valueOf(Double.valueOf(totalDown) - 1);
				etTip.setText(tipDown + "元");
				tvGratuity.setText(tipDown + "元");
			    tvTotalPrice.setText(totalDown + "元");	
			}				
			break;
			
		case R.id.iv_add:
			// No upper bound: each tap raises both tip and total by 1. The total goes through
			// Double, so "30" becomes "31.0".
			String tipUp = etTip.getText().toString().split("元")[0];
			tipUp = String.valueOf(Integer.valueOf(tipUp) + 1);
			String totalUp = tvTotalPrice.getText().toString().split("元")[0];
			totalUp = String.valueOf(Double.valueOf(totalUp) + 1);
			etTip.setText(tipUp + "元");
			tvGratuity.setText(tipUp + "元");
		    tvTotalPrice.setText(totalUp + "元");
			break;
		
		case R.id.btn_issue:
			// An existing order is paid with the orderId or orderSn from the intent; no new order
			// is created.
			if(isPay) {
				if (rbBalance.isChecked()) {
					new IsIssueDialog(this, new IsIssueDialog.BtnOnClikListener() {
						
						@Override
						public void onCommitBtnClick(Button button) {
							button.setClickable(false);
							chargeModel.balancePayOrder(orderId,tvTotalPrice.getText().toString().split("元")[0]);
						}

						@Override
						public void onCancleBtnClick() {
							// Cancelling closes this screen without opening the order list.
							finish();
						}
					}, tvTotalPrice.getText().toString().split("元")[0],balance + "").show();
				} else if (rbWeixin.isChecked()) {
					chargeModel.createWxOrder(orderSn, tvTotalPrice.getText().toString().split("元")[0], "订单支付");
				} else if(rbAlipay.isChecked()) {
					Intent intent = new Intent(this,PayDemoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("price", tvTotalPrice.getText().toString().split("元")[0]);
					bundle.putString("name", "步步到充值");
					bundle.putString("orderNum", orderSn);
					bundle.putString("type", "pay");
					intent.putExtras(bundle);
					startActivityForResult(intent, 111);
				}
			} else {
				// getDeviceId needs the phone-state permission at runtime; the value is sent with
				// the order.
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
			    deviceNum = telephonyManager.getDeviceId();
			    progressDialog = new ProgressDialog(this);
			    progressDialog.setMessage("生成订单中");
			    // Freight and subsidy are sent as the raw extras, while the total and tip are
			    // taken from the displayed text with 元 removed, so tip changes are included.
			    goodsModel.createOrder(
				    	  senderName,
				    	  receiverName,
		 	              senderLat,
		 	              senderLng,
		 	              receiverLat,
		 	              receiverLng,
		 	              senderLocationDetail,
		 	              receiverLocationDetail,
		 	              senderPhone,
		 	              receiverPhone,
		 	              goodsName,
		 	              goodsValue,
		 	              weight,
		 	              remark,
		 	              sendWay,
		 	              receivingGoodsTime,
		 	              goodsType,
		 	              isDianZi,
		 	              dianziMoney,
		 	              deviceNum,
		 	              getIntent().getStringExtra("freight"),
		 	              tvTotalPrice.getText().toString().split("元")[0],
		 	              etTip.getText().toString().split("元")[0],
		 	              getIntent().getStringExtra("subsidy"),
		 	              1
		 	           );
			}
			break;
			
		case R.id.top_back:
			finish();
			break;
			
		case R.id.tv_setting:
			startActivity(new Intent(this, AgreementActivity.class).putExtra("type", "attention"));
			break;
		default:
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 888 is the return from MyCaseActivity. Any result closes this screen and reports
		// 111 to its caller.
		if(requestCode == 888) {
			setResult(111);
			finish();
		} else if(requestCode == 111 && resultCode == 222) {
			Intent intent = new Intent(CaculateResultActivity.this,MyCaseActivity.class);
			intent.putExtra("payed", true);
			intent.putExtra("noback", true);
			startActivity(intent);
			finish();
		} else if(requestCode == 111 && resultCode == 333) {
			if(!isPay) {
				Intent intent = new Intent(CaculateResultActivity.this,MyCaseActivity.class);
				intent.putExtra("noback", true);
				startActivity(intent);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * EventBus delivers this on the main thread. A refresh is always posted, but navigation
	 * happens only after a WeChat payment began here. getIsPay() of 1 means paid; otherwise only
	 * new orders leave for the list.
	 */
	public void onEventMainThread(OnChargeSuccessEvent event) {
		EventBus.getDefault().post(new OnUpdateDataEvent());
		if (isMy) {
			if(event.getIsPay() == 1) {
				if(isMy) {
					Intent intent = new Intent(CaculateResultActivity.this,MyCaseActivity.class);
					intent.putExtra("payed", true);
					intent.putExtra("noback", true);
					startActivity(intent);
					finish();
				}
			} else {
				if(!isPay) {
					Intent intent = new Intent(CaculateResultActivity.this,MyCaseActivity.class);
					intent.putExtra("noback", true);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate so events stop reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
