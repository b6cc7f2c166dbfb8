/*
 * Collects withdrawal details (amount, bank, holder name, card number and phone) and submits them
 * through ChargeModel.takeOutMoney. The bank name is chosen on BankActivity and returned through
 * onActivityResult. The server's TAKE_OUT_MONEY reply shows a success toast and closes the screen.
 */
package com.talralio.bubudao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.model.ChargeModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CashingActivity extends BaseActivity implements View.OnClickListener, BusinessResponse{
	private ImageView topBack;	//顶部返回
	private TextView topName;	//顶部名称
	private EditText etMoney;
	private TextView tvBank;
	private EditText etName;
	private EditText etCard;
	private EditText etPhone;
	private Button btnCashing;
	
	private ChargeModel chargeModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashing);
		assignViews();
		registerOnClick();
		chargeModel = new ChargeModel(this);
		chargeModel.addResponseListener(this);
	}
	private void registerOnClick() {
		topBack.setOnClickListener(this);
		tvBank.setOnClickListener(this);
		btnCashing.setOnClickListener(this);
	}
	/**
	 * Must run before registerOnClick, which uses these fields; also makes the back arrow visible.
	 */
	private void assignViews() {
		topName = (TextView) findViewById(R.id.top_name);
		topName.setText("提现");
		topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		etMoney = (EditText) findViewById(R.id.et_money);
		tvBank = (TextView) findViewById(R.id.tv_bank);
		etName = (EditText) findViewById(R.id.et_name);
		etCard = (EditText) findViewById(R.id.et_card);
		etPhone = (EditText) findViewById(R.id.et_phone);
		btnCashing = (Button) findViewById(R.id.btn_cashing);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.tv_bank:
			// The same code 888 is checked, together with result 888, in onActivityResult.
			Intent intent = new Intent(this,BankActivity.class);
			this.startActivityForResult(intent, 888);
			break;
		case R.id.btn_cashing:
			String userName = etName.getText().toString();
			String bankName = tvBank.getText().toString();
			String bankCard = etCard.getText().toString();
			String phone = etPhone.getText().toString();
			String money = etMoney.getText().toString();
			// Only emptiness is checked; the amount, card number and phone are passed on as typed.
			if(userName.isEmpty() || bankCard.isEmpty() ||  bankName.isEmpty() || phone.isEmpty() || money.isEmpty()) {
				Toast.makeText(this, "请完善信息", Toast.LENGTH_SHORT).show();
			} else {
				chargeModel.takeOutMoney(userName, bankName, bankCard, phone, money);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Any reply for this URL is shown as success and closes the screen; jo is not read.
		if (url.endsWith(ServerConfig.TAKE_OUT_MONEY)) {
			Toast.makeText(this, "提现成功", Toast.LENGTH_SHORT).show();
			this.finish();
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request and result codes must be 888; a null bankName leaves the current text
		// in place.
		if(requestCode == 888 && resultCode == 888) {//银行回调
			String bankName = data.getStringExtra("bankName");
			if(bankName != null) {
				tvBank.setText(bankName);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
