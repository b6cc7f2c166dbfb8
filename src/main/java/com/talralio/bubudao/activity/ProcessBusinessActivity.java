/*
 * Shows the business certification review screen. It reads the same stored applyStatus as the
 * courier flow but has only three outcomes: "3" for success, "4" for failure with a retry button
 * that opens BusinessApplyActivity, and any other value for pending. initView must run after
 * setContentView because it both finds the views and applies the status; onCreate then attaches
 * listeners to the controls it found.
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
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.Global;

/**
 * 商务认证流程界面
 */

public class ProcessBusinessActivity extends BaseActivity {

    /** 上面的导航条箭头 */
    private ImageView topBack;
    /** title */
    private TextView topName;

    /** 认证进展图片 */
    private ImageView applyProgress;
    /** 认证进展文字 */
    private TextView applyText;

    /** 保存用户信息APPLICATIOSTATUS 1：未认证 2：待学习 3：完成学习（认证完成）4：审核失败 */
    public SharedPreferences shared;
    /** 判断条件 */
    private String applyStatus;

    /**
     * Made visible only when applyStatus is "4".
     */
    private Button btnTryAgain;

    /**
     * Row that starts the phone-call intent when tapped.
     */
    private LinearLayout llCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_business_progress);
        // Must come before the listeners below, because it assigns btnTryAgain and llCall.
        initView();

        // Opens the business application form again and leaves this screen on the back stack.
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProcessBusinessActivity.this, BusinessApplyActivity.class);
                startActivity(intent);
            }
        });

        llCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Global.callAction(ProcessBusinessActivity.this));
                // ACTION_CALL needs the CALL_PHONE permission granted, else the dialer opens, as in
                // the express flow; 888 is only the request code.
                intent.setData(Uri.parse("tel:4000000000"));
                startActivityForResult(intent, 888);
            }
        });
    }

    /**
     * Finds the views, wires the back arrow to finish(), and shows the status read from
     * preferences once.
     */
    private void initView() {
        btnTryAgain = (Button) findViewById(R.id.btn_try_agin);

        topBack = (ImageView) findViewById(R.id.top_back);
        topBack.setVisibility(View.VISIBLE);
        topBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        topName = (TextView) findViewById(R.id.top_name);
        topName.setText("资料审核");

        applyProgress = (ImageView) findViewById(R.id.apply_progress);
        applyText = (TextView) findViewById(R.id.apply_text);
        llCall = (LinearLayout) findViewById(R.id.ll_call);

        shared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);

        // Reads the same key that the courier screen uses, and defaults to "1" when the key is
        // absent.
        applyStatus = shared.getString("applyStatus", "1");

        if ("3".equals(applyStatus)) {
            applyProgress.setImageResource(R.mipmap.authentication_pic_success);
            applyText.setText(getResources().getText(R.string.business_apply_success));
        } else if ("4".equals(applyStatus)) {
            applyProgress.setImageResource(R.mipmap.iconfont_kulian);
            applyText.setText(getResources().getText(R.string.businrss_apply_fail));
            btnTryAgain.setVisibility(View.VISIBLE);
        } else {
            // Covers "1", "2" and any other value, so the courier study state "2" shows as pending
            // here.
            applyProgress.setImageResource(R.mipmap.iconfont_shuaxin);
            applyText.setText(getResources().getText(R.string.business_apply_status));
        }
    }

}
