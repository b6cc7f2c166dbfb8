/*
 * Lists orders in one of two modes chosen by type at construction, filling each row through
 * holder.OrderViewHolder.setInfo. build replaces the list and add extends it; the adapter never
 * refreshes the list view itself. The type decides how the displayed total is worked out, and an
 * orderType of 2 shows an extra icon.
 */
package com.talralio.bubudao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talralio.bubudao.R;
import com.talralio.bubudao.entity.MORDER;
import com.talralio.bubudao.holder.OrderViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private Context context;
	private int type;
	public List<MORDER> list = new ArrayList<>();

	public OrderAdapter(Context context, int type) {
		this.context = context;
		this.type = type;

	}

	/**
	 * Takes the caller's list as it is, so a later add appends into that same list object.
	 */
	public void build(List<MORDER> list) {
		this.list = list;
	}

	/**
	 * Appends to the current list; if no list is set, data itself becomes the list.
	 */
	public void add(List<MORDER> data) {
		if (list != null) {
			list.addAll(data);
		} else {
			list = data;
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrderViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_item_order, null);
			holder = new OrderViewHolder();
			holder.initHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}

		MORDER morder = list.get(position);

		// Type 1 total is freight plus paySenderFee minus payBbdFee; for example "20" plus 5 minus
		// 2 gives 23.0, which the "#.##" pattern shows as 23. Type 2 leaves out the payBbdFee
		// deduction, and any other type skips setInfo.
		if (type == 1) {
			String totalMoney = ""
					+ (Double.valueOf(morder.freight)
							+ morder.paySenderFee - morder.payBbdFee);
			DecimalFormat df = new DecimalFormat("#.##");
			double total = Double.valueOf(totalMoney);
			holder.setInfo(morder.goodsName,
					morder.senderLocation, morder.receiverLocation,
					morder.remark, morder.createTime, df.format(total),
					morder.distance);
		} else if (type == 2) {
			String totalMoney = ""
					+ (Double.valueOf(morder.freight) + morder.paySenderFee);
			DecimalFormat df = new DecimalFormat("#.##");
			double total = Double.valueOf(totalMoney);
			holder.setInfo(morder.goodsName, morder.senderLocation,
					morder.receiverLocation, morder.remark, morder.createTime,
					df.format(total), morder.distance);
		}

		// The icon is set on both branches because a recycled row may still show it from an
		// earlier order.
		if (morder.orderType == 2) {
			holder.ivSdy.setVisibility(View.VISIBLE);
		} else {
			holder.ivSdy.setVisibility(View.GONE);
		}
		return convertView;
	}

}
