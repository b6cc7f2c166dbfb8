/*
 * Fills recycled coupon rows from COUPON entities through a ViewHolder, showing amount, source,
 * both dates and a used or unused label.
 */
package com.talralio.bubudao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talralio.bubudao.R;
import com.talralio.bubudao.entity.COUPON;

import java.util.List;

/**
 * 优惠券列表：金额、来源、获得时间、有效期，isUser 为 1 显示已使用
 */
public class CouponAdapter extends BaseAdapter {

	private Context context;
	private List<COUPON> list;

	public CouponAdapter(Context context, List<COUPON> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false);
			holder = new ViewHolder();
			holder.tvValue = (TextView) convertView.findViewById(R.id.tv_coupon_value);
			holder.tvSource = (TextView) convertView.findViewById(R.id.tv_coupon_source);
			holder.tvCreate = (TextView) convertView.findViewById(R.id.tv_coupon_create);
			holder.tvValid = (TextView) convertView.findViewById(R.id.tv_coupon_valid);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_coupon_state);
			convertView.setTag(holder);
		} else {
			// A reused row carries its holder in the tag, which skips the findViewById lookups.
			holder = (ViewHolder) convertView.getTag();
		}
		COUPON coupon = list.get(position);
		// The amount gets a yuan sign, for example bonudValue 20 shows ¥20; the dates are shown as
		// the entity holds them, after fixed labels.
		holder.tvValue.setText("¥" + coupon.bonudValue);
		holder.tvSource.setText(coupon.bonusSource);
		holder.tvCreate.setText("获得时间：" + coupon.createTime);
		holder.tvValid.setText("有效期至：" + coupon.validTime);
		// Only isUser equal to 1 counts as used; any other value, such as 0 or 2, shows 未使用.
		boolean used = coupon.isUser == 1;
		holder.tvState.setText(used ? "已使用" : "未使用");
		// Text and colour are both set on every bind, grey for used and orange for unused, so a
		// recycled row never keeps the previous coupon's state.
		holder.tvState.setTextColor(used ? Color.parseColor("#999999") : Color.parseColor("#ff6600"));
		return convertView;
	}

	class ViewHolder {
		TextView tvValue, tvSource, tvCreate, tvValid, tvState;
	}
}
