/*
 * Shows the saved address history from the "address" table of address.db and lets the user pick an
 * entry, delete one, or search by keyword. Typing or tapping the search button opens
 * SearchResultActivity with request code 888, and a 888 result from it is passed on to this
 * activity's caller before this screen closes. Tapping a history entry either returns it at once
 * with result code 888 or, when the "sender" extra is "sender", first calls
 * OrderModel.checkCityArea and returns it from OnMessageResponse. That second path uses the
 * address, lat and lng fields saved at tap time.
 */
package com.talralio.bubudao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.entity.LOCATION;
import com.talralio.bubudao.model.OrderModel;
import com.talralio.bubudao.sqlite.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址搜索页面
 *
 */

public class SearchActivity extends BaseActivity
        implements View.OnClickListener, BusinessResponse {

    //定义控件变量
    private ImageView topBack;//返回上一页
    private ImageView ivUserInfo;//侧滑
    private AutoCompleteTextView etSearch;//搜索框
    private TextView tvSearch;//开始搜索
    private ListView lvHistory;//搜索历史列表
    //定义数据库连接
    private DBOpenHelper openHelper;
    //来自发件人或者是收件人的标识
    private String sender = "";
    //本地保存的用户位置信息
    private SharedPreferences sharedPreferences;
    //定义适配器
    private KeyWordAdapter keyWordAdapter;
    //获取列表项
    private List<LOCATION> locations = new ArrayList<>();
    /**
     * Scratch reference while the cursor is read; a new LOCATION is created for every row, so list
     * entries are separate objects.
     */
    private LOCATION location;
    //获取经纬度
    private double lat;
    /**
     * These coordinates and the address field hold the tapped history entry between the
     * checkCityArea call and OnMessageResponse, which returns them.
     */
    private double lng;
    //订单模块（实现校验订单可以使用该model）
    private OrderModel orderModel;
    //订单发送的地址信息
    private String address;

    private void assignViews() {
        topBack = (ImageView) findViewById(R.id.top_back);
        ivUserInfo = (ImageView) findViewById(R.id.iv_user_info);
        etSearch = (AutoCompleteTextView) findViewById(R.id.et_search);
        tvSearch = (TextView) findViewById(R.id.tv_search);
        lvHistory = (ListView) findViewById(R.id.lv_history);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        assignViews();
        //注册事件监听
        register();


        // The "city" key of these preferences feeds checkCityArea, with 成都市 used when it has never
        // been saved.
        sharedPreferences = getSharedPreferences("userLocation", Context.MODE_PRIVATE);
        // getStringExtra gives null when the caller sets no "sender" extra, and the branches below
        // call sender.equals, so callers are expected to supply it.
        sender = getIntent().getStringExtra("sender");

        //创建数据库操作类
        openHelper = new DBOpenHelper(this, "address.db");
        //实例化订单接口类
        orderModel = new OrderModel(this);
        // Registering here routes the checkCityArea reply to OnMessageResponse.
        orderModel.addResponseListener(this);
        //以只读的形式打开数据库
        SQLiteDatabase db = openHelper.getReadableDatabase();
        //查询整个数据表
        Cursor c = db.rawQuery("select * from address", null);
        //判断游标是否为空
        if (c != null) {
            //读取字段名，查询语句"select *"有效
            c.getColumnNames();
            //遍历数据库中所有行
            while (c.moveToNext()) {
                // Each row becomes one LOCATION built from the location, lat and lng columns, and
                // the list keeps the cursor's row order.
                location = new LOCATION();
                location.setAddress(c.getString(c.getColumnIndex("location")));
                location.setLat(c.getDouble(c.getColumnIndex("lat")));
                location.setLng(c.getDouble(c.getColumnIndex("lng")));
                locations.add(location);
            }
            //关闭cursor
            c.close();
        }
        //关闭数据库
        db.close();
        // The adapter reads the locations list directly, so it is set only after the list is
        // filled, and later list changes need notifyDataSetChanged.
        keyWordAdapter = new KeyWordAdapter();
        lvHistory.setAdapter(keyWordAdapter);


        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every edit. Each change that leaves text in the field starts a new
                // SearchResultActivity with request code 888.
                if (s.length() == 0) {
                    return;
                }
                // Both branches build the same intent and pass the current text as the keyword.
                if (sender.equals("sender")) {
                    Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class)
                            .putExtra("keyword", etSearch.getText().toString());
                    intent.putExtra("sender", sender);
                    startActivityForResult(intent, 888);
                } else {
                    Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class)
                            .putExtra("keyword", etSearch.getText().toString());
                    intent.putExtra("sender", sender);
                    startActivityForResult(intent, 888);
                }
            }
        });
    }


    /***注册点击事件监听器**/
    private void register() {
        // Only the back and search views are wired to onClick; the switch there handles exactly
        // these two ids.
        topBack.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
    }

    /**
     * 响应控件的点击事件
     */
    @Override
    public void onClick(View v) {
        // Empty search text is ignored, so no result screen opens for it.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_search:
                if (!etSearch.getText().toString().isEmpty()) {
                    if (sender.equals("sender")) {
                        Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class)
                                .putExtra("keyword", etSearch.getText().toString());
                        intent.putExtra("sender", sender);
                        startActivityForResult(intent, 888);
                    } else {
                        Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class)
                                .putExtra("keyword", etSearch.getText().toString());
                        startActivityForResult(intent, 888);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must be 888, so a cancelled child (result code 0) leaves this screen open for
        // another search.
        if (requestCode == 888 && resultCode == 888) {
            String address = data.getStringExtra("result");
            Intent intent = new Intent();
            intent.putExtra("result", address);
            // The second argument is the fallback used when the child left the extra out.
            intent.putExtra("lat", data.getDoubleExtra("lat", 103.0));
            intent.putExtra("lng", data.getDoubleExtra("lng", 36.0));
            setResult(888, intent);
            finish();
        }

        // The superclass is called for every result, matched or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any reply whose URL ends with CHECK_ORDER_CITY_AREA closes the screen; jo and status are not
     * read, and the values sent back are the ones stored when the entry was tapped.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        //地址校验
        if (url.endsWith(ServerConfig.CHECK_ORDER_CITY_AREA)) {
            Intent intent = new Intent();
            intent.putExtra("result", address);
            intent.putExtra("lat", lat);
            intent.putExtra("lng", lng);
            setResult(888, intent);
            finish();
        }
    }

    /**
     * Backed by the activity's locations list; an item's id is just its position.
     */
    class KeyWordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return locations.size();
        }

        @Override
        public Object getItem(int position) {
            return locations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so convertView is never reused.
            convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_search, null);
            TextView tv_key_word = (TextView) convertView.findViewById(R.id.tv_key_wrod);
            ImageView key_word_delete = (ImageView) convertView.findViewById(R.id.key_word_delete);
            tv_key_word.setText(locations.get(position).getAddress());
            // The delete removes every row whose location text equals this entry, so duplicate
            // rows go together from the database while only this one item leaves the list.
            key_word_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SQLiteDatabase db = openHelper.getWritableDatabase();

                    //参数1：表名
                    //参数2：删除的条件
                    //参数3：删除条件的参数
                    db.delete("address", "location = ?", new String[]{locations.get(position).getAddress()});
                    //关闭连接
                    db.close();
                    // The removal uses the position captured when this row was built;
                    // notifyDataSetChanged rebuilds the rows, so later taps see the shifted
                    // positions.
                    locations.remove(position);
                    keyWordAdapter.notifyDataSetChanged();
                }
            });
            tv_key_word.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For the sender flow the screen stays open until the server reply arrives in
                    // OnMessageResponse.
                    if (sender.equals("sender")) {
                        address = locations.get(position).getAddress();
                        lat = locations.get(position).getLat();
                        lng = locations.get(position).getLng();
                        // The province is fixed and the city comes from preferences. The first
                        // three characters of the address (all of a shorter one) serve as the
                        // district.
                        orderModel.checkCityArea("四川省", sharedPreferences.getString("city", "成都市"), address.substring(0, Math.min(3, address.length())));
                    } else {
                        // For any other caller the entry is returned at once with result code 888.
                        Intent intent = new Intent();
                        intent.putExtra("result", locations.get(position).getAddress());
                        intent.putExtra("lat", locations.get(position).getLat());
                        intent.putExtra("lng", locations.get(position).getLng());
                        setResult(888, intent);
                        finish();
                    }
                }
            });
            return convertView;
        }
    }
}
