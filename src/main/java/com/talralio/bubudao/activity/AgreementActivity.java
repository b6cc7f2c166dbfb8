/*
 * Shows one of five server-held texts, such as the registration or courier agreement, chosen by
 * the "type" intent extra. onCreate sets the matching title, registers this activity on a
 * UserInfoModel and asks it for the text by its Chinese key. The model's reply arrives in
 * OnMessageResponse, which fills an HTML template from the "bubble" asset with the text and loads
 * it into the WebView.
 */
package com.talralio.bubudao.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.model.UserInfoModel;
import com.talralio.bubudao.utils.CustomWebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户协议界面
 */
public class AgreementActivity extends BaseActivity implements BusinessResponse{
	
	private UserInfoModel userInfoModel;
	private WebView wbAgreement;
	private String type;
	private ImageView topBack;
	private TextView topName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		// The caller must set type, since it is compared with equals in assignViews and onCreate;
		// a value outside the five known ones leaves the title blank and sends no request.
		type = getIntent().getStringExtra("type");
		// assignViews reads type, so type must be assigned before this call.
		assignViews();
		userInfoModel = new UserInfoModel(this);
		userInfoModel.addResponseListener(this);
		topBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AgreementActivity.this.finish();
			}
		});
		if(type.equals("register")){
			userInfoModel.getSysinfo("注册协议");
		}else if(type.equals("express")){
			userInfoModel.getSysinfo("快递员协议");
		}else if(type.equals("business")){
			userInfoModel.getSysinfo("商家协议");
		}else if(type.equals("attention")){
			userInfoModel.getSysinfo("注意事项");
		}else if(type.equals("dangerous")){
			userInfoModel.getSysinfo("违禁物品");
		}
		
	}

	private void assignViews() {
		wbAgreement = (WebView)findViewById(R.id.wv_agreement);
		topBack = (ImageView)findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		topName = (TextView)findViewById(R.id.top_name);
		if(type.equals("register")){
			topName.setText("注册协议");
		}else if(type.equals("express")){
			topName.setText("快递员协议");
		}else if(type.equals("business")){
			topName.setText("商家协议");
		}else if(type.equals("attention")){
			topName.setText("注意事项");
		}else if(type.equals("dangerous")){
			topName.setText("违禁物品");
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// The model may answer other requests through the same listener, so only the system-info
		// reply is handled here.
		if(url.endsWith(ServerConfig.GET_SYS_INFO)){
			try {
				String bubbles = readTextFile(getAssets().open("bubble"));
				// The template's ${webview_content} placeholder is replaced by the text the model
				// stored in agreement.
				bubbles = bubbles.replace("${webview_content}", userInfoModel.agreement);
				wbAgreement.loadDataWithBaseURL(null, bubbles, 
				        "text/html", "UTF-8", null);
				wbAgreement.setWebViewClient(new CustomWebViewClient(this, userInfoModel.agreement));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the stream in 1024-byte chunks until read returns -1, then decodes the bytes with the
	 * platform default charset; an IOException is swallowed and whatever was read so far is
	 * returned.
	 */
	private String readTextFile(InputStream inputStream) {  
		  ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
		  byte buf[] = new byte[1024];  
		  int len;  
		  try {  
			  while ((len = inputStream.read(buf)) != -1) {  
				  outputStream.write(buf, 0, len);  
			  }
			  outputStream.close();
			  inputStream.close();  
		  } catch (IOException e) {  
		  }  
		  return outputStream.toString();  
	  }
	
}
