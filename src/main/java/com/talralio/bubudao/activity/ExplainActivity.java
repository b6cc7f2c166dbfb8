/*
 * Shows the explanation text for the credit limit. On creation UserInfoModel is asked for the
 * system info entry named by the same string as the title. When the GET_SYS_INFO reply arrives,
 * the model's agreement field is copied into the text view. The back arrow closes the screen.
 */
package com.talralio.bubudao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.model.UserInfoModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ExplainActivity extends BaseActivity implements BusinessResponse {


    private ImageView topBack;
    private TextView topName,tvContent;

    private UserInfoModel userInfoModel;

    private void assignViews() {
        topBack = (ImageView) findViewById(R.id.top_back);
        topName = (TextView)findViewById(R.id.top_name);
        tvContent = (TextView)findViewById(R.id.tv_content);
        topName.setText("授信额度说明");
        topBack.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explain_activity);
        assignViews();

        userInfoModel = new UserInfoModel(this);
        userInfoModel.addResponseListener(this);
        // The request is asynchronous; tvContent stays empty until OnMessageResponse runs.
        userInfoModel.getSysinfo("授信额度说明");

        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if(url.endsWith(ServerConfig.GET_SYS_INFO)){
            // Reads the field the model filled before calling back, not the JSON passed in.
            tvContent.setText(userInfoModel.agreement);
        }
    }
}
