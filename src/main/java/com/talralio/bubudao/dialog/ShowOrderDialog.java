/*
 * An order detail dialog that shows the eight text values passed to setInfo, with a close image
 * button and a submit button that takes the order. The themed constructor inflates the layout at
 * 90% of the visible width. onCreate installs the layout, and initView finds the fields and wires
 * both buttons to onClick. setInfo fills the fields, so it has to be called after the dialog has
 * been created. Submit runs setResult and then dismisses the dialog, while close only dismisses
 * it.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.talralio.bubudao.R;

public class ShowOrderDialog extends Dialog implements View.OnClickListener {
    private LayoutInflater layoutInflater;
    private TextView price, name, weight, distance, money, sender, receive, longDistance;
    private ImageButton cancel;
    private Button submit;
    private View dialogView;

    public ShowOrderDialog(Context context) {
        super(context);
    }

    public ShowOrderDialog(Context context, int theme) {
        super(context, theme);
        layoutInflater = LayoutInflater.from(context);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_get_case, null);
        // 90% of the visible frame width, so a 1080 px frame gives 972 px.
        dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        dialogView.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dialogView);
        initView();
    }

    private void initView() {
        price = ((TextView) findViewById(R.id.dialog_price));
        name = ((TextView) findViewById(R.id.dialog_name));
        weight = ((TextView) findViewById(R.id.dialog_weight));
        distance = ((TextView) findViewById(R.id.dialog_distance));
        money = ((TextView) findViewById(R.id.dialog_money));
        sender = ((TextView) findViewById(R.id.dialog_sender));
        receive = ((TextView) findViewById(R.id.dialog_receive));
        longDistance = ((TextView) findViewById(R.id.dialog_long_dis));
        cancel = ((ImageButton) findViewById(R.id.dilog_cancel));
        submit = ((Button) findViewById(R.id.dialog_sumbit));
        cancel.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    /**
     * Each argument goes straight into its view except _money, which gets the 需垫资 prefix meaning
     * an advance is needed, so "30" shows as 需垫资30. If called before onCreate the view fields are
     * still null, and this throws a NullPointerException.
     */
    public void setInfo(String _price, String _name, String _weight, String _dis,
                        String _money, String _sender, String _receive, String _longDis) {
        price.setText(_price);
        name.setText(_name);
        weight.setText(_weight);
        distance.setText(_dis);
        money.setText("需垫资" + _money);
        sender.setText(_sender);
        receive.setText(_receive);
        longDistance.setText(_longDis);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dilog_cancel:
                //取消
                dismiss();
                break;
            case R.id.dialog_sumbit:
                //接单
                setResult();
                // dismiss comes after setResult, so setResult runs while the dialog is still
                // showing.
                dismiss();
                break;
        }
    }

    /**
     * Runs when submit is tapped, just before the dialog closes (DialogActivty's submit takes the
     * order the same way, then closes).
     */
    public void setResult() {

    }
}
