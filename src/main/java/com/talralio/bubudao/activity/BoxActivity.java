/*
 * Lets the user choose a locker site and one of three box sizes, then either reserves that box
 * over HTTP or passes the order data on to SdyOrderActivity. Tapping the location text opens
 * DevSearchActivity for a result. onActivityResult stores the device number and runs getBoxStatus
 * on a worker thread, whose static small/medium/big counts become handler messages that enable or
 * grey out each box view. The confirm button checks the site, the size and the agreement box, then
 * branches on the phone extra. A reservation's outcome arrives later as a local broadcast, which
 * updateProgress turns into a toast and the next screen.
 */
package com.talralio.bubudao.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.talralio.bubudao.R;
import com.talralio.bubudao.entity.SDYCONTENT;
import com.talralio.bubudao.model.GoodsModel;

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

public class BoxActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Per-size counts from the last getBoxStatus response, or -1 until a response has been parsed;
	 * onActivityResult treats 0 as full and any other value as usable. They are static, so every
	 * instance shares the most recent values.
	 */
	public static int small = -1;
	public static int medium = -1;
	public static int big = -1;

    /**
     * Written by reserveBox from the sdyOrderLogId field of the reservation response.
     */
    private static int sdyOrderLogId;
	/**
	 *status转换后
	 */
	private boolean oneBoxFull = false;
	/**
	 * The three full flags are set by handler messages 1-3 and cleared by 4-6. Box clicks read
	 * them so that selecting another size never repaints a full box with the common background.
	 */
	private boolean twoBoxFull = false;
	private boolean thirdBoxFull = false;
	
	private TextView tvBoxLocation;
	private LinearLayout llLittleBox;
	private LinearLayout llNormalBox;
	private LinearLayout llBigBox;
	private CheckBox cbAgree;
	private TextView tvAgreement;
	private Button btnSure;
	private  ProgressDialog progressDialog;
	/**
	 * Selection flags for the small, normal and big box. If more than one is set, confirm takes
	 * the first in the order one, two, three.
	 */
	private boolean isCheckedOne = false;
	private boolean isCheckedTwo = false;
	private boolean isCheckedThree = false;
	private ImageView topBack;
	private TextView topName;
	private GoodsModel goodsModel;
	
	private String sendWay;//发货方式
	private String receivingGoodsTime;//收货时间
	private String  goodsType;//物品类型
	/**
	 * Read from the starting intent with a default of 3 and forwarded unchanged to
	 * SdyOrderActivity.
	 */
	private int isDianZi;//是否开启电子称重
	private String dianziMoney;//电子称重金额
	
	//    传过来的值
    private TextView tvSetting;
    /**
     * Filled from the starting intent in onCreate. phone chooses the confirm branch, and bookType
     * chooses the screen opened after a successful reservation.
     */
    private String phone="";
    private String orderNo="";
    private String bookType="";
	
	private double receiverLat;
	private double receiverLng;
	private double senderLat;
	private double senderLng;
	
	private String receiverName;
	private String senderName;
	private String receiverLocationDetail;
	private String senderLocationDetail;
	private String receiverPhone;
	private String senderPhone;
	private String goodsName;
	private String goodsValue;
	private String weight;
	private String remark;
	
	
	//设备编号
	private String devNum;
	/**
	 * Created during field initialisation, so the handler is bound to the looper of the thread
	 * that builds the activity, and the worker threads post view changes through it. Messages 1-3
	 * mark the small, normal or big box unusable and disable it, while 4-6 restore the common
	 * background and re-enable it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				llLittleBox.setBackgroundResource(R.drawable.box_unusable);
				llLittleBox.setEnabled(false);
				oneBoxFull = true;
				break;
			case 2:
				llNormalBox.setBackgroundResource(R.drawable.box_unusable);
				llNormalBox.setEnabled(false);
				twoBoxFull = true;
				break;
			case 3:
				llBigBox.setBackgroundResource(R.drawable.box_unusable);
				llBigBox.setEnabled(false);
				thirdBoxFull = true;
				break;
			case 4:
				llLittleBox.setBackgroundResource(R.drawable.box_common);
				llLittleBox.setEnabled(true);
				oneBoxFull = false;
				break;
			case 5:
				llNormalBox.setBackgroundResource(R.drawable.box_common);
				llNormalBox.setEnabled(true);
				twoBoxFull = false;
				break;
			case 6:
				llBigBox.setBackgroundResource(R.drawable.box_common);
				llBigBox.setEnabled(true);
				thirdBoxFull = false;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void assignViews(){
		tvBoxLocation = (TextView) findViewById(R.id.tv_box_location);
		llLittleBox = (LinearLayout) findViewById(R.id.ll_little_box);
		llNormalBox = (LinearLayout) findViewById(R.id.ll_normal_box);
		llBigBox = (LinearLayout) findViewById(R.id.ll_big_box);
		cbAgree = (CheckBox) findViewById(R.id.cb_agree);
		tvAgreement = (TextView) findViewById(R.id.tv_agreement);
		btnSure = (Button) findViewById(R.id.btn_sure);
		topBack = (ImageView)findViewById(R.id.top_back);
		topName = (TextView)findViewById(R.id.top_name);
		topName.setText("预约箱格");
		topBack.setVisibility(View.VISIBLE);
		
		topBack.setOnClickListener(this);
		tvBoxLocation.setOnClickListener(this);
		llLittleBox.setOnClickListener(this);
		llNormalBox.setOnClickListener(this);
		llBigBox.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		
		// All three boxes start disabled, so none can be picked until a site has been chosen and
		// its status has come back.
		llLittleBox.setEnabled(false);
		llNormalBox.setEnabled(false);
		llBigBox.setEnabled(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box);
		assignViews();
		// These extras come from the caller. An intent without them leaves the fields null.
		phone=getIntent().getStringExtra("phone");
		orderNo=getIntent().getStringExtra("orderNo");
		bookType=getIntent().getStringExtra("bookType");
		// Reservation results arrive on this action. The registration is undone in onDestroy.
		IntentFilter intentFilter = new IntentFilter("BroadcastAboutSuDiYi");
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter );
        // The dialog stays up from the moment a reservation is sent until updateProgress or the
        // exception path dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("预约箱格中");
        progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
            // The location text stays empty until onActivityResult fills it from a chosen site.
            if(tvBoxLocation.getText().toString()==null||tvBoxLocation.getText().toString().isEmpty()){
                Toast.makeText(this,"存放速递易网点不能为空",Toast.LENGTH_SHORT).show();
                break;
        	}else{
				if (isCheckedOne||isCheckedTwo||isCheckedThree) {
	                if(cbAgree.isChecked()){
	        			// A non-empty phone reserves the box directly. An empty phone skips the
	        			// network and hands the order data to SdyOrderActivity.
	        			if(!phone.isEmpty() ){
	        				progressDialog.show();
	                		new Thread(new Runnable (){
	                			public void run() {
	                                // Box sizes map to server codes in reverse order: small gives
	                                // "2", normal gives "1" and big gives "0". For example,
	                                // picking the little box posts boxType=2.
	                                String type="";
	                                if(isCheckedOne){
	                                    type="2";
	                                }else if(isCheckedTwo){
	                                    type="1";
	                                }else if(isCheckedThree){
	                                    type="0";
	                                }
	                				try {
	                					 // Returning from reserveBox does not end the flow. The
	                					 // dialog stays visible until the broadcast result is
	                					 // handled in updateProgress.
	                					 reserveBox(devNum,type,phone,orderNo,bookType);
                                         // small is still -1 only if no box status response has
                                         // ever been parsed in this process.
                                         if(small<0){
                                             Toast.makeText(BoxActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
                                         }
	                				} catch (Exception e) {
	                					e.printStackTrace();
	                					// Failures from the HTTP call or the JSON parse surface
	                					// here, and the dialog and toast are switched onto the
	                					// main thread.
	                					runOnUiThread(new Runnable() {
	                						public void run() {
	                							progressDialog.dismiss();
	                							Toast.makeText(BoxActivity.this,"预约失败",Toast.LENGTH_SHORT).show();
	                						}
	                					});
	                				}
	                			}
	                		}).start();
	        			}else{



                            String type="";
                            if(isCheckedOne){
                                type="2";
                            }else if(isCheckedTwo){
                                type="1";
                            }else if(isCheckedThree){
                                type="0";
                            }

                            // Every extra the caller supplied is copied one for one into the
                            // intent for SdyOrderActivity, together with the box choice made on
                            // this screen.
                            Intent callerIntent=getIntent();
                            String sendTime=callerIntent.getStringExtra("sendTime");
                            String totalMoney=callerIntent.getStringExtra("totalMoney");
                            String freight=callerIntent.getStringExtra("freight");
                            String subsidy=callerIntent.getStringExtra("subsidy");

                            // The values 36.0 and 103.0 are only fallbacks used when the caller
                            // did not pass coordinates.
                            senderLat=callerIntent.getDoubleExtra("senderLat",36.0);
                            senderLng=callerIntent.getDoubleExtra("senderLng",103.0);
                            receiverLat=callerIntent.getDoubleExtra("receiverLat",36.0);
                            receiverLng=callerIntent.getDoubleExtra("receiverLng",103.0);

                            senderName=callerIntent.getStringExtra("senderName");
                            receiverName=callerIntent.getStringExtra("receiverName");
                            senderLocationDetail=callerIntent.getStringExtra("senderLocationDetail");
                            receiverLocationDetail=callerIntent.getStringExtra("receiverLocationDetail");
                            senderPhone=callerIntent.getStringExtra("senderPhone");
                            receiverPhone=callerIntent.getStringExtra("receiverPhone");
                            goodsName=callerIntent.getStringExtra("goodsName");
                            goodsValue=callerIntent.getStringExtra("goodsValue");
                            weight=callerIntent.getStringExtra("weight");
                            remark=callerIntent.getStringExtra("remark");

                            sendWay=callerIntent.getStringExtra("sendWay");
                            receivingGoodsTime=callerIntent.getStringExtra("receivingGoodsTime");
                            goodsType=callerIntent.getStringExtra("goodsType");
                            isDianZi=callerIntent.getIntExtra("isDianZi",3);
                            dianziMoney=callerIntent.getStringExtra("dianziMoney");

                            Intent intent = new Intent(this, SdyOrderActivity.class);

                            intent.putExtra("sendTime",sendTime);
                            intent.putExtra("totalMoney",totalMoney);
                            intent.putExtra("freight",freight);
                            intent.putExtra("subsidy",subsidy);

                            intent.putExtra("senderLat",senderLat);
                            intent.putExtra("senderLng",senderLng);
                            intent.putExtra("receiverLat",receiverLat);
                            intent.putExtra("receiverLng",receiverLng);
                            intent.putExtra("receiverName",receiverName);
                            intent.putExtra("senderName",senderName);
                            intent.putExtra("receiverLocationDetail",receiverLocationDetail);
                            intent.putExtra("senderLocationDetail",senderLocationDetail);
                            intent.putExtra("senderPhone",senderPhone);
                            intent.putExtra("receiverPhone",receiverPhone);
                            intent.putExtra("goodsName",goodsName);
                            intent.putExtra("goodsValue",goodsValue);
                            intent.putExtra("weight",weight);
                            intent.putExtra("remark",remark);

                            intent.putExtra("sendWay",sendWay);
                            intent.putExtra("receivingGoodsTime",receivingGoodsTime);
                            intent.putExtra("goodsType",goodsType);
                            intent.putExtra("isDianZi",isDianZi);
                            intent.putExtra("dianziMoney",dianziMoney);


                            // No payment or order number exists yet on this path, so both are sent
                            // as empty strings.
                            intent.putExtra("paySenderFee","");
                            intent.putExtra("orderSn","");
                            intent.putExtra("boxType",type);
                            intent.putExtra("deviceId",devNum);


                            startActivity(intent);

                            }
	        		}else{
	        			Toast.makeText(this, "请先同意《箱格预约使用协议》", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "请选择一种箱子", Toast.LENGTH_SHORT).show();

				}
			}
			break;

		case R.id.tv_box_location:
			Intent intentlocation = new Intent(this, DevSearchActivity.class);
			// Request code 111 is matched in onActivityResult, together with result code 222 from
			// the search screen.
			startActivityForResult(intentlocation, 111);
			break;
			
		case R.id.ll_little_box:
			// Selecting a box highlights it and resets the other two, skipping any that are full.
			// Tapping an already selected box changes nothing, so there is no way to deselect.
			if (!isCheckedOne) {
				llLittleBox.setBackgroundResource(R.drawable.box_available);
				isCheckedOne = true;
				if (!twoBoxFull) {
					llNormalBox.setBackgroundResource(R.drawable.box_common);
					isCheckedTwo = false;
				}
				if (!thirdBoxFull) {
					llBigBox.setBackgroundResource(R.drawable.box_common);
					isCheckedThree = false;
				}
				
			}
			break;
		case R.id.ll_normal_box:
			if (!isCheckedTwo) {
				llNormalBox.setBackgroundResource(R.drawable.box_available);
				isCheckedTwo = true;
				if (!oneBoxFull) {
					llLittleBox.setBackgroundResource(R.drawable.box_common);
					isCheckedOne = false;
				}
				if (!thirdBoxFull) {
					llBigBox.setBackgroundResource(R.drawable.box_common);
					isCheckedThree = false;
				}
			}
			
			break;
		case R.id.ll_big_box:
			if (!isCheckedThree) {
				llBigBox.setBackgroundResource(R.drawable.box_available);
				isCheckedThree = true;
				if (!oneBoxFull) {
					llLittleBox.setBackgroundResource(R.drawable.box_common);
					isCheckedOne = false;
				}
				if (!twoBoxFull) {
					llNormalBox.setBackgroundResource(R.drawable.box_common);
					isCheckedTwo = false;
				}
			}
			break;
		case R.id.top_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//选择网点
		if (requestCode==111 && resultCode==222) {
			tvBoxLocation.setText(data.getStringExtra("name"));
			devNum = data.getStringExtra("num");
			// A new site clears the previous size choice before that site's box availability is
			// known.
			isCheckedOne = false;
			isCheckedTwo = false;
			isCheckedThree = false;
			/**
			 * 开启线程去刷新每个箱格状态
			 */
			new Thread(new Runnable(){
				public void run() {
					try {
						
						// One message is posted per size once the status call returns. For
						// example, small=0, medium=3 and big=0 post messages 1, 5 and 3, disabling
						// small and big and enabling medium. If the call throws, no message is
						// posted and the boxes keep their earlier state.
						getBoxStatus(devNum);
						if(small == 0){
							handler.sendEmptyMessage(1);
						}else{
							handler.sendEmptyMessage(4);
						}
						if(medium ==0){
							handler.sendEmptyMessage(2);
						}else{
							handler.sendEmptyMessage(5);
						}
						if(big == 0){
							handler.sendEmptyMessage(3);
						}else{
							handler.sendEmptyMessage(6);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	//返回box状态
		public static  void getBoxStatus(String devNum) throws Exception{
			// The base address is read from the "bubudao.locker" system property, falling back to
			// a built-in default. The form field deviceId is posted as UTF-8.
			String path = System.getProperty("bubudao.locker", "http://203.0.113.10:8080") + "/sia-project-web/json/getBoxStatus";
			HttpPost httpPost = new HttpPost(path);
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("deviceId",devNum));//拼接求  deviceId=
	        HttpEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
	        httpPost.setEntity(entity);
	        HttpClient httpClient = new DefaultHttpClient();
	    	HttpResponse httpResp = httpClient.execute(httpPost);
	    	String result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
	    	// The connection manager is shut down only after the response body has been read into
	    	// a string.
	    	httpClient.getConnectionManager().shutdown();
	    	System.out.println(result);
	    	//解析json
	    	JSONObject jsonObject = new JSONObject(result);
	    	// getInt throws if any of the three keys is missing or not numeric. The exception
	    	// reaches the caller's catch block, and the static counts set before the failure keep
	    	// their new values.
	    	small = jsonObject.getInt("small"); 
	    	medium = jsonObject.getInt("medium");
	    	big = jsonObject.getInt("big");
		}
		
		/**
		 * Posts deviceId, boxType, phone, orderNo and bookType as a UTF-8 form to the reserveBox
		 * endpoint and stores the returned sdyOrderLogId. A missing key or a body that is not JSON
		 * throws to the caller.
		 */
		public static  void reserveBox(String deviceId,String boxType,String phone,String orderNo,String bookType) throws Exception{
			String path = System.getProperty("bubudao.locker", "http://203.0.113.10:8080") + "/sia-project-web/json/reserveBox";
			HttpPost httpPost = new HttpPost(path);
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("deviceId",deviceId));
	        params.add(new BasicNameValuePair("boxType",boxType));
	        params.add(new BasicNameValuePair("phone",phone));
	        params.add(new BasicNameValuePair("orderNo",orderNo));
	        params.add(new BasicNameValuePair("bookType",bookType));
	        System.out.println(deviceId+" "+boxType +" "+phone+" "+orderNo+" "+bookType);
	        HttpEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
	        httpPost.setEntity(entity);
	        HttpClient httpClient = new DefaultHttpClient();
	    	HttpResponse httpResp = httpClient.execute(httpPost);
	    	String result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
	    	httpClient.getConnectionManager().shutdown();
	    	JSONObject jsonObject = new JSONObject(result);
	    	sdyOrderLogId = jsonObject.getInt("sdyOrderLogId");
	    	System.out.println(sdyOrderLogId);
		}

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate, so the receiver does not
        // outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The "type" extra holds a JSON string, and intents without it are ignored.
			String action = intent.getStringExtra("type");
			if (action != null) {
				updateProgress(action);
			}
		}

	};

    /**
     * Parses the broadcast JSON and reads the result field of its "content" object through
     * SDYCONTENT. The value "200" counts as success: bookType "1" opens MyGetCaseActivity with
     * arrived and noback set, bookType "2" opens MyCaseActivity with noback set, and any other
     * bookType only shows the toast. Any other result dismisses the dialog with a failure toast.
     */
    private void updateProgress( String action){
        try {
            JSONObject object = new JSONObject(action);
            if (object != null) {
				if("200".equals(SDYCONTENT.fromJson(object.optJSONObject("content")).result)){
					Toast.makeText(BoxActivity.this,"成功",Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					if(bookType.equals("1")){
						Intent intent=new Intent(BoxActivity.this,MyGetCaseActivity.class);
						intent.putExtra("arrived",true);
						intent.putExtra("noback",true);
						startActivity(intent);
					}else if(bookType.equals("2")){
						Intent intent=new Intent(BoxActivity.this,MyCaseActivity.class);
						intent.putExtra("noback",true);
						startActivity(intent);
					}
				}else{
					progressDialog.dismiss();
					Toast.makeText(BoxActivity.this,"预约失败",Toast.LENGTH_SHORT).show();
				}
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, so the progress dialog stays on screen.
            e.printStackTrace();
        }
    }

}
