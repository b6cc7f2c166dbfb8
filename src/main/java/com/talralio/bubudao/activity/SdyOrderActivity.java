/*
 * Takes a delivery order priced by an earlier screen, creates it on the server, reserves a locker
 * box for it, and then collects payment by account balance, WeChat or PayDemoActivity. onCreate
 * reads the order data from intent extras and shows prices as text ending in 元; later steps
 * recover the numbers by splitting on that character. The issue button either pays an existing
 * order (isPay) or calls goodsModel.createOrder. The CREATE_ORDER reply starts reserveBox on a
 * worker thread. A local broadcast on BroadcastStyle then feeds updateProgress, which starts the
 * chosen payment. Payment results come back through OnMessageResponse, onActivityResult and the
 * EventBus handler, and most of them end by opening MyCaseActivity.
 */
package com.talralio.bubudao.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
import com.talralio.bubudao.entity.SDYCONTENT;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, radio-change and model-response listener, so every reply from chargeModel
 * and goodsModel arrives in OnMessageResponse and is told apart by the end of its URL.
 */
public class SdyOrderActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, BusinessResponse {

    private ImageView ivAdd;
    private ImageView ivReduce;
    private EditText etTip;
    private TextView tvCoupus;
    private TextView tvTime;
    private TextView tvTotalPrice;
    private TextView tvCarriage;
    private TextView tvGratuity;
    private TextView tvSubsidy;
    private LinearLayout llCoupon;
    private RadioButton rbWeixin;
    private RadioButton rbAlipay;
    private RadioButton rbBalance;
    private Button btnIssue;
    private ImageView topBack;
    private TextView topName;
    private TextView tvAttention;

    private String senderName;
    private String receiverName;
    private String senderLocationDetail;
    private String receiverLocationDetail;
    private String senderPhone;
    private String receiverPhone;
    private String goodsName;
    private String goodsValue;
    private String weight;
    private String remark;
    private String sendWay;
    private String receivingGoodsTime;
    private String goodsType;
    private int isDianZi;
    private String dianziMoney;
    private String deviceNum;
    /**
     * Filled from the launching intent in onCreate. A non-empty orderSn puts the screen into
     * pay-only mode. Payments for an order created on this screen read goodsModel.order instead of
     * these fields.
     */
    private String orderSn = "";
    private String orderId = "";
    private String paySenderFee = "";

    private UserInfoModel userInfoModel;
    private String balance;

    private IWXAPI msgApi;

    private double senderLat;
    private double senderLng;
    private double receiverLat;
    private double receiverLng;

    private ChargeModel chargeModel;
    private GoodsModel goodsModel;

    /**
     * Set only when a WeChat prepay reply is handled, so onEventMainThread ignores charge events
     * until this screen has sent a WeChat payment request.
     */
    private boolean isMy = false;

    private String devNum;
    private String boxType;

    /**
     * True when the intent carried an existing order number. The issue button then pays that
     * order, and a failed payment keeps the user on this screen.
     */
    private boolean isPay = false;

    /**
     * Created only in the new-order branch of onClick. OnMessageResponse and updateProgress reuse
     * it later and assume that branch has already run.
     */
    private ProgressDialog progressDialog;
    /**
     * Action string of the local broadcast that delivers the locker reservation outcome to
     * mBroadcastReceiver.
     */
    public final static String BroadcastStyle = "BroadcastAboutSuDiYi";

    /**
     * Static, so the last value written by reserveBox is shared by every instance of this
     * activity.
     */
    private static int sdyOrderLogId;

