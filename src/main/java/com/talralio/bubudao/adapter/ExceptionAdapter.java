/*
 * Shows exception types as a single-choice list. The checked state lives in the public states map
 * rather than in the views, so rows redraw correctly after recycling.
 */
package com.talralio.bubudao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talralio.bubudao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 异常类型单选列表。states 以 ""+position 为键记录每行是否选中，构造时全部置为 false。
 */
public class ExceptionAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> list;
	public Map<String, Boolean> states = new HashMap<String, Boolean>();

	public ExceptionAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
		for (int i = 0; i < list.size(); i++) {
			// Every key is filled, so states.get in getView finds a value to unbox for each row.
			states.put("" + i, false);
		}
	}

	@Override
	public int getCount() {
		return list.size();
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
		if (convertView == null) {
			// No ViewHolder; both child views are looked up on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_exception, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_exception_type)).setText(list.get(position));
		RadioButton rb = (RadioButton) convertView.findViewById(R.id.rb_exception);
		// Keys are the position as text; for example, row 3 is "3".
		rb.setChecked(states.get("" + position));
		// Captures this row's position: a tap sets its key to true and every other key to false,
		// then redraws.
		View.OnClickListener select = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < list.size(); i++) {
					states.put("" + i, i == position);
				}
				notifyDataSetChanged();
			}
		};
		convertView.setOnClickListener(select);
		// The radio button takes its own taps, so it gets the same listener as the row.
		rb.setOnClickListener(select);
		return convertView;
	}
}
