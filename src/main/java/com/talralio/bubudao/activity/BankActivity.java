/*
 * Lets the user choose a bank and returns its name to the caller. onCreate asks a ChargeModel for
 * the bank list, and OnMessageResponse fills the ListView once it arrives. The confirm button
 * finds the checked row among the visible rows and finishes with result 888 and a "bankName"
 * extra. The savings and credit radio buttons are kept mutually exclusive.
 */
package com.talralio.bubudao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.adapter.BankAdapter;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.entity.BANK;
import com.talralio.bubudao.model.ChargeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行列表
 */
public class BankActivity extends BaseActivity implements BusinessResponse, CompoundButton.OnCheckedChangeListener{

	private RadioButton cbSavings, cbCredit;
	private LinearLayout llSavings, llCredit;
	private ImageView topBack;
	private Button btnSure;
	private ListView lvBank;
	private TextView topName;
	private ChargeModel chargeModel;
	/**
	 * Stays null until a checked row is found; the confirm button will not finish while it is
	 * null.
	 */
	private String bankName = null;
	/**
	 * Replaced by the model's list on each bank-list reply; row positions index into it.
	 */
	private List<BANK> banks = new ArrayList<BANK>();
	private BankAdapter bankAdapter;
	/**
	 * 存放存储被选中的选项
	 */
	@SuppressWarnings("unused")
	private List beSelectedData = new ArrayList();

	/**
	 * 存放选中条目状态
	 */

	@SuppressWarnings("rawtypes")
	private Map<Integer, Boolean> isSelected;

	private void assignViews() {
		btnSure = (Button)findViewById(R.id.btn_sure);
		llSavings = (LinearLayout)findViewById(R.id.ll_savings);
		cbSavings = (RadioButton)findViewById(R.id.cb_savings);
		llCredit = (LinearLayout)findViewById(R.id.ll_credit);
		cbCredit = (RadioButton)findViewById(R.id.cb_credit);
		lvBank = (ListView)findViewById(R.id.lv_bank);
		topName = (TextView)findViewById(R.id.top_name);
		topName.setText("银行");
		topBack = (ImageView)findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank);
		assignViews();
		chargeModel = new ChargeModel(this);
		chargeModel.addResponseListener(this);
		chargeModel.getBankList();
		topBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BankActivity.this.finish();
				
			}
		});
		cbCredit.setOnCheckedChangeListener(this);
		cbSavings.setOnCheckedChangeListener(this);
		btnSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// only the visible rows exist as child views
				int first = lvBank.getFirstVisiblePosition();
				int childCount = lvBank.getChildCount();
				for(int i = 0; i <childCount; i++){
					// Each visible row must hold a radio button with id rb_bank.
					RadioButton rdoBtn = (RadioButton)lvBank.getChildAt(i).findViewById(R.id.rb_bank);
					if(rdoBtn.isChecked()){
						// Child i sits at adapter position first + i, e.g. with row 4 first on
						// screen, child 2 maps to banks.get(6). If several visible rows are
						// checked, the last one wins.
						bankName = banks.get(first + i).bankName;
					}
				}
				if(bankName == null){
					Toast.makeText(BankActivity.this, "请选择一家银行", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					intent.putExtra("bankName", bankName);
					// The caller reads result code 888 and the "bankName" extra.
					setResult(888, intent);
					finish();
				}
			}
		});
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if(url.endsWith(ServerConfig.GET_BANK_LIST)){
			// A new adapter is built on each reply, so a repeated reply redraws the whole list.
			banks = chargeModel.banks;
			bankAdapter = new BankAdapter(banks, this);
			lvBank.setAdapter(bankAdapter);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_savings:
			// Only a check clears the other box; the setChecked(false) call fires this listener
			// again with isChecked false, which changes nothing, so it does not loop.
			if(isChecked){
				cbCredit.setChecked(false);
			}
			break;
		case R.id.cb_credit:
			if(isChecked){
				cbSavings.setChecked(false);
			}
			break;
		default:
			break;
		}
	}
}