    /**
     * Registered in onCreate and unregistered in onDestroy. It reacts only to intents whose "type"
     * extra is present, and hands that string to updateProgress as JSON.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if (type != null) {
                updateProgress(type);
            }
        }
    };

    /**
     * Parses the broadcast JSON and checks the "result" of its "content" object. "200" counts as a
     * successful reservation and starts payment for the newly created order with whichever radio
     * button is checked. Any other result sends the user to MyCaseActivity. Malformed JSON is only
     * logged, so the progress dialog stays open in that case.
     */
    private void updateProgress(String jsonContent) {
        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            if (jsonObject != null) {
                // The comparison is on the string "200", so a result of null or any other value
                // takes the failure branch.
                if ("200".equals(SDYCONTENT.fromJson(jsonObject.optJSONObject("content")).result)) {
                    progressDialog.dismiss();
                    Toast.makeText(SdyOrderActivity.this, "预约成功", Toast.LENGTH_SHORT).show();
                    // Balance payment asks for confirmation first. The dialog receives the total
                    // without its 元 suffix, plus the cached balance, and the issue button is made
                    // clickable again while it is shown.
                    if (rbBalance.isChecked()) { // 先调用余额支付
                        btnIssue.setClickable(true);
                        new IsIssueDialog(SdyOrderActivity.this, new IsIssueDialog.BtnOnClikListener() {

                            @Override
                            public void onCommitBtnClick(Button v) {
                                // Disabling the confirm button stops a second tap from sending a
                                // second balance charge. The reply is handled in the
                                // BALANCE_PAY_ORDER branch of OnMessageResponse.
                                v.setClickable(false);
                                chargeModel.balancePayOrder(goodsModel.order.orderId,
                                        tvTotalPrice.getText().toString().split("元")[0]);
                            }

                            @Override
                            public void onCancleBtnClick() {
                                System.out.println("is in....................");
                                // Declining payment still leaves a created order. Data listeners
                                // are told to refresh, and MyCaseActivity opens with "noback" set,
                                // while this activity stays in the back stack.
                                EventBus.getDefault().post(new OnUpdateDataEvent());
                                Intent intent = new Intent(SdyOrderActivity.this, MyCaseActivity.class);
                                intent.putExtra("noback", true);
                                startActivity(intent);

                            }
                        }, tvTotalPrice.getText().toString().split("元")[0], balance + "").show();
                    } else if (rbWeixin.isChecked()) {
                        // Only asks the server for a WeChat prepay order. The SDK request itself
                        // is sent when the CREATE_WX_ORDER reply arrives.
                        chargeModel.createWxOrder(goodsModel.order.orderSn, tvTotalPrice.getText().toString()
                                .split("元")[0], "订单支付");
                    } else if (rbAlipay.isChecked()) {
                        Intent intent = new Intent(SdyOrderActivity.this, PayDemoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("price", tvTotalPrice.getText().toString().split("元")[0]);
                        bundle.putString("name", "步步到充值");
                        bundle.putString("orderNum", goodsModel.order.orderSn);
                        bundle.putString("type", "pay");
                        intent.putExtras(bundle);
                        // Request code 111 routes the outcome to onActivityResult. There, result
                        // 222 means success and 333 means failure.
                        startActivityForResult(intent, 111);
                    }
                } else {
                    // The order already exists at this point, so after a failed reservation the
                    // user is sent to the order list rather than back to the form.
                    progressDialog.dismiss();
                    Toast.makeText(SdyOrderActivity.this, "预约失败", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SdyOrderActivity.this, MyCaseActivity.class);
                    intent.putExtra("noback", true);
                    startActivity(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void assignViews() {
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
        // The shared title bar is reused; its back arrow and right-hand text are hidden by default
        // in the layout, so they are made visible here.
        topBack.setVisibility(View.VISIBLE);
        topName = (TextView) findViewById(R.id.top_name);
        topName.setText("发单");
        tvAttention = (TextView) findViewById(R.id.tv_setting);
        tvAttention.setVisibility(View.VISIBLE);
    }

    /**
     * The three payment radio buttons report to onCheckedChanged, which keeps at most one of them
     * checked.
     */
    private void register() {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caculete_result);
        assignViews();
        register();

        // Required for onEventMainThread to receive OnChargeSuccessEvent. It is unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);

        IntentFilter intentFilter = new IntentFilter(BroadcastStyle);
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);

        tvTime.setText(getIntent().getStringExtra("sendTime"));
        // Prices are stored only as display text with a 元 suffix. Every later calculation splits
        // on 元 and parses the part before it, so the text views are the single source of the
        // current amounts.
        tvTotalPrice.setText(getIntent().getStringExtra("totalMoney") + "元");
        tvCarriage.setText(getIntent().getStringExtra("freight") + "元");
        tvSubsidy.setText(getIntent().getStringExtra("subsidy") + "元");
        // Fallback coordinates are used when the caller omits these extras; the values are passed
        // unchanged to createOrder.
        senderLat = getIntent().getDoubleExtra("senderLat", 103);
        senderLng = getIntent().getDoubleExtra("senderLng", 36);
        receiverLat = getIntent().getDoubleExtra("receiverLat", 103);
        receiverLng = getIntent().getDoubleExtra("receiverLng", 36);
        senderName = getIntent().getStringExtra("senderName");
        receiverName = getIntent().getStringExtra("receiverName");
        senderLocationDetail = getIntent().getStringExtra("senderLocationDetail");
        receiverLocationDetail = getIntent().getStringExtra("receiverLocationDetail");
        senderPhone = getIntent().getStringExtra("senderPhone");
        receiverPhone = getIntent().getStringExtra("receiverPhone");
        goodsName = getIntent().getStringExtra("goodsName");
        goodsValue = getIntent().getStringExtra("goodsValue");
        weight = getIntent().getStringExtra("weight");
        remark = getIntent().getStringExtra("remark");
        sendWay = getIntent().getStringExtra("sendWay");
        receivingGoodsTime = getIntent().getStringExtra("receivingGoodsTime");
        goodsType = getIntent().getStringExtra("goodsType");
        isDianZi = getIntent().getIntExtra("isDianZi", 3);
        dianziMoney = getIntent().getStringExtra("dianziMoney");
        orderSn = getIntent().getStringExtra("orderSn");
        orderId = getIntent().getStringExtra("orderId");
        paySenderFee = getIntent().getStringExtra("paySenderFee");
        // The caller must supply paySenderFee and orderSn, even as empty strings. A missing extra
        // yields null, and calling isEmpty on null throws.
        if (!paySenderFee.isEmpty()) {
            tvGratuity.setText(paySenderFee + "元");
        }

        boxType = getIntent().getStringExtra("boxType");
        devNum = getIntent().getStringExtra("deviceId");
        // 已有订单号时只做支付
        if (!orderSn.isEmpty()) {
            // Coupon and tip controls stop responding, so the amount of an existing order cannot
            // change before it is paid.
            llCoupon.setClickable(false);
            ivAdd.setClickable(false);
            ivReduce.setClickable(false);
            btnIssue.setText("立即支付");
            isPay = true;
        }

        chargeModel = new ChargeModel(this);
        chargeModel.addResponseListener(this);
        // The reply arrives in the GET_USER_BONUS branch of OnMessageResponse, which sets the
        // coupon hint text.
        chargeModel.getUserBonus();

        goodsModel = new GoodsModel(this);
        goodsModel.addResponseListener(this);

        userInfoModel = new UserInfoModel(this);
        userInfoModel.readHomeDataCache();
        // Read from the locally cached home data rather than fetched from the server, so it can
        // lag behind the real account balance.
        balance = userInfoModel.user.accountBalance;

        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one payment option unchecks the other two. The unchecks call back here with
        // isChecked false, which does nothing, so the updates do not loop.
        switch (buttonView.getId()) {
        case R.id.rb_balance:
            if (isChecked) {
                rbWeixin.setChecked(false);
                rbAlipay.setChecked(false);
            }
            break;

        case R.id.rb_weixin:
            if (isChecked) {
                rbAlipay.setChecked(false);
                rbBalance.setChecked(false);
            }
            break;

        case R.id.rb_alipay:
            if (isChecked) {
                rbWeixin.setChecked(false);
                rbBalance.setChecked(false);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Replies are matched by URL suffix, so each ServerConfig path constant must be distinct
        // at its end for the right branch to run.
        if (url.endsWith(ServerConfig.GET_USER_BONUS)) {
            if (chargeModel.coupons.size() > 0) {
                tvCoupus.setText("有可用");
            } else {
                tvCoupus.setText("无可用");
            }
        } else if (url.endsWith(ServerConfig.CREATE_ORDER)) {
            // The dialog shown by createOrder is dismissed and shown again with the reservation
            // message, and touching outside it can no longer close it while the locker call runs.
            progressDialog.dismiss();
            progressDialog.setMessage("正在预约速递易");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // reserveBox performs a blocking HTTP call, so it runs on a new thread. Only its
            // failure path returns to the UI thread. On success the dialog is closed later by
            // updateProgress when the broadcast arrives.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Uses the order number just returned by createOrder; "2" is passed
                        // through unchanged as the booking type.
                        reserveBox(devNum, boxType, receiverPhone, goodsModel.order.orderSn, "2");
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception from the request or from parsing its reply, including a
                        // missing sdyOrderLogId, ends up here and is reported as a failed
                        // reservation.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(SdyOrderActivity.this, "预约失败", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(SdyOrderActivity.this, MyCaseActivity.class);
                                intent.putExtra("noback", true);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }).start();
        } else if (url.endsWith(ServerConfig.BALANCE_PAY_ORDER)) { // 调用余额支付
            // In both modes a finished balance payment opens MyCaseActivity with request code 888.
            // When that activity returns, onActivityResult closes this screen with result 111.
            EventBus.getDefault().post(new OnUpdateDataEvent());
            if (isPay) {
                Intent intent = new Intent(SdyOrderActivity.this, MyCaseActivity.class);
                intent.putExtra("payed", true);
                intent.putExtra("noback", true);
                startActivityForResult(intent, 888);
            } else {
                Intent intent = new Intent(SdyOrderActivity.this, MyCaseActivity.class);
                intent.putExtra("payed", true);
                intent.putExtra("noback", true);
                startActivityForResult(intent, 888);
            }
        } else if (url.endsWith(ServerConfig.CREATE_WX_ORDER)) {
            // Marks that a WeChat payment was started here, so the next OnChargeSuccessEvent is
            // acted on.
            isMy = true;
            PayReq request = new PayReq();
            request.appId = chargeModel.wxpay.appId;
            request.partnerId = chargeModel.wxpay.partnerId;
            request.prepayId = chargeModel.wxpay.prepayId;
            request.packageValue = chargeModel.wxpay.packageValue;
            request.nonceStr = chargeModel.wxpay.nonceStr;
            request.timeStamp = chargeModel.wxpay.timeStamp;
            request.sign = chargeModel.wxpay.sign;
            // Every PayReq field is copied from the prepay data that chargeModel parsed from the
            // CREATE_WX_ORDER reply.
            Toast.makeText(SdyOrderActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
            // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
            msgApi.sendReq(request);
        }
    }

    @Override
    protected void onDestroy() {
        // Both registrations from onCreate are released here, so neither the receiver nor the
        // EventBus holds this activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_coupon:
            startActivity(new Intent(this, CouponActivity.class));
            break;

        case R.id.iv_reduce:
            // Example: tip "3元" and total "15.0元" give tip 2, and the total becomes 15.0 − 1 =
            // "14.0元". The tip text must be a whole number before 元, or Integer.valueOf throws.
            String reduceNum = etTip.getText().toString().split("元")[0];
            String reducePrice = tvTotalPrice.getText().toString().split("元")[0];
            // A tip of zero cannot be lowered, so the tip never goes negative and the total never
            // drops below its starting value.
            if (Integer.valueOf(reduceNum) != 0) {
                reduceNum = String.valueOf(Integer.valueOf(reduceNum) - 1);
                reducePrice = String.valueOf(Double.valueOf(reducePrice) - 1);
                etTip.setText(reduceNum + "元");
                tvGratuity.setText(reduceNum + "元");
                tvTotalPrice.setText(reducePrice + "元");
            }
            break;

        case R.id.iv_add:
            String addNum = etTip.getText().toString().split("元")[0];
            // Adds 1 to both the tip and the total. Example: tip "0元" and total "20元" become "1元"
            // and "21.0元", because Double.valueOf gives the total a decimal part.
            String addResult = String.valueOf(Integer.valueOf(addNum) + 1);

            String originalPrice = tvTotalPrice.getText().toString().split("元")[0];
            String totalPrice = String.valueOf(Double.valueOf(originalPrice) + 1);
            etTip.setText(addResult + "元");
            tvGratuity.setText(addResult + "元");
            tvTotalPrice.setText(totalPrice + "元");
            break;

        case R.id.btn_issue:
            // In pay-only mode nothing is created. The existing orderId or orderSn is paid with
            // the current total, and break leaves before the device lookup and createOrder below.
            if (isPay) { // 已有订单只支付该订单，不再生成订单
                if (rbBalance.isChecked()) {
                    new IsIssueDialog(this, new IsIssueDialog.BtnOnClikListener() {

                        @Override
                        public void onCommitBtnClick(Button v) {
                            v.setClickable(false);
                            chargeModel.balancePayOrder(orderId, tvTotalPrice.getText().toString().split("元")[0]);
                        }

                        @Override
                        public void onCancleBtnClick() {
                            finish();
                        }
                    }, tvTotalPrice.getText().toString().split("元")[0], balance + "").show();
                } else if (rbWeixin.isChecked()) {
                    chargeModel.createWxOrder(orderSn, tvTotalPrice.getText().toString().split("元")[0], "订单支付");
                } else if (rbAlipay.isChecked()) {
                    Intent intent = new Intent(this, PayDemoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("price", tvTotalPrice.getText().toString().split("元")[0]);
                    bundle.putString("name", "步步到充值");
                    bundle.putString("orderNum", orderSn);
                    bundle.putString("type", "pay");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 111);
                }
                break;
            }
            // The telephony device ID is sent to the server as deviceNum with the new order.
            final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            deviceNum = tm.getDeviceId();

            // The dialog is only configured here and not shown; the CREATE_ORDER branch of
            // OnMessageResponse shows it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("生成订单中");

            // Freight and subsidy come straight from the intent extras. The total and tip are
            // parsed from the current view text, so any tip changes made on this screen are
            // included.
            goodsModel.createOrder(senderName, receiverName, senderLat, senderLng, receiverLat, receiverLng,
                    senderLocationDetail, receiverLocationDetail, senderPhone, receiverPhone, goodsName, goodsValue,
                    weight, remark, sendWay, receivingGoodsTime, goodsType, isDianZi, dianziMoney, deviceNum,
                    getIntent().getStringExtra("freight"), tvTotalPrice.getText().toString().split("元")[0], etTip
                            .getText().toString().split("元")[0], getIntent().getStringExtra("subsidy"), 2);
            break;

        case R.id.top_back:
            this.finish();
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
        // 888 is the request code used after a balance payment. Any result finishes this screen
        // and passes 111 back to the caller.
        if (requestCode == 888) { // 余额支付完成
            setResult(111);
            finish();
        } else if (requestCode == 111 && resultCode == 222) { // 支付宝支付完成
            Intent intent = new Intent(SdyOrderActivity.this, MyCaseActivity.class);
            intent.putExtra("payed", true);
            intent.putExtra("noback", true);
            startActivity(intent);
            finish();
        } else if (requestCode == 111 && resultCode == 333) {
            // For a newly issued order, a failed payment still leaves the order on the server, so
            // the user is moved to the order list. In pay-only mode the user stays here and can
            // retry.
            if (!isPay) { // 如发单 支付失败跳转至【已发单】
                Intent intent = new Intent(SdyOrderActivity.this, MyCaseActivity.class);
                intent.putExtra("noback", true);
                startActivity(intent);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * EventBus calls this on the main thread because of the method name. Listeners always get
     * OnUpdateDataEvent, but navigation happens only once isMy is set. getIsPay() of 1 opens the
     * order list as paid. Any other value opens it unpaid, and only for a newly issued order.
     */
    public void onEventMainThread(OnChargeSuccessEvent event) {
        EventBus.getDefault().post(new OnUpdateDataEvent());
        if (isMy) {
            if (event.getIsPay() == 1) {
                if (isMy) {
                    Intent intent = new Intent(SdyOrderActivity.this, MyCaseActivity.class);
                    intent.putExtra("payed", true);
                    intent.putExtra("noback", true);
                    startActivity(intent);
                    finish();
                }
            } else {
                if (!isPay) { // 如发单 支付失败跳转至【已发单】
                    Intent intent = new Intent(SdyOrderActivity.this, MyCaseActivity.class);
                    intent.putExtra("noback", true);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * Runs synchronously and throws on network errors or on a reply without an integer
     * sdyOrderLogId, so callers must run it off the main thread and handle the exception.
     */
    public static void reserveBox(String deviceId, String boxType, String phone, String orderNo, String bookType)
            throws Exception {
        // The base address can be overridden by the bubudao.locker system property; the fixed
        // endpoint path is appended to it.
        String path = System.getProperty("bubudao.locker", "http://203.0.113.10:8080") + "/sia-project-web/json/reserveBox";// 客户端提交请求的地址
        HttpPost httpPost = new HttpPost(path);// 客户端的请求方式
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // 第1个参数
        params.add(new BasicNameValuePair("deviceId", deviceId));
        // 第2个参数
        params.add(new BasicNameValuePair("boxType", boxType));
        // 第3个参数
        params.add(new BasicNameValuePair("phone", phone));
        // 第4个参数
        params.add(new BasicNameValuePair("orderNo", orderNo));
        // 第5个参数
        params.add(new BasicNameValuePair("bookType", bookType));
        // The five values are sent as a UTF-8 form-encoded POST body, in the order they were
        // added.
        HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");// 请求参数的编码，指定字符集
        httpPost.setEntity(entity);// 封装的请求参数
        HttpClient httpClient = new DefaultHttpClient();// 获取一个客户端请求对象
        HttpResponse httpResp = httpClient.execute(httpPost);// 执行以POST方式提交数据
        String result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
        // The response body is read into a string before the connection manager is shut down, so
        // closing the client does not affect parsing.
        httpClient.getConnectionManager().shutdown();
        JSONObject json = new JSONObject(result);
        // Only the log ID is kept from the reply; the reservation outcome reaches this activity
        // separately through the BroadcastStyle broadcast.
        SdyOrderActivity.sdyOrderLogId = json.getInt("sdyOrderLogId");
        System.out.println("sdyOrderLogId" + sdyOrderLogId);

    }
}
