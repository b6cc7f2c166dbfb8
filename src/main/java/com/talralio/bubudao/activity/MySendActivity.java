/*
 * Lists nearby orders for grabbing, page by page, in a pull-to-refresh XListView fed by OrderModel
 * responses in OnMessageResponse. The cached user's type maps to a local type: 1 prompts an
 * application, 2 (type "2" with applyStatus "3") may grab orders and open details, and 3 prompts
 * to ProcessActivity. Distances are measured from the location saved under "userLocation". A
 * successful grab leads to GetOrderActivity and then MyGetCaseActivity, and each step of that
 * chain closes this screen.
 */
package com.talralio.bubudao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.talralio.bubudao.R;
import com.talralio.bubudao.adapter.GetOrderAdapter;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.dialog.PromptDialog;
import com.talralio.bubudao.entity.MORDER;
import com.talralio.bubudao.map.LocationBase;
import com.talralio.bubudao.model.OrderModel;
import com.talralio.bubudao.model.UserInfoModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢单界面
 * 
 * 
 */
public class MySendActivity extends BaseActivity implements BusinessResponse,XListView.IXListViewListener{

	private List<MORDER> morders = new ArrayList<MORDER>();
	private GetOrderAdapter getOrderAdapter;
	private SharedPreferences sharePreferences;

	private OrderModel orderModel;
	private ImageView topBack;
	private TextView topName;
	private ImageView ivDan;

	private XListView lvMyCase;
	/**
	 * true for the first load and for refreshes, false for load-more; the response uses it to
	 * decide whether to clear the list and advance page.
	 */
	private boolean isPullToRefresh = true;
	// 首次加载的是第1页
	private int page = 1;

