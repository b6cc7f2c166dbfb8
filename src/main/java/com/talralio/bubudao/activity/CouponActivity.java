/*
 * Shows the user's coupons in a list. onCreate asks ChargeModel for them with this activity as the
 * listener. The GET_USER_BONUS answer then puts the model's list into a new CouponAdapter on the
 * list view.
 */
package com.talralio.bubudao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.adapter.CouponAdapter;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.entity.COUPON;
import com.talralio.bubudao.model.ChargeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券
 */
public class CouponActivity extends BaseActivity implements BusinessResponse {
    private TextView topName;
    private ImageView topBack;
    private ListView lvCoupon;
    private ChargeModel chargeModel;
    private CouponAdapter couponAdapter;
    /**
     * Replaced by the model's list on each answer rather than filled in place.
     */
    public List<COUPON> coupons = new ArrayList<COUPON>();

    private void assignViews() {

        topName = (TextView) findViewById(R.id.top_name);
        topName.setText("优惠券");
        topBack = (ImageView) findViewById(R.id.top_back);
        topBack.setVisibility(View.VISIBLE);
        lvCoupon = (ListView) findViewById(R.id.lv_coupon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_coupon);
        assignViews();
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        chargeModel = new ChargeModel(CouponActivity.this);
        chargeModel.addResponseListener(this);
        // Sent once on create. There is no refresh here, so the list shows what this first answer
        // returns.
        chargeModel.getUserBonus();


    }


    /**
     * 接收数据
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

        if (url.endsWith(ServerConfig.GET_USER_BONUS)) {

            coupons = chargeModel.coupons;
            // A new adapter is built and attached on each answer instead of notifying an old one.
            couponAdapter = new CouponAdapter(CouponActivity.this, coupons);
            lvCoupon.setAdapter(couponAdapter);
        }
    }

}
