package com.talralio.bubudao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.talralio.bubudao.R;
import com.talralio.bubudao.adapter.SDYAdapter;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.entity.CDDEV;
import com.talralio.bubudao.model.SudiyiModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货站点搜索
 */
public class DevKeySearchActivity extends BaseActivity implements BusinessResponse, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private TextView tvResult;
    private ImageView topBack;
    private ImageView ivUserInfo;
    private EditText etSearch;
    private TextView tvSearch;
    private XListView lvDev;
    private SudiyiModel sudiyiModel;
    private SharedPreferences sharePreferences;
    private String cityName;
    private int page;
    private SDYAdapter sdyAdapter;
    private String keyword;
    private List<CDDEV> cddevs = new ArrayList<>();
    /**
     * True for the first load, a new search and refresh, which keep the scroll position. False
     * after load-more, which scrolls to the new rows.
     */
    private boolean isPullToRefresh = true;//是否是下拉刷新

    private void assignViews() {

        tvResult = (TextView) findViewById(R.id.tv_result);
        tvResult.setText("搜索结果");
        topBack = (ImageView) findViewById(R.id.top_back);
        ivUserInfo = (ImageView) findViewById(R.id.iv_user_info);
        etSearch = (EditText) findViewById(R.id.et_search);
        tvSearch = (TextView) findViewById(R.id.tv_search);
        lvDev = (XListView) findViewById(R.id.lv_dev);
        lvDev.setOnItemClickListener(this);
        lvDev.setPullRefreshEnable(true);
        lvDev.setPullLoadEnable(true);
        lvDev.setXListViewListener(this, 0);
        lvDev.setRefreshTime();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dev_search);
        assignViews();
        sharePreferences = getSharedPreferences("userLocation", Context.MODE_PRIVATE);
        // The city comes from the "userLocation" preferences and defaults to "成都市" when none is
        // stored.
        cityName = sharePreferences.getString("city", "成都市");
        keyword = getIntent().getStringExtra("keyword");

        sudiyiModel = new SudiyiModel(DevKeySearchActivity.this);
        sudiyiModel.addResponseListener(this);
        // The first search asks for page 1 of the stored city's sites with the keyword from the
        // caller.
        sudiyiModel.getCdDevByName(cityName, keyword, 1);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search clears the rows and refreshes any existing adapter before sending
                // the request, so old results are not shown while it is pending; it starts from
                // the first page, as the first load does.
                keyword = etSearch.getText().toString();
                page = 0;
                isPullToRefresh = true;
                cddevs.clear();
                if (sdyAdapter != null) {
                    sdyAdapter.notifyDataSetChanged();
                }
                sudiyiModel.getCdDevByName(cityName, keyword, 1);

            }
        });

        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (url.endsWith(ServerConfig.GET_CD_DEV_BY_NAME)) {

            // A load-more appends its page; a first page replaces the rows, so a search or refresh
            // made before the previous answer came does not show a page twice.
            if (isPullToRefresh) {
                cddevs.clear();
            }
            cddevs.addAll(sudiyiModel.cddevs);
            sdyAdapter = new SDYAdapter(cddevs, DevKeySearchActivity.this);


            lvDev.stopRefresh();
            lvDev.setRefreshTime();
            lvDev.stopLoadMore();
            lvDev.setAdapter(sdyAdapter);
            lvDev.setPullLoadEnable(true);
            sdyAdapter.notifyDataSetChanged();

            // A page with fewer than 10 rows is treated as the last one and turns off load-more.
            if (sudiyiModel.cddevs.size() < 10) {

                lvDev.setPullLoadEnable(false);
            }
            if (!isPullToRefresh) {

                page += 1;
                // After a load-more, page goes up by one and the list scrolls to page * 10. For
                // example, page 0 becomes 1 and row 10 is selected.
                lvDev.setSelection(page * 10);
            }

        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The refresh header occupies position 0, so the clicked position is shifted down by one
        // to index cddevs.
        intent.putExtra("name", cddevs.get(position - 1).net_name);
        intent.putExtra("num", cddevs.get(position - 1).dev_id);
        // Returns the site's name and id to the caller under result code 222, with extras "name"
        // and "num".
        setResult(222, intent);
        finish();
    }

    @Override
    public void onRefresh(int id) {
        page = 0;
        cddevs.clear();
        if (sdyAdapter != null) {
            sdyAdapter.notifyDataSetChanged();
        }
        sudiyiModel.getCdDevByName(cityName, keyword, 1);
        isPullToRefresh = true;

    }

    @Override
    public void onLoadMore(int id) {
        // Here the pagination fields are compared directly as ints, and the next request asks for
        // currentPage + 1.
        if (sudiyiModel.pagination.currentPage < sudiyiModel.pagination.totalPageNum) {

            sudiyiModel.getCdDevByName(cityName, keyword, sudiyiModel.pagination.currentPage + 1);

            isPullToRefresh = false;
        } else {
            Toast.makeText(DevKeySearchActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
            lvDev.stopLoadMore();
        }

    }

}
