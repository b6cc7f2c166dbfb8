/*
 * Lets the user send either a complaint about one order or general feedback from a single screen,
 * and picks the mode from the order id in the "feed" extra. onCreate reads that extra before
 * assignViews, which uses it to set the title and hint, and then wires up the clicks. The submit
 * button sends the text through OrderModel or SettingModel. Both models report to
 * OnMessageResponse, which shows a toast and closes the screen when the reply URL matches the
 * request. A text watcher keeps a character counter current, and the top-right text starts a phone
 * call.
 */
package com.talralio.bubudao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.talralio.bubudao.config.Global;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.model.OrderModel;
import com.talralio.bubudao.model.SettingModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements BusinessResponse, View.OnClickListener {


    private OrderModel orderModel;
    private SettingModel settingModel;
    private EditText etFeed;
    private TextView tvNum;
    private Button btnSubmit;
    private String orderId = "";
    private TextView topPhone, topName;
    private ImageView topBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);

        // This must run before assignViews, which tests orderId to choose the title and hint; an
        // empty string selects feedback mode.
        orderId = getIntent().getStringExtra("feed");
        orderModel = new OrderModel(this);
        orderModel.addResponseListener(this);
        assignViews();
        registerOnClick();

        settingModel = new SettingModel(this);
        settingModel.addResponseListener(this);

        etFeed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length against 200, so 37 typed characters show
                // "37/200"; nothing here limits or cuts the text.
                tvNum.setText(etFeed.getText().length() + "/200");
            }
        });
    }

    private void assignViews() {
        etFeed = (EditText) findViewById(R.id.et_feed);
        tvNum = (TextView) findViewById(R.id.tv_num);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        topName = (TextView) findViewById(R.id.top_name);
        if (!orderId.isEmpty()) {//有订单号：订单投诉页面-投诉
            topName.setText("投诉");
            etFeed.setHint("请输入投诉内容");
        } else {
            topName.setText("意见反馈");
        }
        topBack = (ImageView) findViewById(R.id.top_back);
        topBack.setVisibility(View.VISIBLE);
        topPhone = (TextView) findViewById(R.id.tv_setting);
        topPhone.setText("客服电话");
        topPhone.setVisibility(View.VISIBLE);

    }

    private void registerOnClick() {
        btnSubmit.setOnClickListener(this);
        topPhone.setOnClickListener(this);
        topBack.setOnClickListener(this);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Both models report to this one listener, so the reply is told apart by its URL suffix;
        // replies for any other URL are ignored and the screen stays open.
        if (url.endsWith(ServerConfig.CREATE_FEED_BACK)) {
            Toast.makeText(FeedBackActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
            finish();
        } else if (url.endsWith(ServerConfig.ORDER_COMPLAIN)) {
            Toast.makeText(FeedBackActivity.this, "投诉成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.btn_submit:
                if (!orderId.isEmpty()) {//有订单号：订单投诉页面-投诉
                    // Only the complaint path refuses empty text; in feedback mode the text goes
                    // to SettingModel as typed.
                    if (!etFeed.getText().toString().isEmpty()) {
                        orderModel.orderComplain(orderId, etFeed.getText().toString());
                    } else {
                        Toast.makeText(FeedBackActivity.this, "投诉内容不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {//无订单号：意见反馈
                    settingModel.createFeedBack(etFeed.getText().toString());
                }
                break;
            case R.id.tv_setting:
                // Global.callAction supplies the action, while the number to dial is fixed in the
                // code.
                Intent intent = new Intent();
                // ACTION_CALL places the call directly rather than opening the dialer, so it needs
                // the CALL_PHONE permission granted; without it the dialer opens.
                intent.setAction(Global.callAction(this));
                intent.setData(Uri.parse("tel:4000000000"));
                startActivity(intent);
                break;
            default:
                break;
        }

    }
}
