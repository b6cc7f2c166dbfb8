/*
 * Shows the user's invite code, share image, invite counts and rewards, and opens a share dialog
 * for the code. Every figure comes from the cached user that readHomeDataCache loads in onCreate;
 * no request is made here, and that read must happen before any user field is used. initShare
 * builds the listener before the dialog can use it. onActivityResult passes results to UMShareAPI
 * so the share SDK can finish its callbacks when another app returns. The top-right text opens
 * RuleActivity.
 */
package com.talralio.bubudao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.view.WebImageView;
import com.talralio.bubudao.R;
import com.talralio.bubudao.dialog.ShareDialog;
import com.talralio.bubudao.model.UserInfoModel;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class InvitationActivity extends BaseActivity implements View.OnClickListener {

    private TextView topName;
    private ImageView topBack;
    private TextView tvGuide;
    private Button btnInvitation;
    private TextView tvBusinessNum;
    private TextView tvCourierNum;
    private TextView tvTotalNum;
    private TextView tvCourierAward;
    private TextView tvBusinessAward;
    private UserInfoModel userInfoModel;
    /**
     * Sum of the two invite counts: 3 businesses and 2 couriers show "总共邀请了5位好友".
     */
    private int total;
    private TextView tvInviteCode;
    private WebImageView ivShareCode;
    private UMShareListener umShareListener;
    private SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        assignViews();
        registerListener();
        initShare();
        userInfoModel = new UserInfoModel(this);
        // Fills userInfoModel.user from the cache; each field read on the following lines depends
        // on this call.
        userInfoModel.readHomeDataCache();
        tvInviteCode.setText("我的邀请码: " + userInfoModel.user.inviteCode);
        ivShareCode.setImageWithURL(this, userInfoModel.user.shareImage);
        tvBusinessNum.setText(userInfoModel.user.inviteBusiness + "位");
        tvCourierNum.setText(userInfoModel.user.inviteCourier + "位");
        total = userInfoModel.user.inviteBusiness + userInfoModel.user.inviteCourier;
        tvTotalNum.setText("总共邀请了" + total + "位好友");
        tvCourierAward.setText(userInfoModel.user.inviteCourierAward + "元");
        tvBusinessAward.setText(userInfoModel.user.inviteBusinessAward + "元");

    }

    private void initShare() {
        // Each outcome shows a toast that starts with the platform name: success, error or cancel.
        umShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(InvitationActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(InvitationActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(InvitationActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();

            }
        };
    }

    private void registerListener() {
        topBack.setOnClickListener(this);
        tvGuide.setOnClickListener(this);
        btnInvitation.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results from other apps arrive here, and passing them to UMShareAPI lets it call
        // umShareListener.
        UMShareAPI.get(InvitationActivity.this).onActivityResult(requestCode, resultCode, data);

    }

    private void assignViews() {
        topName = (TextView) findViewById(R.id.top_name);
        topName.setText("邀请有奖");
        topBack = (ImageView) findViewById(R.id.top_back);
        topBack.setVisibility(View.VISIBLE);
        // The shared title bar's tv_setting view is reused as the rules link, which matches the
        // tv_setting case in onClick.
        tvGuide = (TextView) findViewById(R.id.tv_setting);
        tvGuide.setText("邀请规则");
        tvGuide.setVisibility(View.VISIBLE);
        btnInvitation = (Button) findViewById(R.id.btn_invitation);
        tvInviteCode = (TextView) findViewById(R.id.tv_invite_code);
        ivShareCode = (WebImageView) findViewById(R.id.iv_share_code);
        tvBusinessNum = (TextView) findViewById(R.id.tv_business_num);
        tvCourierNum = (TextView) findViewById(R.id.tv_courier_num);
        tvTotalNum = (TextView) findViewById(R.id.tv_total_num);
        tvCourierAward = (TextView) findViewById(R.id.tv_courier_award);
        tvBusinessAward = (TextView) findViewById(R.id.tv_business_award);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.btn_invitation:
                // The share dialog opens only when the cached user has an invite code; otherwise
                // the tap does nothing.
                if (userInfoModel.user.inviteCode != null) {
                    ShareDialog shareDialog = new ShareDialog(this, umShareListener, userInfoModel.user.inviteCode);
                    shareDialog.show();
                }
                break;
            case R.id.tv_setting:
                Intent intent = new Intent(this, RuleActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
