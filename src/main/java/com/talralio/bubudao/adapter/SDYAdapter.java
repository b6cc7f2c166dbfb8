/*
 * Binds CDDEV entities to recycled rows through a ViewHolder, one row per device with its site
 * name, device name and position text.
 */
package com.talralio.bubudao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talralio.bubudao.R;
import com.talralio.bubudao.entity.CDDEV;

import java.util.List;

/**
 * 快递柜站点列表：网点名、柜机名、柜机位置
 */
public class SDYAdapter extends BaseAdapter {

	private List<CDDEV> list;
	private Context context;

	public SDYAdapter(List<CDDEV> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives no rows.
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
		// Inflates only on first use; the holder stored in the tag spares later lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sdy_dev, parent, false);
			holder = new ViewHolder();
			holder.tvNetName = (TextView) convertView.findViewById(R.id.tv_net_name);
			holder.tvDevName = (TextView) convertView.findViewById(R.id.tv_dev_name);
			holder.tvDevPos = (TextView) convertView.findViewById(R.id.tv_dev_pos);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three fields are rewritten on every bind, so reused rows never keep an earlier
		// device's text.
		CDDEV dev = list.get(position);
		holder.tvNetName.setText(dev.net_name);
		holder.tvDevName.setText(dev.dev_name);
		holder.tvDevPos.setText(dev.dev_pos);
		return convertView;
	}

	class ViewHolder {
		TextView tvNetName, tvDevName, tvDevPos;
	}
}
