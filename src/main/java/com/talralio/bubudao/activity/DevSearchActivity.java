/*
 * Shows a pull-to-refresh, paged list of devices near a location stored in the "userLocation"
 * preferences, and returns the tapped device's name and id to the caller with result code 222.
 * onCreate requests page 1 through SudiyiModel. Each reply reaches OnMessageResponse, which copies
 * the model's cddevs into the local list. The isPullToRefresh flag, set by onRefresh and
 * onLoadMore, decides whether that list is replaced or appended to. A keyword search opens
 * DevKeySearchActivity with request code 111, and a 222 result from it is passed on unchanged
 * before this activity closes.
 */
package com.talralio.bubudao.activity;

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

public class DevSearchActivity extends BaseActivity implements BusinessResponse, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private ImageView topBack;
	private ImageView ivUserInfo;
	private EditText etSearch;
	private TextView tvSearch;	
	private XListView lvDev;
	
    private SudiyiModel sudiyiModel;
	private List<CDDEV> cddevs=new ArrayList<CDDEV>();
	
	private SDYAdapter sdyAdapter;	
	/**
	 * Starts true so the first reply replaces the list. onRefresh sets it true and onLoadMore sets
	 * it false, each right after issuing its request, and OnMessageResponse reads it when the
	 * reply arrives.
	 */
	private boolean isPullToRefresh=true;
	/**
	 * Counts the load-more pages received since the last refresh. It only drives the scroll
	 * position after an append.
	 */
	private int page;
	
	private SharedPreferences sharePreferences;
	private double lat;
	private double lng;
	
	private void assignViews(){

		this.topBack=(ImageView) this.findViewById(R.id.top_back);
	    this.ivUserInfo=(ImageView) this.findViewById(R.id.iv_user_info);
	    this.etSearch=(EditText) this.findViewById(R.id.et_search);
	    this.tvSearch=(TextView) this.findViewById(R.id.tv_search);
	    this.lvDev=(XListView) this.findViewById(R.id.lv_dev);
	    lvDev.setOnItemClickListener(this);
	    lvDev.setPullRefreshEnable(true);
	    lvDev.setPullLoadEnable(true);
	    lvDev.setXListViewListener(this, 0);
	    lvDev.setRefreshTime();

	}
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_search);
        assignViews();
	    sharePreferences = getSharedPreferences("userLocation", MODE_PRIVATE);
	    // These defaults apply when no location was saved. The stored floats are widened to
	    // double.
	    lat = sharePreferences.getFloat("lat", 39.90171F);
	    lng = sharePreferences.getFloat("lng", 116.4172F);
	    System.out.println("lat"+lat +",lng"+lng);
	    sudiyiModel=new SudiyiModel(this);
	    sudiyiModel.addResponseListener(this);
        // Page numbering starts at 1, matching onRefresh.
        sudiyiModel.getCdDevByLatLng(lat, lng, 1);
        //注册"返回"按钮的点击事件    
        this.topBack.setOnClickListener(new View.OnClickListener() {  
  
            @Override  
            public void onClick(View v) {  
            	finish();
            }  
        });
        //搜索框的监听事件
        this.etSearch.addTextChangedListener(new TextWatcher() {
		    
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before, int count) {  
		    	
		    }  
		    
		    @Override  
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
		    }  

		    @Override  
		    public void afterTextChanged(Editable s) {  
		    }  
		});
        this.tvSearch.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) { 
            	Intent intent=new Intent(DevSearchActivity.this, DevKeySearchActivity.class).putExtra("keyword", etSearch.getText().toString());
            	// Request code 111 is the one onActivityResult matches to forward the search
            	// result.
            	startActivityForResult(intent, 111);
            }  
        });
    } 
    
    @Override
    public void OnMessageResponse(String url, JSONObject jo,
    		AjaxStatus status) throws JSONException {
    	if (url.endsWith(ServerConfig.GET_CD_DEV_BY_LAT_LNG)) {
    		// A load-more appends its page; the first page and a refresh replace the list, so a
    		// refresh made before the first page came does not show that page twice.
    		if (isPullToRefresh) {
    			cddevs.clear();
    		}
    		cddevs.addAll(sudiyiModel.cddevs);
    		// A new adapter is built over the same cddevs list on every reply and set again on the
    		// list view.
    		sdyAdapter=new SDYAdapter(cddevs, this);
    		lvDev.stopRefresh();
    		lvDev.setRefreshTime();
    		lvDev.stopLoadMore();
    		lvDev.setAdapter(sdyAdapter);
    		lvDev.setPullLoadEnable(true);
    		sdyAdapter.notifyDataSetChanged();

    		// A reply with fewer than 10 items is treated as the last page, so pull-to-load is
    		// switched off. For example, 7 items disables it, and exactly 10 leaves it on.
    		if (sudiyiModel.cddevs.size()<10) {
    			lvDev.setPullLoadEnable(false);
    		}
    		if (!isPullToRefresh) {
    			// After the first load-more, page becomes 1 and the list jumps to position 10,
    			// where the appended rows begin.
    			page=page+1;
    			lvDev.setSelection(page*10);
    		}
    	}	
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's positions run one higher than the cddevs index because the header row sits at
		// position 0, so position 1 maps to cddevs.get(0).
		Intent intent=new Intent()
		.putExtra("name", cddevs.get(position-1).net_name)
		.putExtra("num", cddevs.get(position-1).dev_id);
		setResult(222, intent);
		finish();
	}

	@Override
	public void onRefresh(int id) {
		page=0;
		// The list is cleared at once so old rows vanish before the new first page arrives.
		cddevs.clear();
		if (sdyAdapter != null) {
			sdyAdapter.notifyDataSetChanged();
		}
		sudiyiModel.getCdDevByLatLng(lat, lng, 1);
		isPullToRefresh=true;
	}

	@Override
	public void onLoadMore(int id) {
		// The next page is requested only while the model's pagination reports more pages.
		// Otherwise a "no more" toast shows and the load-more footer is stopped.
		if (sudiyiModel.pagination.currentPage<sudiyiModel.pagination.totalPageNum) {
			sudiyiModel.getCdDevByLatLng(lat, lng, sudiyiModel.pagination.currentPage+1);
			isPullToRefresh=false;
		}else {
			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
			lvDev.stopLoadMore();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a 222 result from the keyword search (111) is forwarded. Any other result just
		// falls through to super.
		if (requestCode==111&&resultCode==222) {
			String name=data.getStringExtra("name");
			String num=data.getStringExtra("num");
			Intent intent=new Intent()
			.putExtra("name", name)
			.putExtra("num", num);
			setResult(222, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
