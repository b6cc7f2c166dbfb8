/*
 * Lists frequently asked questions. It creates a ProblemModel, registers itself for responses,
 * requests the list, and fills the XListView when the callback reports the question-list URL.
 * Tapping a row passes that question's title and content to QusetionDetailActivity. No adapter is
 * set until a non-empty response arrives.
 */
package com.talralio.bubudao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.talralio.bubudao.R;
import com.talralio.bubudao.adapter.ProblemAdapter;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.model.ProblemModel;

import org.json.JSONException;
import org.json.JSONObject;

public class QuesstionActivity extends BaseActivity implements AdapterView.OnItemClickListener, BusinessResponse {

    /** 导航文字 */
    private String title = "常见问题";

    /** 返回 */
    private ImageView back;

    /** 导航文字 */
    private TextView topName;

    /**
     * Both pull gestures are turned off in initView, so the list is fetched once per screen
     * creation.
     */
    private XListView listView;

    private Context context;

    private ProblemAdapter adapter;

    private ProblemModel problemModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quesstion);
        // Stored so that the adapter and intents built later in callbacks can use it.
        context = this;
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

        listView = (XListView) findViewById(R.id.problem_list);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(this);

        problemModel = new ProblemModel(context);
        // Registered before the request is sent, so that the response reaches OnMessageResponse.
        problemModel.addResponseListener(this);

        problemModel.getQuestionList();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has a header view, so positions are offset by one
        Intent intent = new Intent(context, QusetionDetailActivity.class);
        // Example: a tap on the first question row gives position 1, which reads problems index 0.
        intent.putExtra("name", problemModel.problems.get(position - 1).title);
        intent.putExtra("content", problemModel.problems.get(position - 1).content);
        startActivity(intent);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Matches on the URL suffix, so the server base address does not matter; responses for
        // other endpoints are ignored.
        if (url.endsWith(ServerConfig.GET_QUESTION_LIST)) {
            // With an empty result no adapter is set, and the list stays blank.
            if (problemModel.problems.size() > 0) {
                adapter = new ProblemAdapter(context, problemModel.problems);
                listView.setAdapter(adapter);
            }
        }

    }

}
