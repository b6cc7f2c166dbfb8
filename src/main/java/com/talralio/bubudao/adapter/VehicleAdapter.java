/*
 * Shows a plain list of strings, one inflated row for each, in list order.
 */
package com.talralio.bubudao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talralio.bubudao.R;

import java.util.ArrayList;

/**
 * 交通工具列表：每个字符串一行，顺序与列表一致
 */
public class VehicleAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> list;

	public VehicleAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cast below requires item_vehicle's root view to be a TextView.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_vehicle, parent, false);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}
