/*
 * Countdown bound to a resend button. Each tick disables it and shows the seconds left, with the
 * first two characters in red. On finish it restores the retry text and makes it clickable again.
 */
package com.talralio.bubudao.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

public class TimeCountUtil extends CountDownTimer {

    private Activity mActivity;

    private Button btn;

    public TimeCountUtil(Activity act, long millisInFuture, long countDownInterval, Button btn) {

        super(millisInFuture, countDownInterval);

        this.mActivity = act;
        this.btn = btn;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTick(long millisUntilFinished) {

        // 倒计时效果
        btn.setClickable(false);
        // Example: 45200 ms left shows "45秒后重发", and the red span then covers "45".
        btn.setText(millisUntilFinished / 1000 + "秒后重发");

        // 改变textview中文字的颜色
        Spannable span = new SpannableString(btn.getText().toString());
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                Color.RED);
        span.setSpan(foregroundColorSpan, 0, 2,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        btn.setText(span);

    }

    @SuppressLint("NewApi")
    @Override
    public void onFinish() {

        // Only the text and clickability are restored; the background is not touched.
        btn.setText("重新获取");
        btn.setClickable(true);
    }

}
