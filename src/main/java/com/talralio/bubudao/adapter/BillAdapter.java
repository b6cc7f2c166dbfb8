/*
 * Feeds a list of bill entries to a list view, one row per entry, showing the action, the creation
 * time and the amount. getView chooses which of two amount text views to fill by checking whether
 * the money string contains a minus sign.
 */
package com.talralio.bubudao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talralio.bubudao.R;
import com.talralio.bubudao.entity.BILLENTITIES;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillAdapter extends BaseAdapter {

	private Context context;
	private List<BILLENTITIES> dataList = new ArrayList<BILLENTITIES>();
	private Date date;
	private SimpleDateFormat sf;

	public BillAdapter(List<BILLENTITIES> dataList, Context context) {
		// Keeps a reference to the caller's list rather than copying it, so changes to that list
		// appear after the view is refreshed.
		this.dataList = dataList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// always inflates a fresh row, so visibility changes below never carry over
		if (viewHolder == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_bill, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTixian = (TextView) convertView
					.findViewById(R.id.tv_tixian);
			viewHolder.tvCharge = (TextView) convertView
					.findViewById(R.id.tv_charge);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tvAction = (TextView) convertView
					.findViewById(R.id.tv_action);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvAction.setText(dataList.get(position).action);
		viewHolder.tvDate.setText(dataList.get(position).createTime);
		// A negative amount such as "-50" goes in tvTixian, and anything else, such as "50", goes
		// in tvCharge. Only the chosen view is made visible here; the other keeps the visibility
		// set in the row layout.
		if (dataList.get(position).money.contains("-")) {
			viewHolder.tvTixian.setVisibility(View.VISIBLE);
			viewHolder.tvTixian.setText(dataList.get(position).money);
		} else {
			viewHolder.tvCharge.setVisibility(View.VISIBLE);
			viewHolder.tvCharge.setText(dataList.get(position).money);
		}
		return convertView;
	}

	/**
	 * Caches the four text views of one row so they are not looked up again.
	 */
	class ViewHolder {
		TextView tvTixian, tvCharge, tvAction, tvDate;
	}
}
