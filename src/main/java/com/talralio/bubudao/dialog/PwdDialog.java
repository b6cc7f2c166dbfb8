/*
 * A dialog for entering a password that was sent to the given phone number, typed into a
 * GridPasswordView grid. The constructor only stores the number and the listener and inflates the
 * layout. onCreate installs the layout, fills in the phone notice and wires the buttons. The
 * resend button is reported through onCancleBtnClick and the confirm button through
 * onCommitBtnClick with the entered text, and neither button closes the dialog.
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

import com.gridpasswordview.GridPasswordView;
import com.talralio.bubudao.R;

public class PwdDialog extends Dialog {
    private View dialogView;
    private GridPasswordView gridPasswordView;
    private String phoneNumber;
    private Button btnSure;
    private BtnOnClikListener listener;
    private TextView tvPhone;
    private Button btnResend;

    public PwdDialog(Context context, String phoneNumber,BtnOnClikListener listener) {
        super(context, R.style.dialog);
        this.phoneNumber = phoneNumber;
        this.listener = listener;
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_pwd, null);
        dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.7f));
        dialogView.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dialogView);
        gridPasswordView = (GridPasswordView) findViewById(R.id.gv);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        // Shows a notice that the password was sent to phoneNumber; a null number would print as
        // the text "null".
        tvPhone.setText("该密码已经发送到" + phoneNumber);
        btnResend = (Button) findViewById(R.id.btn_resend);
        btnSure = (Button) findViewById(R.id.btn_sure);
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend tap is routed to onCancleBtnClick, which receives the resend button
                // itself.
                listener.onCancleBtnClick(btnResend);
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid is read at tap time, so the listener receives whatever the grid holds
                // at that moment.
                String pwd = gridPasswordView.getPassWord();
                listener.onCommitBtnClick(pwd);
            }
        });
    }

    public interface BtnOnClikListener {
        void onCancleBtnClick(Button btn);

        void onCommitBtnClick(String pwd);
    }

}