	private String phone;
	/**
	 * Stays 0 when the user type is neither "1" nor "2", and item taps then do nothing.
	 */
	private int type = 0;
	private UserInfoModel userInfoModel;
	// 当前经纬度
	private Double myLat;
	private Double myLng;
	private String myDistance;
	private LocationBase locationBase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_send);

		assignViews();
		
		morders.clear();
		
		orderModel = new OrderModel(this);
		orderModel.addResponseListener(this);
		orderModel.getNearByOrder(1);
		
		userInfoModel = new UserInfoModel(this);
		userInfoModel.readHomeDataCache();
		if("1".equals(userInfoModel.user.type)){
			type = 1;
		}else if("2".equals(userInfoModel.user.type)){
			// applyStatus must be non-null when the type is "2".
			if(userInfoModel.user.applyStatus.equals("3")){
				type = 2;
			}else{
				type = 3;
			}
		}
		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sharePreferences = getSharedPreferences("userLocation", Context.MODE_PRIVATE);
		// Saved as floats; the defaults are used until a location has been stored.
		myLat = (double)sharePreferences.getFloat("lat", (float) 39.90171);
		myLng = (double)sharePreferences.getFloat("lng", (float) 116.41720);
		locationBase = new LocationBase(this);
	}

	private void assignViews() {
		lvMyCase = (XListView) findViewById(R.id.lv_my_case);
		lvMyCase.setVerticalScrollBarEnabled(true);
		lvMyCase.setPullRefreshEnable(true);
		lvMyCase.setPullLoadEnable(true);
		// The id 0 is passed back to onRefresh and onLoadMore.
		lvMyCase.setXListViewListener(this, 0);
		lvMyCase.setRefreshTime();
		
		topName = (TextView) findViewById(R.id.top_name);
		topName.setText("抢单");
		topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		
		ivDan = (ImageView) findViewById(R.id.iv_null);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo,AjaxStatus status) throws JSONException {
		if (url.endsWith(ServerConfig.GET_NEAR_BY_ORDER)) {
			// Pages accumulate in morders; the first page and a refresh replace them, so a refresh
			// made before the first page came does not show that page twice.
			if (isPullToRefresh) {
				morders.clear();
			}
			morders.addAll(orderModel.orders);
			// ivDan is shown only when the accumulated list is empty.
			if (morders.size() > 0) {
				ivDan.setVisibility(View.GONE);
			} else {
				ivDan.setVisibility(View.VISIBLE);
			}
			
			lvMyCase.stopRefresh();
			lvMyCase.setRefreshTime();
			lvMyCase.stopLoadMore();
			
			// A new adapter is built on every response, over the same morders list.
			getOrderAdapter = new GetOrderAdapter(this, morders, new GetOrderAdapter.ItemSelectListener() {
				@Override
				public void onItemSelected(int position) {
					if(type == 1){
						new PromptDialog(MySendActivity.this, 5, new PromptDialog.BtnOnClikListener() {
							@Override
							public void onCommitBtnClick(Button commit) {
								startActivity(new Intent(MySendActivity.this, ExpressApplyActivity.class));
							}
						}).show();
					}else if(type == 2){
						// Sends the grab request; its COURIER_GET_ORDER response opens
						// GetOrderActivity.
						orderModel.courierGetOrder(morders.get(position).orderId);
					}else if(type == 3){
						new PromptDialog(MySendActivity.this, 5, new PromptDialog.BtnOnClikListener() {
							@Override
							public void onCommitBtnClick(Button commit) {
								startActivity(new Intent(MySendActivity.this, ProcessActivity.class));
							}
						}).show();
					}
				}

				@Override
				public void onContentClick(int position) {
					if(type == 1){
						new PromptDialog(MySendActivity.this, 5, new PromptDialog.BtnOnClikListener() {
							@Override
							public void onCommitBtnClick(Button commit) {
								startActivity(new Intent(MySendActivity.this, ExpressApplyActivity.class));
							}
						}).show();
					}else if(type == 2){
						Intent intent = new Intent(MySendActivity.this,ReceiveOrderDetailActivity.class);
						intent.putExtra("orderId", morders.get(position).orderId);
						intent.putExtra("orderStatus", morders.get(position).orderStatus);
						// Opens the detail screen for a result; resultCode 111 from it closes this
						// screen.
						intent.putExtra("id", 3);
						intent.putExtra("distance", morders.get(position).myDistance);
						startActivityForResult(intent, 0);
						
					}else if(type == 3){
						new PromptDialog(MySendActivity.this, 5, new PromptDialog.BtnOnClikListener() {
							@Override
							public void onCommitBtnClick(Button commit) {
								startActivity(new Intent(MySendActivity.this, ProcessActivity.class));
							}
						}).show();
					}
				}

				@Override
				public String setDistance(Double lat, Double lng) {
					// The result of getDistance is divided by 1000 and shown with at most two
					// decimals; for example, 1234.5 becomes 1.2345, shown as "1.23公里".
					Double distance = LocationBase.getDistance(myLat, myLng, lat, lng) / 1000.0;
					DecimalFormat df = new DecimalFormat("#.##");
					return df.format(distance) + "公里";
				}
			});
			lvMyCase.setAdapter(getOrderAdapter);
			lvMyCase.setPullLoadEnable(true);
			getOrderAdapter.notifyDataSetChanged();
			// A page holding fewer than 10 orders is taken as the last one, so load-more is turned
			// off.
			if ( orderModel.orders.size() < 10) {
				lvMyCase.setPullLoadEnable(false);
			}
			// page only advances when a load-more response arrives. For example, after page 2
			// loads, page becomes 2 and the list jumps to item 10, the first of that page.
			if(!isPullToRefresh){
				page++;
				lvMyCase.setSelection((page - 1) * 10);
			}
		}else if(url.endsWith(ServerConfig.COURIER_GET_ORDER)){
			// Passes the sender phone from the grab response, using request code 888.
			startActivityForResult(new Intent(MySendActivity.this,GetOrderActivity.class).putExtra("senderPhone", orderModel.senderPhone),888);
		}
	}
	
	@Override
	protected void  onActivityResult(int requestCode, int resultCode, Intent data){
		// Any return from GetOrderActivity opens MyGetCaseActivity and closes this screen; request
		// 999 also closes it, and so does request 0 with resultCode 111.
		if(requestCode == 888){
			startActivityForResult(new Intent(MySendActivity.this,MyGetCaseActivity.class), 999);
			finish();
		}else if(requestCode == 999){
			finish();
		}else if(requestCode == 0 && resultCode == 111){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 刷新listview
	 */
	@Override
	public void onRefresh(int id) {
		Toast.makeText(this, "刷一下，订单马上出来", Toast.LENGTH_SHORT).show();
		// Resets to page 1 and empties the list at once, before the new response arrives.
		page = 1;
		morders.clear();
		orderModel.getNearByOrder(page);
		isPullToRefresh = true;
	}
	
	/**
	 * 加载更多listview
	 */
	@Override
	public void onLoadMore(int id) {
		// Loads more only while the pagination reports pages left, asking for page + 1 because
		// page counts the pages already loaded.
		if(orderModel.pagination.currentPage < orderModel.pagination.totalPageNum){
			orderModel.getNearByOrder(page+1);
			isPullToRefresh = false;
		}else{
			Toast.makeText(MySendActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
			lvMyCase.stopLoadMore();
		}
	}
}
