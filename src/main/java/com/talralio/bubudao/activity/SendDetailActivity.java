/*
 * Collects the goods details of a send order and passes them on, with the sender and receiver data
 * from the starting Intent. onCreate asks GoodsModel for goods categories and UserInfoModel for
 * vehicles. OnMessageResponse swaps those lists into goodsCates and vehicles, which the two picker
 * dialogs read when they open. The submit button validates the form, applies the advance and value
 * limits, and starts ChooseTypeActivity with every field as extras. A freight-calculation response
 * opens CaculateResultActivity with request code 111, and a 111 result from it finishes this
 * activity with the same code.
 */
package com.talralio.bubudao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.adapter.PickerAdapter;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.dialog.PickerDialog;
import com.talralio.bubudao.model.GoodsModel;
import com.talralio.bubudao.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发单
 */
public class SendDetailActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	private ImageView topBack;
	private LinearLayout llCate, llTransport;
	private TextView tvGoodsCate, tvTransportType, tvAttention, tvAgreement;
	private EditText tvWeight,etGoodsName,etRemark,etMoney,etPrice;
	private Button btnCalculation;
	private UserInfoModel userInfoModel;
	private GoodsModel goodsModel;
	/**
	 * Empty until the goods-type response replaces this reference with goodsModel.goodsCates, so
	 * the category picker shows no rows before then.
	 */
	public List<String> goodsCates = new ArrayList<String>();
	/**
	 * Same for transport types: replaced by userInfoModel.vehicles when the vehicle-list response
	 * arrives.
	 */
	public List<String> vehicles = new ArrayList<String>();
	/**
	 * Copied from the starting Intent in onCreate; when an extra is missing, each latitude falls
	 * back to 103 and each longitude to 36.
	 */
	private double senderLat, senderLng, receiverLat, receiverLng;
	/**
	 * Copied from Intent extras; each is null when its extra is absent. onClick calls isEmpty on
	 * receivingGoodsTime as one of the required fields, so the caller needs to supply it.
	 */
	private String senderName, receiverName, senderLocationDetail,
			receiverLocationDetail, senderPhone, receiverPhone, remark,
			receivingGoodsTime;
	/**
	 * Filled only in the freight-calculation branch of OnMessageResponse; onClick declares locals
	 * of the same names instead, so the submit button leaves these fields untouched.
	 */
	private String goodsName, goodsValue, weight, sendWay, goodsType,
			dianziMoney;
	/**
	 * 1 when the advance checkbox is checked, 2 otherwise; set together with the fields above.
	 */
	private int isDianZi;
	private CheckBox cbMoney;
	private TextView topName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_detail);

		assignViews();
		register();

		// Both models report back through OnMessageResponse on this activity, which tells their
		// replies apart by URL suffix.
		goodsModel = new GoodsModel(this);
		goodsModel.addResponseListener(this);
		goodsModel.getGoodsType();

		userInfoModel = new UserInfoModel(this);
		userInfoModel.addResponseListener(this);
		userInfoModel.getVehicleList();
		userInfoModel.readHomeDataCache();

		// 获取Intent发过来的数据
		senderLat = getIntent().getDoubleExtra("senderLat", 103);
		senderLng = getIntent().getDoubleExtra("senderLng", 36);
		receiverLat = getIntent().getDoubleExtra("receiverLat", 103);
		receiverLng = getIntent().getDoubleExtra("receiverLng", 36);
		senderName = getIntent().getStringExtra("senderName");
		receiverName = getIntent().getStringExtra("receiverName");
		senderLocationDetail = getIntent()
				.getStringExtra("senderLocationDetail");
		receiverLocationDetail = getIntent().getStringExtra(
				"receiverLocationDetail");
		senderPhone = getIntent().getStringExtra("senderPhone");
		receiverPhone = getIntent().getStringExtra("receiverPhone");
		receivingGoodsTime = getIntent().getStringExtra("receivingGoodsTime");
	}

	private void assignViews() {
		topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		topName = (TextView) findViewById(R.id.top_name);
		topName.setText("发单");
		tvAttention = (TextView) findViewById(R.id.tv_setting);
		llCate = (LinearLayout) findViewById(R.id.ll_cate);
		tvGoodsCate = (TextView) findViewById(R.id.tv_goods_cate);
		llTransport = (LinearLayout) findViewById(R.id.ll_transport);
		tvTransportType = (TextView) findViewById(R.id.tv_transport_type);
		etGoodsName=(EditText)findViewById(R.id.et_goods_name);
		tvWeight = (EditText) findViewById(R.id.tv_weight);
		etPrice=(EditText)findViewById(R.id.et_price);
		etRemark=(EditText)findViewById(R.id.et_remark);
		cbMoney=(CheckBox)findViewById(R.id.cb_money);
		etMoney=(EditText)findViewById(R.id.et_money);
		btnCalculation = (Button) findViewById(R.id.btn_calculation);
		tvAttention = (TextView) findViewById(R.id.tv_setting);
		tvAgreement=(TextView)findViewById(R.id.tv_agreement);
		tvAttention.setVisibility(View.VISIBLE);
		// The advance amount stays disabled until cbMoney is checked; the listener added in
		// register keeps the two in step.
		etMoney.setEnabled(false);
		
	}

	private void register() {
		topBack.setOnClickListener(this);
		llCate.setOnClickListener(this);
		llTransport.setOnClickListener(this);
		btnCalculation.setOnClickListener(this);
		topBack.setOnClickListener(this);
		tvAttention.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
		cbMoney.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking clears the amount as well as disabling it, so an advance typed
				// earlier is read as an empty dianziMoney once the box is off.
				if(!isChecked){                                           //如果为false
					 //重置，clean 按钮
					 etMoney.setText("");
					 etMoney.setEnabled(false);
		         }else{  
		        	 etMoney.setEnabled(true); 
		         }
			}
			
        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.tv_setting:
			startActivity(new Intent(SendDetailActivity.this,AgreementActivity.class).putExtra("type", "attention"));
			break;
		case R.id.tv_agreement:
			startActivity(new Intent(SendDetailActivity.this,AgreementActivity.class).putExtra("type", "dangerous"));
			break;
		case R.id.ll_cate:
			// The anonymous listener reads the outer goodsCates field, so a click after the
			// goods-type response shows the model's list; position indexes that same list.
			new PickerDialog(this, new PickerAdapter.ItemSelectListener() {
				@Override
				public void onItemSelected(int position) {
					tvGoodsCate.setText(goodsCates.get(position));
				}

				@Override
				public int getCount() {
					return goodsCates.size();
				}

				@Override
				public String getText(int position) {
					return goodsCates.get(position);
				}
			}).show();
			break;
		case R.id.ll_transport:
			// Same picker pattern over vehicles; the chosen entry becomes the transport text that
			// onClick later reads as sendWay.
			new PickerDialog(this, new PickerAdapter.ItemSelectListener() {
				@Override
				public void onItemSelected(int position) {
					tvTransportType.setText(vehicles.get(position)
							.toString());
				}

				@Override
				public int getCount() {
					return vehicles.size();
				}

				@Override
				public String getText(int position) {
					return vehicles.get(position);
				}
			}).show();
			break;
		case R.id.btn_calculation:   
			// These locals shadow the fields of the same names; each value is read straight from
			// the form at the moment of the click.
			String goodsValue=etPrice.getText().toString();
			String weight= tvWeight.getText().toString();
			String sendWay=tvTransportType.getText().toString();
			String goodsType=tvGoodsCate.getText().toString();
			String goodsName=etGoodsName.getText().toString();
			// 1 means an advance is requested, 2 means none; the value is passed on as the
			// isDianzi extra.
			int isDianzi;
			if(cbMoney.isChecked()){
				isDianzi=1;
			}else{
				isDianzi=2;
			}
			// Empty whenever the box is unchecked, because the checkbox listener clears this
			// field.
			String dianziMoney=etMoney.getText().toString();
            // All six fields are required. Only the first missing one is reported, checked in this
            // order: category, name, weight, value, transport, pickup time.
            if(goodsName.isEmpty()||goodsValue.isEmpty()||weight.isEmpty()||sendWay.isEmpty()||receivingGoodsTime.isEmpty()||goodsType.isEmpty()){
            	if(goodsType.isEmpty()){
            		Toast.makeText(SendDetailActivity.this, "请选择物品种类", Toast.LENGTH_SHORT).show();
            	}else if(goodsName.isEmpty()){
            		Toast.makeText(SendDetailActivity.this, "请输入物品名称", Toast.LENGTH_SHORT).show();
            	}else if(weight.isEmpty()){
            		Toast.makeText(SendDetailActivity.this, "请输入物品重量", Toast.LENGTH_SHORT).show();
            	}else if(goodsValue.isEmpty()){
            		Toast.makeText(SendDetailActivity.this, "请输入物品价值", Toast.LENGTH_SHORT).show();
            	}else if(sendWay.isEmpty()){
            		Toast.makeText(SendDetailActivity.this, "请选择送货方式", Toast.LENGTH_SHORT).show();
            	}else if(receivingGoodsTime.isEmpty()){
            		Toast.makeText(SendDetailActivity.this, "请选择取件时间", Toast.LENGTH_SHORT).show();
            	}
            	else if(Float.valueOf(etMoney.getText().toString())>Float.valueOf(etPrice.getText().toString())){
					Toast.makeText(SendDetailActivity.this, "垫资金额应小于发单金额", Toast.LENGTH_SHORT).show();
				}
           }
            else {
            	// Advance path, checked in order: amount present, amount not above the value,
            	// value below 5000, amount below the account balance. For example, a value of 4000
            	// with an advance of 300 and a balance of 1000 passes all four and opens
            	// ChooseTypeActivity.
            	if(isDianzi==1){           //说明：当用户选择“是”的时候
            		if(dianziMoney.isEmpty()){
            			Toast.makeText(SendDetailActivity.this, "垫资金额不能为空", Toast.LENGTH_SHORT).show();
            		}else{
            			// excess is the advance minus the value. For example, an advance of 300 on a
            			// value of 500 gives -200, which passes, and equal amounts give 0, which
            			// also passes. Float.valueOf throws NumberFormatException on text that is
            			// not a number.
            			double excess=Float.valueOf(dianziMoney)-Float.valueOf(goodsValue);
            	    	if(excess<=0){                  //判断垫资金额是否小于发单金额
            	    		// The limit is strict: a value of 4999.99 passes, while 5000 is
            	    		// rejected with the message below. Double.valueOf throws
            	    		// NumberFormatException on text that is not a number.
            	    		if(Double.valueOf(etPrice.getText().toString())<5000){
            	    			// Also strict: an advance equal to
            	    			// userInfoModel.user.accountBalance is rejected.
            	    			if(Float.valueOf(dianziMoney)<Double.valueOf(userInfoModel.user.accountBalance)){      //判断用户输入的垫资金额是否小于可提现金额
               	    				Intent intent = new Intent(SendDetailActivity.this, ChooseTypeActivity.class);
               	    			intent.putExtra("receiverName", receiverName);
               	    			intent.putExtra("senderName", senderName);
               	    			intent.putExtra("receiverLocationDetail",
               	    					receiverLocationDetail);
               	    			intent.putExtra("senderLocationDetail",
               	    					senderLocationDetail);
               	    			intent.putExtra("senderPhone", senderPhone);
               	    			intent.putExtra("receiverPhone", receiverPhone);
               	    			// An empty remark is sent as "无" rather than as an empty string.
               	    			remark = etRemark.getText().toString();
               	                if (remark.isEmpty()) {
               	                    remark = "无";    
               				    }
               	    			intent.putExtra("remark", remark);
               	    			intent.putExtra("senderLat", senderLat);
               	    			intent.putExtra("senderLng", senderLng);
               	    			intent.putExtra("receiverLat", receiverLat);
               	    			intent.putExtra("receiverLng", receiverLng);
               	    			intent.putExtra("goodsValue",goodsValue);
               	    			intent.putExtra("weight",weight);
               	    			intent.putExtra("sendWay",sendWay);
               	    			intent.putExtra("receivingGoodsTime",receivingGoodsTime);
               	    			intent.putExtra("goodsType",goodsType);
               	    			// Sent under the key "isDianzi", while the freight branch below
               	    			// uses "isDianZi", so each receiving activity has to read its own
               	    			// spelling.
               	    			intent.putExtra("isDianzi",isDianzi);
               	    			intent.putExtra("dianziMoney", dianziMoney);
               	    			intent.putExtra("goodsName", goodsName);
               	    			startActivity(intent);
                 			}else{
                 				Toast.makeText(SendDetailActivity.this, "垫资金额必须小于可体现金额", Toast.LENGTH_SHORT).show();
                 			} 
            	    		}else{
                 			Toast.makeText(SendDetailActivity.this, "物品价值不能大于5000", Toast.LENGTH_SHORT).show();
                 		}
              		}else{
              			Toast.makeText(SendDetailActivity.this, "垫资金额不能大于物品价值", Toast.LENGTH_SHORT).show();
              		}
            	}
          } 
			else{                                  //说明：当用户选择“否”的时候
				// Without an advance, only the value limit applies; dianziMoney is still sent, and
				// it is empty here because the amount field is cleared or was never enabled.
				if(Double.valueOf(etPrice.getText().toString())<5000){             //判断物品价值是否小于5000
					Intent intent = new Intent(SendDetailActivity.this, ChooseTypeActivity.class);
					intent.putExtra("receiverName", receiverName);
					intent.putExtra("senderName", senderName);
					intent.putExtra("receiverLocationDetail",
							receiverLocationDetail);
					intent.putExtra("senderLocationDetail",
							senderLocationDetail);
					intent.putExtra("senderPhone", senderPhone);
					intent.putExtra("receiverPhone", receiverPhone);
					remark = etRemark.getText().toString();
	                if (remark.isEmpty()) {
	                    remark = "无";    
				    }
					intent.putExtra("remark", remark);
					intent.putExtra("senderLat", senderLat);
					intent.putExtra("senderLng", senderLng);
					intent.putExtra("receiverLat", receiverLat);
					intent.putExtra("receiverLng", receiverLng);
					intent.putExtra("goodsValue",goodsValue);
					intent.putExtra("weight",weight);
					intent.putExtra("sendWay",sendWay);
					intent.putExtra("receivingGoodsTime",receivingGoodsTime);
					intent.putExtra("goodsType",goodsType);
					intent.putExtra("isDianzi",isDianzi);
					intent.putExtra("dianziMoney", dianziMoney);
					intent.putExtra("goodsName", goodsName);
					startActivity(intent);
				}else{
					Toast.makeText(SendDetailActivity.this, "物品价值不能大于5000", Toast.LENGTH_SHORT).show();
				}
			}
            }
            break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Replies from both models arrive here; the URL suffix picks the branch, and a URL that
		// matches none of the suffixes is ignored.
		if (url.endsWith(ServerConfig.GET_GOODS_TYPE)) {
			// Replaces the reference rather than the contents, so goodsCates and
			// goodsModel.goodsCates are the same list from here on.
			goodsCates = goodsModel.goodsCates;
		} else if (url.endsWith(ServerConfig.GET_VEHICLE_LIST)) {
			vehicles = userInfoModel.vehicles;
		} else if (url.endsWith(ServerConfig.CALCULATE_FREIGHT)) {
			// The four freight values are read off goodsModel.freight and forwarded unchanged as
			// extras.
			String sendTime = goodsModel.freight.sendTime;
			String totalMoney = goodsModel.freight.totalMoney;
			String freight=goodsModel.freight.freight;
			String subsidy=goodsModel.freight.subsidy;
			
			// Unlike onClick, this branch stores the form values in the fields and then builds the
			// extras from them, applying the same "无" default to the remark.
			goodsName=etGoodsName.getText().toString();
			goodsValue=etPrice.getText().toString();
			weight= tvWeight.getText().toString();
			remark= etRemark.getText().toString();
			 if (remark.isEmpty()) {
	                remark = "无";
			    }
			sendWay=tvTransportType.getText().toString();
			goodsType=tvGoodsCate.getText().toString();
			if(cbMoney.isChecked()){
				isDianZi=1;
			}else{
				isDianZi=2;
			}
			
			dianziMoney=etMoney.getText().toString();
			
			Intent intent = new Intent(SendDetailActivity.this,CaculateResultActivity.class);
			intent.putExtra("sendTime", sendTime);
			intent.putExtra("totalMoney", totalMoney);
			intent.putExtra("freight", freight);
			intent.putExtra("subsidy", subsidy);
			intent.putExtra("senderLat", senderLat);
			intent.putExtra("senderLng", senderLng);
			intent.putExtra("receiverLat", receiverLat);
			intent.putExtra("receiverLng", receiverLng);
			intent.putExtra("receiverName", receiverName);
			intent.putExtra("senderName", senderName);
			intent.putExtra("receiverLocationDetail",
					receiverLocationDetail);
			intent.putExtra("senderLocationDetail",
					senderLocationDetail);
			intent.putExtra("senderPhone", senderPhone);
			intent.putExtra("receiverPhone", receiverPhone);
			intent.putExtra("goodsName",goodsName);
			intent.putExtra("goodsValue",goodsValue);
			intent.putExtra("weight",weight);
			intent.putExtra("remark",remark);
			intent.putExtra("sendWay",sendWay);
			intent.putExtra("receivingGoodsTime",receivingGoodsTime);
			intent.putExtra("goodsType",goodsType);
			intent.putExtra("isDianZi",isDianZi);
			intent.putExtra("dianziMoney",dianziMoney);
			// The result page receives empty strings for paySenderFee and orderSn.
			intent.putExtra("paySenderFee","");
			intent.putExtra("orderSn","");
	        // Request code 111 is matched in onActivityResult below.
	        startActivityForResult(intent, 111);  
		}
	}
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  
    {  
        // Both the request code and the result code must be 111; then this activity returns 111 to
        // its own caller and closes, passing the result one step further back.
        if (requestCode == 111 && resultCode == 111)  
        {  
            setResult(111);
            finish(); 
        }
        // The superclass still receives every result, whether matched or not.
        super.onActivityResult(requestCode, resultCode, data);  
    }   
}
