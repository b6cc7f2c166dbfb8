/*
 * A share sheet at the bottom of the screen that invites someone to become a courier, appending
 * the caller's invite code to a fixed invitation text. The constructor stores the share callback,
 * the context and the code, and sizes the window to the full visible width. onCreate installs the
 * layout, and assignViews finds the option views and attaches this dialog as their click handler.
 * onClick builds a Umeng ShareAction for the chosen target (WeChat moments, a WeChat chat or SMS)
 * and dismisses the dialog right after calling share.
 */
package com.talralio.bubudao.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.talralio.bubudao.R;
import com.talralio.bubudao.config.ServerConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * The code is appended directly after this text with no separator, so a code of 8812 makes the
     * message end in 邀请码8812. A null code would append the text "null".
     */
    private String text = "邀请您成为步步到配送员，随时随地赚取外快，注册报名时请填写邀请码";
    private String code = "";
    private View dialogView;
    private LinearLayout llFriend;
    private LinearLayout llWeixin;
    private LinearLayout llWeibo;
    private LinearLayout llLj;
    /**
     * Must be an Activity, because onClick casts it to Activity for every ShareAction. Any other
     * context throws ClassCastException when an option is tapped.
     */
    private Context context;
    private UMShareListener umShareListener;

    public ShareDialog(Context context, UMShareListener umShareListener, String code) {
        super(context, R.style.customer_dialog);
        this.umShareListener = umShareListener;
        this.context = context;
        this.code = code;
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.transparentFrameWindowStyle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        // Uses the full visible width with no reduction, because the sheet spans the bottom edge.
        dialogView.setMinimumWidth(displayRectangle.width());
        dialogView.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    private void assignViews() {
        llFriend = (LinearLayout) findViewById(R.id.ll_friend);
        llWeixin = (LinearLayout) findViewById(R.id.ll_weixin);
        llWeibo = (LinearLayout) findViewById(R.id.ll_weibo);
        llLj = (LinearLayout) findViewById(R.id.ll_lj);
        setListener();
    }

    private void setListener() {
        llFriend.setOnClickListener(this);
        llWeixin.setOnClickListener(this);
        llLj.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_friend:
                // Only the moments share sets a title. Both WeChat shares attach the app logo
                // decoded from resources and link to the share page under ServerConfig.WEB_URL.
                UMImage thumb = new UMImage((Activity) context, BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                        .withTitle(text + code)
                        .withText(text + code)
                        .withMedia(thumb)
                        .withTargetUrl(ServerConfig.WEB_URL + "web/share/share.html")
                        .share();
                this.dismiss();
                break;
            case R.id.ll_weixin:
                UMImage images = new UMImage((Activity) context, BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                        .withText(text + code)
                        .withMedia(images)
                        .withTargetUrl(ServerConfig.WEB_URL + "web/share/share.html")
                        .share();
                this.dismiss();
                break;
            case R.id.ll_lj:
                // SMS carries text only, so the share page URL is joined straight onto the message
                // body after the code.
                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.SMS).setCallback(umShareListener)
                        .withText(text + code + ServerConfig.WEB_URL + "web/share/share.html")
                        .share();
                this.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dialogView);
        assignViews();
    }
}
