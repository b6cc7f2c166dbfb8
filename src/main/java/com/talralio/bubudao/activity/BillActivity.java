/*
 * Lists the user's bills page by page with pull-to-refresh and load-more. onCreate and onRefresh
 * request page 1 from a ChargeModel, and onLoadMore requests the next page. Every reply arrives in
 * OnMessageResponse, which uses isPullToRefresh to decide whether the rows are replaced or
 * appended, then rebuilds the adapter. The model's bill object holds the current and total page
 * numbers that onLoadMore reads.
 */
package com.talralio.bubudao.activity;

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
import com.talralio.bubudao.adapter.BillAdapter;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.entity.BILLENTITIES;
import com.talralio.bubudao.model.ChargeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账单
 */
public class BillActivity extends BaseActivity implements BusinessResponse, View.OnClickListener, XListView.IXListViewListener{

	private TextView topName;
	private ImageView topBack, ivNull;
	private XListView lvBill;
	private ChargeModel chargeModel;
	private List<BILLENTITIES> dataList = new ArrayList<BILLENTITIES>();
	private BillAdapter billAdapter;
	/**
	 * Starts true, so the first reply replaces the empty list rather than appending to it.
	 */
	private boolean isPullToRefresh = true;
	/**
	 * Counts load-more pages shown since the last refresh; it only sets the scroll position.
	 */
	private int page;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		assignViews();
		registerListener();
		dataList.clear();
		chargeModel = new ChargeModel(this);
		chargeModel.addResponseListener(this);
		chargeModel.getMyBill(1);
	}

	private void registerListener() {
		topBack.setOnClickListener(this);
	}

	private void assignViews() {
		topName = (TextView)findViewById(R.id.top_name);
		topName.setText("账单");
		topBack = (ImageView)findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		lvBill = (XListView)findViewById(R.id.lv_bill);
		lvBill.setPullRefreshEnable(true);
		lvBill.setPullLoadEnable(true);
		lvBill.setXListViewListener(this, 0);
		lvBill.setRefreshTime();
		ivNull = (ImageView)findViewById(R.id.iv_null);
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if(url.endsWith(ServerConfig.GET_MY_BILL)){
			// A load-more appends its page; the first page and a refresh replace the rows, so a
			// refresh made before the first page came does not show that page twice.
			if (isPullToRefresh) {
				dataList.clear();
			}
			dataList.addAll(chargeModel.bill.billentities);
			// The empty-state image shows only when no rows are held after this reply.
			if(dataList.size() > 0){
				ivNull.setVisibility(View.GONE);
			}else{
				ivNull.setVisibility(View.VISIBLE);
			}
			lvBill.stopRefresh();
			lvBill.setRefreshTime();
			lvBill.stopLoadMore();
			billAdapter = new BillAdapter(dataList, this);
			lvBill.setAdapter(billAdapter);
			lvBill.setPullLoadEnable(true);
			billAdapter.notifyDataSetChanged();
			// A page is taken to hold 10 rows: a page with fewer, e.g. 7, is treated as the last,
			// and load-more is switched off.
			if(chargeModel.bill.billentities.size() < 10){
				lvBill.setPullLoadEnable(false);
			}

			// page starts at 0, and again after a refresh. After a load-more it is incremented and
			// the list jumps to row page*10; e.g. page 1 goes to row 10.
			if (!isPullToRefresh) {
				page++;
				lvBill.setSelection(page*10);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh(int id) {
		page = 0;
		// The rows are cleared at once and page is reset; the reply to this request then replaces
		// the list.
		dataList.clear();
		chargeModel.getMyBill(1);
		isPullToRefresh = true;
	}

	@Override
	public void onLoadMore(int id) {
		// currentPage and totalPageNum are strings parsed with Integer.valueOf; e.g. page 2 of 3
		// requests page 3, while 3 of 3 shows the no-more toast and ends the load indicator.
		if(Integer.valueOf(chargeModel.bill.currentPage)
				< Integer.valueOf(chargeModel.bill.totalPageNum)){
			chargeModel.getMyBill(Integer.valueOf(chargeModel.bill.currentPage) + 1);
			// The flag tells the coming reply to append rather than replace.
			isPullToRefresh = false;
		}else{
			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
			lvBill.stopLoadMore();
		}
	}
}
