/*
 * Runs Baidu map keyword suggestion searches within the city saved in preferences, lists the
 * suggestions that carry coordinates, and hands a chosen place to MapActivity. The first search
 * uses the "keyword" extra, and later searches run on each non-empty edit and on the search
 * button. When "sender" is "sender", a tap calls checkCityArea with the suggestion's district, and
 * OnMessageResponse then opens MapActivity with type "send" using the lat, lng and location stored
 * at the tap. Otherwise only 成都市 suggestions open MapActivity with type "get". A 888 result from
 * MapActivity is forwarded to the caller and this screen finishes, which hands it on to
 * SearchActivity.onActivityResult.
 */
package com.talralio.bubudao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.model.OrderModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *  地址搜索结果页面
 *
 */
public class SearchResultActivity extends BaseActivity implements BusinessResponse {
    private ImageView topBack;
    private ImageView ivUserInfo;
    private EditText etSearch;
    private TextView tvSearch;
    private ListView lvResult;
    private ImageView ivNull;

    private String keyWord;
    /**
     * One SuggestionSearch serves every request; answers arrive through the listener field rather
     * than as return values.
     */
    private SuggestionSearch mSuggestionSearch;
    private ResultAdapter resultAdapter;
    /**
     * Shared by the suggestion listener, the adapter and the item click handler, so list positions
     * index straight into it.
     */
    private List<SuggestionResult.SuggestionInfo> resultList = new ArrayList<>();
    //来自发件人或者是收件人的标识
    private String sender = "";
    //定义获取本地已用位置信息
    private SharedPreferences sharedPreferences;
    //声明订单类
    private OrderModel orderModel;
    private double lat;
    private double lng;
    /**
     * These three hold the tapped suggestion between checkCityArea and OnMessageResponse; location
     * is the district and key joined by a space, e.g. district "A区" and key "B" give "A区 B".
     */
    private String location;

    private void assignViews() {
        topBack = (ImageView) findViewById(R.id.top_back);
        ivUserInfo = (ImageView) findViewById(R.id.iv_user_info);
        etSearch = (EditText) findViewById(R.id.et_search);
        tvSearch = (TextView) findViewById(R.id.tv_search);
        lvResult = (ListView) findViewById(R.id.lv_result);
        ivNull = (ImageView) findViewById(R.id.iv_null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        assignViews();
        //实例化
        mSuggestionSearch = SuggestionSearch.newInstance();
        //设置搜索结果监听
        mSuggestionSearch.setOnGetSuggestionResultListener(listener);
        //实例化订单接口类
        orderModel = new OrderModel(this);
        orderModel.addResponseListener(this);

        sharedPreferences = getSharedPreferences("userLocation", Context.MODE_PRIVATE);
        keyWord = getIntent().getStringExtra("keyword");
        sender = getIntent().getStringExtra("sender");
        // The text is set before the TextWatcher is attached at the end of onCreate, so this does
        // not fire a request; the explicit request that follows does the first search.
        etSearch.setText(keyWord);
        //开始搜索
        mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(keyWord).city(sharedPreferences.getString("city", "成都市")));
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text sends no request.
                if (!TextUtils.isEmpty(etSearch.getText().toString())) {
                    mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(etSearch.getText().toString()).city(sharedPreferences.getString("city", "成都市")));
                }

            }
        });
        lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Comparing from the literal means a null sender takes the else branch.
                if ("sender".equals(sender)) {
                    // The district of the tapped suggestion is the value checked against the fixed
                    // province and the saved city.
                    orderModel.checkCityArea("四川省", sharedPreferences.getString("city", "成都市"), resultList.get(position).district);
                    lat = resultList.get(position).pt.latitude;
                    lng = resultList.get(position).pt.longitude;
                    location = resultList.get(position).district + " " + resultList.get(position).key;


                } else {
                    // The city must equal 成都市 exactly; any other city only shows a toast and
                    // nothing opens.
                    if (resultList.get(position).city.equals("成都市")) {
                        Intent intent = new Intent(SearchResultActivity.this, MapActivity.class);
                        intent.putExtra("lat", resultList.get(position).pt.latitude);
                        intent.putExtra("lng", resultList.get(position).pt.longitude);
                        intent.putExtra("type", "get");
                        intent.putExtra("address", resultList.get(position).district + " " + resultList.get(position).key);
                        startActivityForResult(intent, 888);

                    } else {
                        System.out.println("resultList.get(position).city" + resultList.get(position).city);
                        Toast.makeText(SearchResultActivity.this, "目前只开放了成都地区的服务", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty edit sends a new request, and every answer replaces the whole
                // list.
                if (!TextUtils.isEmpty(etSearch.getText().toString())) {
                    mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(etSearch.getText().toString()).city(sharedPreferences.getString("city", "成都市")));
                }
            }
        });

    }

    /***
     * 关键字联想搜索结果回调，只保留带坐标的结果
     **/
    OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult res) {
            // On a null result or a null list the previous entries stay on screen and the empty
            // image is shown.
            if (res != null && res.getAllSuggestions() != null) {
                resultList.clear();
                for (int i = 0; i < res.getAllSuggestions().size(); i++) {
                    // Suggestions without a point are dropped because the click handler reads
                    // pt.latitude and pt.longitude; if all are dropped, the empty image is still
                    // hidden.
                    if (res.getAllSuggestions().get(i).pt != null) {
                        resultList.add(res.getAllSuggestions().get(i));
                    }
                }
                // A new adapter is set for each answer instead of notifying the old one.
                resultAdapter = new ResultAdapter();
                lvResult.setAdapter(resultAdapter);
                ivNull.setVisibility(View.GONE);
            } else {
                Toast.makeText(SearchResultActivity.this, "未找到相关结果", Toast.LENGTH_SHORT).show();
                ivNull.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must be 888; the address and coordinates are copied into a new intent for
        // this screen's caller.
        if (requestCode == 888 && resultCode == 888) {
            String address = data.getStringExtra("result");
            Intent intent = new Intent();
            intent.putExtra("result", address);
            intent.putExtra("lat", data.getDoubleExtra("lat", 103.0));
            intent.putExtra("lng", data.getDoubleExtra("lng", 36.0));
            setResult(888, intent);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // The reply's jo and status are not read; any reply to this URL opens MapActivity with the
        // stored values.
        if (url.endsWith(ServerConfig.CHECK_ORDER_CITY_AREA)) {
            Intent intent = new Intent(this, MapActivity.class);
            intent.putExtra("lat", lat);
            intent.putExtra("lng", lng);
            intent.putExtra("address", location);
            intent.putExtra("type", "send");
            startActivityForResult(intent, 888);
        }
    }

    /**
     * 搜索位置列表适配器
     **/
    class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public Object getItem(int position) {
            return resultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a new row, and the text shown uses the same "district key"
            // format as the address passed on.
            convertView = LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.item_result, null);
            TextView tvResult = (TextView) convertView.findViewById(R.id.tv_result);
            tvResult.setText(resultList.get(position).district + " " + resultList.get(position).key);
            return convertView;
        }
    }
}
