/*
 * A two-button prompt whose message and confirm label are chosen by a numeric type passed to the
 * constructor. The type is stored and read only in onCreate, after the layout is installed and the
 * views are found. Cancel dismisses the dialog, while confirm goes to the listener and leaves the
 * dialog open.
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

public class PromptDialog extends Dialog {
    private View dialogView;
    private BtnOnClikListener listener;
    /**
     * Selects the prompt text. onCreate handles 2, 5 and 1, and any other value keeps the layout's
     * own text and labels.
     */
    private int type;
    private Button btnCancle;
    private Button btnCommit;
    private TextView tvContent;

    private void assignViews() {
        btnCancle = (Button) findViewById(R.id.btn_cancle);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        tvContent = (TextView) findViewById(R.id.tv_content);
    }

    public PromptDialog(Context context, int type, BtnOnClikListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_promt, null);
        dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.7f));
        dialogView.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dialogView);
        assignViews();
        // Type 2 says a courier has already taken the order and offers to contact them. Type 5
        // says the user is not yet a certified courier and offers certification. Type 1 asks only
        // whether to cancel the order and keeps the layout's confirm label.
        if (type == 2) {
            tvContent.setText("该订单已被配送员抢单成功，若需取消，需和配送员进行联系方可取消");
            btnCommit.setText("联系配送员");
        } else if (type == 5) {
            tvContent.setText("您还未认证成为配送员，无法抢单");
            btnCommit.setText("立即认证");
        } else if (type == 1) {
            tvContent.setText("是否取消该订单");
        }
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This does not dismiss the dialog; the listener decides whether to close it.
                listener.onCommitBtnClick(btnCommit);
            }
        });
    }

    public interface BtnOnClikListener {
        void onCommitBtnClick(Button btn);
    }
}
