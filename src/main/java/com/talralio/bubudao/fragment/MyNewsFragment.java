/*
 * Lists the logged-in user's stored messages in a ListView whose adapter reads the shared news
 * list directly, so each change to news is followed by notifyDataSetChanged. The host activity
 * must be MyNewsActivity, because the fragment casts to it to hand over its Handler. A message
 * with what 1 on that Handler empties the list and clears AccountInfo.hasMessage.
 */
package com.talralio.bubudao.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talralio.bubudao.R;
import com.talralio.bubudao.activity.MyNewsActivity;
import com.talralio.bubudao.config.AccountInfo;
import com.talralio.bubudao.entity.NEWS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的消息: the pushed personal messages stored for this user, newest first.
 */
public class MyNewsFragment extends Fragment {
	/**
	 * Shared by the Handler and NewsAdapter; the adapter keeps no copy, so the list should only
	 * change on the main thread and be followed by notifyDataSetChanged.
	 */
	private List<NEWS> news = new ArrayList<NEWS>();
	private NewsAdapter adapter = new NewsAdapter();

	/**
	 * MyNewsActivity sends 1 after it has asked for the stored messages to be cleared.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any other what value is ignored; hasMessage is cleared together with the list so the
			// global unread flag matches the now empty screen.
			if (msg.what == 1) {
				news.clear();
				adapter.notifyDataSetChanged();
				AccountInfo.hasMessage = false;
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_news, container, false);
		ListView lvMyNews = (ListView) view.findViewById(R.id.lv_my_news);
		lvMyNews.setEmptyView(view.findViewById(R.id.tv_empty));
		lvMyNews.setAdapter(adapter);
		((MyNewsActivity) getActivity()).setHandler(handler);

		// Appends to news rather than replacing it; Collections.reverse then flips the loaded
		// order, so whatever loadMessageUsers returns last is shown on top.
		news.addAll(AccountInfo.loadMessageUsers(getActivity(),
				AccountInfo.getUserName(getActivity())));
		Collections.reverse(news);
		adapter.notifyDataSetChanged();
		return view;
	}

	/**
	 * Inner class so it reads the fragment's news list; item ids are just positions, so they shift
	 * when the list is cleared or reloaded.
	 */
	class NewsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return news.size();
		}

		@Override
		public Object getItem(int position) {
			return news.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_news, parent, false);
			}
			NEWS item = news.get(position);
			((TextView) convertView.findViewById(R.id.tv_content)).setText(item.content);
			((TextView) convertView.findViewById(R.id.tv_time)).setText(item.createTime);
			return convertView;
		}
	}
}
