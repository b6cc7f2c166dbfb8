/*
 * Lists PROBLEM titles and shows a group header above a row only when its firstTitle differs from
 * the previous row's. Each header therefore appears once per group only if rows of the same group
 * are adjacent.
 */
package com.talralio.bubudao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talralio.bubudao.R;
import com.talralio.bubudao.entity.PROBLEM;

import java.util.List;

/**
 * 常见问题列表：问题标题；firstTitle 作为分组名，只在一组的第一行上方显示
 */
public class ProblemAdapter extends BaseAdapter {

	private Context context;
	private List<PROBLEM> list;

	public ProblemAdapter(Context context, List<PROBLEM> list) {
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// No ViewHolder; both text views are looked up on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_problem, parent, false);
		}
		TextView tvGroup = (TextView) convertView.findViewById(R.id.tv_problem_group);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_problem_title);
		String group = list.get(position).firstTitle;
		// The header shows when the group is non-empty and the row is either the first or starts a
		// new group. For example, groups A, A, B put headers on rows 0 and 2; an empty or null
		// group never shows one.
		boolean newGroup = !TextUtils.isEmpty(group)
				&& (position == 0 || !group.equals(list.get(position - 1).firstTitle));
		tvGroup.setVisibility(newGroup ? View.VISIBLE : View.GONE);
		// The text is set even when the header is hidden; visibility alone decides what appears.
		tvGroup.setText(group);
		tvTitle.setText(list.get(position).title);
		return convertView;
	}
}
