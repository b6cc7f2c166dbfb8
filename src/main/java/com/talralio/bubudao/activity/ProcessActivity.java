/*
 * Shows the courier certification progress screen. It reads the stored applyStatus string from the
 * "userinfo" preferences and picks one of four outcomes, which sets the step check boxes, the
 * progress image, the message and which extra controls appear. assignViews must run after
 * setContentView, because it finds every view and also applies the status; the listeners set in
 * onCreate then use the fields it filled. In the failed state the retry button opens
 * ExpressApplyActivity, and the call row starts a phone intent whose action comes from
 * Global.callAction.
 */
package com.talralio.bubudao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.Global;

/**
 * 快递认证流程界面
 */

public class ProcessActivity extends BaseActivity {

    /** 上面的导航条箭头 */
    private ImageView topBack;
    /** title */
    private TextView topName;

    /** 认证进展图片 */
    private ImageView applyProgress;
    /** 认证进展文字 */
    private TextView applyText;

    /**
     * Step indicators for the status, study and success stages; assignViews unchecks all three,
     * then checks at most the one that matches applyStatus.
     */
    private CheckBox checkStatus;
    private CheckBox checkStudy;
    private CheckBox checkSuccess;

    /** 保存用户信息APPLICATIOSTATUS 1：未认证 2：待学习 3：完成学习（认证完成）4：审核失败 */
    public SharedPreferences shared;
    /** 判断条件 */
    private String applyStatus = "1";

    /**
     * Made visible only when applyStatus is "4"; its click opens the courier application screen
     * again.
     */
    private Button btnTryAgain;

    /**
     * Row that starts the phone-call intent when tapped.
     */
    private LinearLayout llCall;

    /**
     * Made visible only in the study state, applyStatus "2".
     */
    private LinearLayout llGuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated first, or the findViewById calls in assignViews would find
        // nothing.
        setContentView(R.layout.activity_process);

        assignViews();

        // This screen is not finished, so Back from the application screen returns here with the
        // old status still shown until it is recreated.
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProcessActivity.this, ExpressApplyActivity.class);
                startActivity(intent);
            }
        });

        llCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // ACTION_CALL places the call directly, which needs the CALL_PHONE permission
                // granted; without it the dialer opens with the number filled in.
                intent.setAction(Global.callAction(ProcessActivity.this));
                intent.setData(Uri.parse("tel:4000000000"));
                startActivityForResult(intent, 888);
            }
        });

    }

    /**
     * Finds the views, wires the back arrow to finish(), and then applies the saved status once;
     * the screen does not refresh if the status changes while it is open.
     */
    private void assignViews() {

        llGuid = (LinearLayout) findViewById(R.id.ll_guid);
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
        topName.setText("认证流程");

        applyProgress = (ImageView) findViewById(R.id.apply_progress);
        applyText = (TextView) findViewById(R.id.apply_text);

        checkStatus = (CheckBox) findViewById(R.id.check_status);
        checkStudy = (CheckBox) findViewById(R.id.check_study);
        checkSuccess = (CheckBox) findViewById(R.id.check_success);
        llCall = (LinearLayout) findViewById(R.id.ll_call);

        // Clears every step so that only the branch below decides which one is ticked.
        checkStatus.setChecked(false);
        checkStudy.setChecked(false);
        checkSuccess.setChecked(false);
        shared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // A missing key gives "1", which falls to the final else. For example, a new user sees the
        // status step ticked, the refresh icon and the apply_status text; an unknown value such as
        // "5" gets the same result.
        applyStatus = shared.getString("applyStatus", "1");

        // Calling equals on the literal means a null status goes to the else branch and does not
        // throw.
        if ("2".equals(applyStatus)) {
            checkStudy.setChecked(true);
            // The ticked step's label turns white; the other steps keep their layout colour.
            checkStudy.setTextColor(getResources().getColor(R.color.white));
            applyProgress.setImageResource(R.mipmap.authentication_pic_idsuccess);
            applyText.setText(getResources().getText(R.string.apply_study));
            llGuid.setVisibility(View.VISIBLE);
        } else if ("4".equals(applyStatus)) {
            checkStatus.setChecked(true);
            checkStatus.setTextColor(getResources().getColor(R.color.white));
            applyProgress.setImageResource(R.mipmap.iconfont_kulian);
            applyText.setText(getResources().getText(R.string.apply_fail));
            btnTryAgain.setVisibility(View.VISIBLE);
        } else if ("3".equals(applyStatus)) {
            checkSuccess.setChecked(true);
            checkSuccess.setTextColor(getResources().getColor(R.color.white));
            applyProgress.setImageResource(R.mipmap.authentication_pic_success);
            applyText.setText(getResources().getText(R.string.apply_success));
        } else {
            checkStatus.setChecked(true);
            checkStatus.setTextColor(getResources().getColor(R.color.white));
            applyProgress.setImageResource(R.mipmap.iconfont_shuaxin);
            applyText.setText(getResources().getText(R.string.apply_status));
        }
    }
}
