/*
 * Shows one category of the user's orders as a paged list with pull-to-refresh and load-more. The
 * arguments "category_id" and "type" pick the query sent through OrderModel, which reports back
 * through OnMessageResponse. onRefresh and onLoadMore set isPullToRefresh, and the response reads
 * that flag to replace or append the page. Tapping a row opens a detail screen chosen from type
 * and the order's status.
 */
package com.talralio.bubudao.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.talralio.bubudao.R;
import com.talralio.bubudao.activity.CompeleteDetail;
import com.talralio.bubudao.activity.OrderDetailActivity;
import com.talralio.bubudao.activity.ReceiveOrderDetailActivity;
import com.talralio.bubudao.adapter.OrderAdapter;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.entity.MORDER;
import com.talralio.bubudao.model.OrderModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseFragment extends Fragment implements BusinessResponse, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private XListView orderListView;
    private OrderAdapter orderAdapter;
    private Context context;
    private OrderModel orderModel;
    private List<MORDER> orders = new ArrayList<>();
    /**
     * Read from the "type" argument; it is passed to the adapter and the query. Only 1 and 2 open
     * a detail screen on tap; any other value opens nothing.
     */
    private int type;
    private  int page;
    private boolean isPullToRefresh=true;
    private ImageView ivNull;
    private int orderStatus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_my_case,null);
        context = getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Both keys are read with Bundle.getInt, so a missing key yields 0; the arguments bundle
        // itself must be set before the view is created.
        Bundle bundle=getArguments();
        orderStatus=bundle.getInt("category_id");
        type = bundle.getInt("type");
        orderListView= (XListView) view.findViewById(R.id.order_list);
        ivNull= (ImageView) view.findViewById(R.id.iv_null);
        orderListView.setOnItemClickListener(this);
        orderListView.setPullRefreshEnable(true);
        orderListView.setPullLoadEnable(true);
        orderListView.setXListViewListener(this,0);
        orderListView.setRefreshTime();
        orders.clear();
        orderModel = new OrderModel(context);
        orderModel.addResponseListener(this);
        // Page numbers start at 1, and isPullToRefresh starts true, so this first response
        // replaces the list.
        orderModel.getMyOrder(type,orderStatus,1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every branch reads orders at position - 1, treating the list's first row as not an
        // order. With type 2, status "3" opens CompeleteDetail and any other status opens
        // ReceiveOrderDetailActivity.
        if (type==1) {
            Intent intent=new Intent(context, OrderDetailActivity.class);
            intent.putExtra("orderId",orders.get(position-1).orderId);
            intent.putExtra("id",orderStatus);
            intent.putExtra("orderStatus", orders.get(position - 1).orderStatus);
            startActivity(intent);
        }else if(type==2){
            if(!orders.get(position-1).orderStatus.equals("3")){
                Intent intent=new Intent(context, ReceiveOrderDetailActivity.class);
                intent.putExtra("orderId",orders.get(position-1).orderId);
                intent.putExtra("orderStatus", orders.get(position - 1).orderStatus);
                intent.putExtra("id",orderStatus);
                startActivity(intent);
            }else {
                Intent intent=new Intent(context, CompeleteDetail.class);
                intent.putExtra("orderId",orders.get(position-1).orderId);
                startActivity(intent);
            }
        }

    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (url.endsWith(ServerConfig.GET_MY_ORDER)){
            // A load-more appends its page to orders; the first page and a refresh replace them,
            // so a refresh made before the first page came does not show that page twice.
            if (isPullToRefresh) {
                orders.clear();
            }
            // The model's orders are added one by one into this fragment's own list, which is how
            // earlier pages survive a load-more.
            orders.addAll(orderModel.orders);
            if(orders.size()>0){
                ivNull.setVisibility(View.GONE);
            }else {
                ivNull.setVisibility(View.VISIBLE);
            }
            orderListView.stopRefresh();
            orderListView.setRefreshTime();
            orderListView.stopLoadMore();
            // A new adapter is built over the whole list on each response, which resets the scroll
            // position; that is why a load-more moves the selection afterwards.
            orderAdapter = new OrderAdapter(context,type);
            orderAdapter.build(orders);
            orderListView.setAdapter(orderAdapter);
            // Load-more is switched back on first, then off again when the page just received has
            // fewer than 10 orders; a page of 7, for example, offers no further pages.
            orderListView.setPullLoadEnable(true);
            orderAdapter.notifyDataSetChanged();
            if (orderModel.orders.size()<10){
                orderListView.setPullLoadEnable(false);
            }
            // After a load-more, page advances and selection jumps to page * 10. For example,
            // starting from 0 after opening or a refresh, the first load-more gives page 1 and
            // selects row 10.
            if (!isPullToRefresh) {
                page++;
                orderListView.setSelection(page * 10);
            }
        }
    }

    @Override
    public void onRefresh(int id) {
        // Refresh starts over from page 0 with an empty list, while the request asks for page 1.
        page=0;
        orders.clear();
        // orderAdapter only exists after the first response; before it, or after it failed,
        // there is no list to empty.
        if (orderAdapter != null) {
            orderAdapter.notifyDataSetChanged();
        }
        orderModel.getMyOrder(type, orderStatus,1);
        isPullToRefresh = true;
    }

    @Override
    public void onLoadMore(int id) {
        // The next page comes from the model's pagination, not from the local page counter: with
        // currentPage 2 and totalPageNum 3, page 3 is requested; with both at 3 a "no more" toast
        // shows instead.
        if (orderModel.pagination.currentPage < orderModel.pagination.totalPageNum) {
            orderModel.getMyOrder(type,orderStatus,orderModel.pagination.currentPage + 1);
            isPullToRefresh = false;
        } else {
            Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
            orderListView.stopLoadMore();
        }
    }
}
