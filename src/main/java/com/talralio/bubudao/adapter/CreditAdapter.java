/*
 * Lists integral records in recycled rows and formats each score with a signed DecimalFormat, so
 * gains and losses read differently.
 */
package com.talralio.bubudao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talralio.bubudao.R;
import com.talralio.bubudao.entity.INTEGRAL;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 积分记录：说明、时间和增减的分数（正数带 +）
 */
public class CreditAdapter extends BaseAdapter {

	private List<INTEGRAL> list;
	private Context context;
	/**
	 * The positive pattern adds a leading +, the negative a leading -, with at most two decimals:
	 * 10 shows +10, -3.5 shows -3.5, 1.256 shows +1.26.
	 */
	private DecimalFormat format = new DecimalFormat("+#.##;-#.##");

	public CreditAdapter(List<INTEGRAL> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Zero rows when the list is null.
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
		// The first use of a row inflates it and caches its three text views in the tag; later
		// binds read them back from the tag.
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_credit, parent, false);
			holder = new ViewHolder();
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_credit_desc);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_credit_time);
			holder.tvScore = (TextView) convertView.findViewById(R.id.tv_credit_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		INTEGRAL integral = list.get(position);
		holder.tvDesc.setText(integral.desc);
		holder.tvTime.setText(integral.createTime);
		// The score goes through the shared format rather than String.valueOf, so gains carry an
		// explicit +.
		holder.tvScore.setText(format.format(integral.score));
		return convertView;
	}

	class ViewHolder {
		TextView tvDesc, tvTime, tvScore;
	}
}
