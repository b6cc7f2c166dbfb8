/*
 * Binds each BANK to a recycled row through a ViewHolder and keeps the single choice in the
 * entities themselves. The selection therefore survives scrolling and can be read from the same
 * list object the adapter was given.
 */
package com.talralio.bubudao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.BeeFramework.view.WebImageView;
import com.talralio.bubudao.R;
import com.talralio.bubudao.entity.BANK;

import java.util.List;

/**
 * 银行列表：图标、名称和单选按钮 rb_bank。点行或单选按钮都选中该行并取消其他行（记在 BANK.isChecked）。
 */
public class BankAdapter extends BaseAdapter {

	private List<BANK> list;
	private Context context;

	public BankAdapter(List<BANK> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows no rows instead of failing.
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bank, parent, false);
			holder = new ViewHolder();
			holder.ivIcon = (WebImageView) convertView.findViewById(R.id.iv_bank_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_bank_name);
			holder.rbBank = (RadioButton) convertView.findViewById(R.id.rb_bank);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind resets icon, name and check state from the entity, since a recycled row still
		// shows its old bank.
		BANK bank = list.get(position);
		holder.ivIcon.setImageWithURL(context, bank.icon);
		holder.tvName.setText(bank.bankName);
		holder.rbBank.setChecked(bank.isChecked);
		// Built on each bind so it captures this row's position. For example, tapping row 2 of 4
		// sets the flags to false, false, true, false and redraws.
		View.OnClickListener select = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).isChecked = i == position;
				}
				notifyDataSetChanged();
			}
		};
		convertView.setOnClickListener(select);
		// The radio button takes its own clicks, so it needs the same listener as the row;
		// otherwise tapping it would check it without clearing the others.
		holder.rbBank.setOnClickListener(select);
		return convertView;
	}

	class ViewHolder {
		WebImageView ivIcon;
		TextView tvName;
		RadioButton rbBank;
	}
}
