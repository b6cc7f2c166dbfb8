/*
 * A sheet anchored to the bottom of the screen that offers three choices for a picture: take a
 * photo, pick one from the album, or cancel. The themed constructor sizes and positions the window
 * and inflates the layout. onCreate installs the layout and registers the dialog itself as the
 * click listener for all three views. onClick maps each view id to takePhoto, uploadPhoto or
 * dismiss.
 */
package com.talralio.bubudao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.talralio.bubudao.R;

/**
 * 选择图片
 */
public class SelectImageDialog extends Dialog implements View.OnClickListener{
    private LayoutInflater layoutInflater;
    private TextView photo_cancel, photo_take, photo_ablum;
    private View dialogView;

    public SelectImageDialog(Context context) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
    }

    public SelectImageDialog(Context context, int theme) {
        super(context, theme);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // Gravity BOTTOM pins the dialog to the lower edge, and the window animation style
        // controls how it appears and disappears.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.transparentFrameWindowStyle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_userimage, null);
        // The minimum width is 90% of the visible frame, so a 1080 px frame gives 972 px.
        dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        dialogView.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dialogView);
        photo_cancel = (TextView) findViewById(R.id.photo_cancel);
        photo_take = (TextView) findViewById(R.id.photo_take);
        photo_ablum = (TextView) findViewById(R.id.photo_ablum);
        photo_ablum.setOnClickListener(this);
        photo_take.setOnClickListener(this);
        photo_cancel.setOnClickListener(this);
    }

    /**
     * Called from onClick for the take-photo view. The dialog stays open afterwards, because only
     * the cancel view dismisses it.
     */
    public void takePhoto() {
    }

    public void uploadPhoto() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_take:
                //拍照
                takePhoto();
                break;
            case R.id.photo_ablum:
                //相册
                uploadPhoto();
                break;
            case R.id.photo_cancel:
                //关闭选择图片的界面
                dismiss();
                break;
            default:
                break;
        }

    }
}
