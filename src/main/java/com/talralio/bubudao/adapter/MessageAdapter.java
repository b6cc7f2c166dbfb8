/*
 * Shows SYSTEMMESSAGE entries in recycled rows, each with its type, time and content.
 */
package com.talralio.bubudao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talralio.bubudao.R;
import com.talralio.bubudao.entity.SYSTEMMESSAGE;

import java.util.List;

/**
 * 系统消息列表：类型、时间、内容
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	private List<SYSTEMMESSAGE> list;

	public MessageAdapter(Context context, List<SYSTEMMESSAGE> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view.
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
		ViewHolder holder;
		// First use inflates the row and caches its three text views in a ViewHolder on the tag;
		// reused rows take them from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_system_message, parent, false);
			holder = new ViewHolder();
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_message_type);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_message_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_message_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three fields are set on every bind, so a recycled row shows no text from an earlier
		// message.
		SYSTEMMESSAGE message = list.get(position);
		holder.tvType.setText(message.type);
		holder.tvTime.setText(message.createTime);
		holder.tvContent.setText(message.content);
		return convertView;
	}

	class ViewHolder {
		TextView tvType, tvTime, tvContent;
	}
}
