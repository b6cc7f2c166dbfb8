/*
 * Lists orders that can be taken, each row showing the goods name, the sender and receiver
 * locations, the route distance, the remark and the total price. The host supplies an
 * ItemSelectListener that formats the distance from the user to each sender and receives taps on
 * the take button and on the row content. Rows are recycled through an OrderViewHolder stored as
 * the view's tag.
 */
package com.talralio.bubudao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talralio.bubudao.R;
import com.talralio.bubudao.entity.MORDER;

import java.text.DecimalFormat;
import java.util.List;

public class GetOrderAdapter extends BaseAdapter {

	private Context context;
	private ItemSelectListener listener;
	private List<MORDER> list;

	/**
	 * Callbacks from the host screen: one for a tap on the take button, one that formats the
	 * distance to a sender, and one for a tap on the row body.
	 */
	public interface ItemSelectListener {
		void onItemSelected(int position);

		/**
		 * Receives the sender's latitude and longitude and returns the text shown in tvDistance;
		 * getView also stores that text on the order as myDistance.
		 */
		String setDistance(Double lat, Double lng);

		void onContentClick(int position);
	}

	public GetOrderAdapter(Context context, List<MORDER> list,
			ItemSelectListener listener) {
		this.context = context;
		this.listener = listener;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
					R.layout.list_item_get_order, null);
			holder = new OrderViewHolder();
			holder.initHolder(convertView);
			// llContent is looked up here because initHolder does not bind it.
			holder.llContent = (LinearLayout) convertView.findViewById(R.id.ll_content);
			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}
		MORDER morder = list.get(position);
		holder.weight.setText(morder.goodsName);
		holder.init.setText(morder.senderLocation);
		holder.dest.setText(morder.receiverLocation);

		// show distance in kilometres
		double distanceKm = Double.valueOf(morder.distance);
		// The "#.#" pattern keeps at most one decimal and drops a trailing zero, so "3.46" shows
		// as 3.5 and "3.0" shows as 3.
		DecimalFormat df = new DecimalFormat("#.#");
		holder.distance.setText(df.format(distanceKm) + "公里");

		// An empty remark shows a placeholder text instead.
		if (!morder.remark.isEmpty()) {
			holder.comment.setText(morder.remark);
		} else {
			holder.comment.setText("暂无备注");
		}

		// The price is freight plus paySenderFee; for example "12.5" plus 3.0 gives 15.5,
		// formatted with the same one-decimal pattern.
		double price = Double.valueOf(morder.freight)
				+ morder.paySenderFee;
		holder.time.setText(morder.createTime);
		holder.price.setText(df.format(price) + "元");
		// The creation time is filled in but hidden, and the take button is made visible on every
		// bind because recycled rows share these views.
		holder.time.setVisibility(View.GONE);
		holder.btnGetOrder.setVisibility(View.VISIBLE);

		holder.tvDistance.setText(listener.setDistance(
				Double.valueOf(morder.senderLat),
				Double.valueOf(morder.senderLng)));
		// Stores the displayed distance text on the order itself, so code that holds the order can
		// read what this row shows.
		morder.myDistance = holder.tvDistance.getText().toString();
		// Both listeners capture this call's position and are replaced on every bind, so a
		// recycled row reports its current position.
		holder.btnGetOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onItemSelected(position);
			}
		});
		holder.llContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onContentClick(position);
			}
		});
		return convertView;
	}

	
	/**
	 * Holds one row's views; initHolder binds every field except llContent.
	 */
	public class OrderViewHolder {
		private TextView weight;
		private TextView init;
		private TextView dest;
		private TextView tvDistance;
		private TextView distance;
		private TextView comment;
		private TextView time;
		private TextView price;
		private Button btnGetOrder;
		private LinearLayout llContent;

		public void initHolder(View view) {
			weight = (TextView) view.findViewById(R.id.order_weight);
			init = (TextView) view.findViewById(R.id.order_init);
			dest = (TextView) view.findViewById(R.id.order_dest);
			distance = (TextView) view.findViewById(R.id.order_distance);
			comment = (TextView) view.findViewById(R.id.order_comment);
			time = (TextView) view.findViewById(R.id.order_time);
			price = (TextView) view.findViewById(R.id.order_price);
			btnGetOrder = (Button) view.findViewById(R.id.btn_get_order);
			tvDistance = (TextView) view.findViewById(R.id.tv_distance);
		}
	}
}
