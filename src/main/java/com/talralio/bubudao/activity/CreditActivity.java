/*
 * Shows the credit amount passed in by the caller and a paged log from UserInfoModel in a
 * pull-to-refresh list. onCreate and onRefresh ask for page 1, and onLoadMore asks for the page
 * after the model's current one. Each request sets isPullToRefresh, so OnMessageResponse knows
 * whether to replace or append rows. After each answer the list's refresh and load-more states are
 * stopped, and load-more is turned off when a page brings fewer than 10 rows.
 */
package com.talralio.bubudao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.talralio.bubudao.R;
import com.talralio.bubudao.adapter.CreditAdapter;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.entity.INTEGRAL;
import com.talralio.bubudao.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授信额度
 */
public class CreditActivity extends BaseActivity implements BusinessResponse, XListView.IXListViewListener {
    private TextView topName;
    private ImageView topBack;
    private TextView tvExplain;
    private CreditAdapter creditAdapter;
    private XListView lvCredit;
    private TextView tvCredit;
    private UserInfoModel userInfoModel;
    private String credit;
    private List<INTEGRAL> integrals = new ArrayList<>();
    /**
     * Stays 0 after the first load and is reset to 0 by pull-to-refresh. Each load-more adds one
     * and uses it to scroll.
     */
    private int page;
    private boolean isPullToRefresh = true;//是否是下拉刷新


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_credit);
        assignViews();
        // The credit extra is shown as given, with no formatting.
        credit = getIntent().getStringExtra("credit");
        tvCredit.setText(credit);
        integrals.clear();
        userInfoModel = new UserInfoModel(this);
        userInfoModel.addResponseListener(this);
        // The first load uses page 1 while isPullToRefresh still has its initial true value, so
        // the answer replaces the rows.
        userInfoModel.getMyIntegralLog(1);

    }


    private void assignViews() {
        topName = (TextView) findViewById(R.id.top_name);
        topName.setText("授信额度");
        topBack = (ImageView) findViewById(R.id.top_back);
        topBack.setVisibility(View.VISIBLE);

        tvExplain = (TextView) findViewById(R.id.tv_setting);
        tvExplain.setText("说明");
        tvExplain.setVisibility(View.VISIBLE);
        topBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });


        tvCredit = (TextView) findViewById(R.id.tv_credit);
        lvCredit = (XListView) findViewById(R.id.lv_credit);
        lvCredit.setPullRefreshEnable(true);
        lvCredit.setPullLoadEnable(true);
        lvCredit.setXListViewListener(this, 0);
        lvCredit.setRefreshTime();

        tvExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CreditActivity.this, ExplainActivity.class));
            }
        });

    }


    /**
     * 接收数据
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {


        if (url.endsWith(ServerConfig.GET_MY_INTE_GRAL_LOG)) {


            // A load-more appends its page; the first page and a refresh replace the rows, so a
            // refresh made before the first page came does not show that page twice.
            if (isPullToRefresh) {
                integrals.clear();
            }
            integrals.addAll(userInfoModel.integrals);

            lvCredit.stopRefresh();
            lvCredit.setRefreshTime();
            lvCredit.stopLoadMore();
            // The adapter is rebuilt over the whole list on every answer, and load-more is turned
            // back on before the size check below.
            creditAdapter = new CreditAdapter(integrals, this);
            lvCredit.setAdapter(creditAdapter);
            lvCredit.setPullLoadEnable(true);
            creditAdapter.notifyDataSetChanged();

            // A page with under 10 rows is taken as the last. For example, 7 rows turn load-more
            // off until a later answer brings 10 or more.
            if (userInfoModel.integrals.size() < 10) {

                lvCredit.setPullLoadEnable(false);
            }
            if (!isPullToRefresh) {

                page += 1;
                // Example: the second load-more raises page from 1 to 2 and selects position 20.
                lvCredit.setSelection(page * 10);
            }

        }
    }

    @Override
    public void onRefresh(int id) {
        page = 0;

        // Rows are cleared at once, and the flag set to true makes the page-1 answer replace rows
        // rather than append them.
        integrals.clear();
        userInfoModel.getMyIntegralLog(1);
        isPullToRefresh = true;

    }

    @Override
    public void onLoadMore(int id) {
        // currentPage and totalPageNum are converted with Integer.valueOf before comparing.
        // Example: current 2 of 5 requests page 3, while current 5 of 5 shows the no-more toast
        // and stops the footer.
        if (Integer.valueOf(userInfoModel.pagination.currentPage) < Integer.valueOf(userInfoModel.pagination.totalPageNum)) {

            userInfoModel.getMyIntegralLog(Integer.valueOf(userInfoModel.pagination.currentPage) + 1);

            isPullToRefresh = false;
        } else {
            Toast.makeText(CreditActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
            lvCredit.stopLoadMore();
        }

    }

}
