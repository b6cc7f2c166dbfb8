/*
 * A confirmation dialog that shows a payment amount and the wallet balance, and passes both button
 * taps back to the caller. The constructor stores the listener and both amounts and inflates the
 * layout. onCreate then installs the layout, finds the views and writes the stored amounts into
 * them, so the setters work only after the dialog has been created. Neither button dismisses the
 * dialog, so closing it is left to the listener.
 */
package com.talralio.bubudao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talralio.bubudao.R;

public class IsIssueDialog extends Dialog {
    private String payMoney;
    private View dialogView;
    private String walletMoney;
    private BtnOnClikListener listener;
    private Button btnCancle;
    private Button btnCommit;
    private TextView tvWalletMoney;
    private TextView tvPayMoney;

    /**
     * Must run after setContentView in onCreate, because before that findViewById finds nothing
     * and these fields stay null.
     */
    private void assignViews() {
        btnCancle = (Button) findViewById(R.id.btn_cancle);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        tvWalletMoney = (TextView) findViewById(R.id.tv_wallet_money);
        tvPayMoney = (TextView) findViewById(R.id.tv_pay_money);
    }

    public IsIssueDialog(Context context, BtnOnClikListener listener, String payMoney, String walletMoney) {
        super(context, R.style.dialog);
        this.listener = listener;
        this.payMoney = payMoney;
        this.walletMoney = walletMoney;
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_issue, null);
        // The minimum width is 70% of the visible frame width, so a 1080 px frame gives 756 px.
        dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.7f));
        dialogView.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dialogView);
        assignViews();
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancleBtnClick();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommitBtnClick(btnCommit);
            }
        });
        setPayMoney(payMoney);
        setWalletMoney(walletMoney);
        // This replaces the true set in the constructor, so once the dialog is shown a tap outside
        // it no longer closes it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Wraps the amount in a label with a yuan suffix, so "12.5" becomes 支付金额:12.5元. Calling this
     * before onCreate throws, because tvPayMoney is still null.
     */
    public void setPayMoney(String payMoney) {
        tvPayMoney.setText("支付金额:" + payMoney + "元");
    }

    public void setWalletMoney(String walletMoney) {
        tvWalletMoney.setText("钱包余额:" + walletMoney + "元");
    }

    public interface BtnOnClikListener {
        void onCancleBtnClick();

        void onCommitBtnClick(Button btn);
    }
}
