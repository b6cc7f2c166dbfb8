/*
 * Shows the user's total, frozen and available amounts and links to the coupon, cashing, charge
 * and bill screens. onCreate binds the views and registers the clicks. It then fills the three
 * amounts from UserInfoModel's cached user. When the charge screen comes back with result 444 for
 * request 111, getInfo is called with the saved location. Once the GET_INFO reply reaches
 * OnMessageResponse, the cache is read again and the same three fields are refreshed.
 */
package com.talralio.bubudao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.model.UserInfoModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener, BusinessResponse{
	
	private ImageView topBack;
	private TextView tvBill,tvTotalMoney,tvAccountFrozen,tvAccountBalance;
	private Button btnCharge,btnCashing;
	private UserInfoModel userInfoModel;
	private SharedPreferences sharePreferences ;//读写配置文件
	private TextView topName;
	private LinearLayout llCoupon;
	

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_my_wallet);
		// assignViews must run before registerOnClick and before the setText calls below, because
		// both use the fields it assigns.
		assignViews();
		registerOnClick();
		userInfoModel = new UserInfoModel(this);
		userInfoModel.addResponseListener(this);
		// The amounts come from the cached user, so the screen fills without waiting on the
		// network.
		userInfoModel.readHomeDataCache();
		tvTotalMoney.setText(userInfoModel.user.totalMoney);
		tvAccountFrozen.setText(userInfoModel.user.accountFrozen);
		tvAccountBalance.setText(userInfoModel.user.accountBalance);
		sharePreferences = getSharedPreferences("userLocation", Context.MODE_PRIVATE);
	}

	private void registerOnClick() {
		topBack.setOnClickListener(this);
		btnCharge.setOnClickListener(this);
		btnCashing.setOnClickListener(this);
		tvBill.setOnClickListener(this);
		llCoupon.setOnClickListener(this);
	}

	private void assignViews() {
		topName = (TextView) findViewById(R.id.top_name);
		topName.setText("我的钱包");
		topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		tvBill = (TextView) findViewById(R.id.tv_setting);
		tvBill.setText("账单");
		tvBill.setVisibility(View.VISIBLE);
		btnCharge = (Button) findViewById(R.id.btn_charge);
		btnCashing = (Button) findViewById(R.id.btn_cashing);
		llCoupon = (LinearLayout) findViewById(R.id.ll_coupon);
		tvAccountBalance = (TextView) findViewById(R.id.tv_account_balance);
		tvAccountFrozen = (TextView) findViewById(R.id.tv_account_frozen);
		tvTotalMoney = (TextView) findViewById(R.id.tv_total_money);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_coupon:
			startActivity(new Intent(this,CouponActivity.class));
			break;
		case R.id.btn_cashing:
			startActivity(new Intent(this,CashingActivity.class));
			break;
		case R.id.btn_charge:
			// Request code 111 is matched in onActivityResult to trigger a refresh after a charge.
			startActivityForResult(new Intent(this,ChargeActivity.class),111);
			break;
		case R.id.top_back:
			finish();
			break;
		case R.id.tv_setting:
			startActivity(new Intent(this,BillActivity.class));
			break;
		default:
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 111 && resultCode == 444) {//用户充值成功时获取用户信息
			// The stored floats become strings by concatenation. When no location has been saved,
			// the defaults 39.90171 and 116.4172 are sent. The reply arrives later through
			// OnMessageResponse.
			userInfoModel.getInfo(sharePreferences.getFloat("lat", 39.90171f)+"", sharePreferences.getFloat("lng", 116.4172f)+"");
		}
		super.onActivityResult(requestCode, resultCode, data);
	};
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only the GET_INFO reply is handled. jo is not parsed here; the values are read again
		// through readHomeDataCache.
		if (url.endsWith(ServerConfig.GET_INFO)) {
			userInfoModel.readHomeDataCache();
			tvTotalMoney.setText(userInfoModel.user.totalMoney);
			tvAccountFrozen.setText(userInfoModel.user.accountFrozen);
			tvAccountBalance.setText(userInfoModel.user.accountBalance);
		}
	}
}
