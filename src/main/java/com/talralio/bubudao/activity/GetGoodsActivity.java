/*
 * Confirmation screen shown once the goods photos are recorded for an order; it offers a call to
 * the receiver and then opens MyGetCaseActivity. The phone number comes from the "receiverPhone"
 * extra. The call is started with request code 111, and onActivityResult then opens
 * MyGetCaseActivity with "noback" and "arrived" set. The back key cannot close this screen.
 */
package com.talralio.bubudao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.Global;

public class GetGoodsActivity extends BaseActivity {
    private TextView tvCallContent;
    private Button btnCall;
    private String receiverPhone;
    private TextView topName;
    private ImageView topBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_goods);
        assignViews();
        receiverPhone = getIntent().getStringExtra("receiverPhone");
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Global.callAction(GetGoodsActivity.this), Uri.parse("tel:" + receiverPhone));
                // Request code 111 is matched in onActivityResult, which does not check the result
                // code, so returning from the call screen moves on however the call ended.
                startActivityForResult(intent, 111);
            }
        });
    }

    private void assignViews() {
        tvCallContent = (TextView) findViewById(R.id.tv_call_content);
        btnCall = (Button) findViewById(R.id.btn_call);
        topName = (TextView) findViewById(R.id.top_name);
        topName.setText("取件成功");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press so it does not close this screen; all other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 111) {
            Intent intent = new Intent(this, MyGetCaseActivity.class);
            intent.putExtra("noback", true);
            intent.putExtra("arrived", true);
            startActivity(intent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
