/*
 * Shows one question's detail. The title extra goes into a TextView, and the content extra is
 * substituted into an HTML template read from the "bubble" asset and loaded into a WebView.
 * readTextFile turns the asset stream into a String for that substitution.
 */
package com.talralio.bubudao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.talralio.bubudao.R;
import com.talralio.bubudao.utils.CustomWebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 常见问题详情界面
 */
public class QusetionDetailActivity extends BaseActivity {

    /** 导航文字 */
    private String title = "问题详情";

    /** 返回 */
    private ImageView back;

    /** 导航文字 */
    private TextView topName;

    private TextView name;

    private WebView webView;

    private String bubble;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_problem_detail);

        initView();
    }

    private void initView() {

        back = (ImageView) findViewById(R.id.top_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        topName = (TextView) findViewById(R.id.top_name);
        topName.setText(title);

        name = (TextView) findViewById(R.id.problem_title);
        webView = (WebView) findViewById(R.id.wb_quesstion);

        Intent intent = getIntent();

        // Uses the title extra sent by QuesstionActivity.
        name.setText(intent.getStringExtra("name"));
        String content = intent.getStringExtra("content");

        // Without content the WebView is left empty and no client is set.
        if (content != null) {

            try {

                // Fill the HTML template from assets with the question content
                String bubbles = readTextFile(getAssets().open("bubble"));
                // String.replace substitutes every occurrence of the placeholder, and the content
                // is inserted as raw HTML; with a null base URL, relative links have no base to
                // resolve against.
                webView.loadDataWithBaseURL(null, bubbles.replace("${webview_content}", content), "text/html", "UTF-8", null);
                // The client also receives the content string.
                webView.setWebViewClient(new CustomWebViewClient(this, content));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Reads the stream in 1024-byte chunks until read returns -1. For example, a 2500-byte asset
     * is read as 1024, 1024 and 452 bytes. The bytes are decoded with the platform default charset
     * by toString().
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
