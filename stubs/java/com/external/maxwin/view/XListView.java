/*
 * Stand-in for the XListView pull-to-refresh list (served by no registry): a ListView with one
 * header row (so rows start at position 1; its "下拉刷新" text shows while refresh is enabled)
 * and a "加载更多" footer shown while loading more is enabled. Dragging down more than 60px
 * from the top asks the listener to refresh; a click on the footer asks it to load more.
 */
package com.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
	private TextView header, footer;
	private IXListViewListener listener;
	private int listenerId;
	private boolean refreshEnable = true, loadEnable = true;
	private float downY = -1;

	public interface IXListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		header = row(context, "下拉刷新");
		addHeaderView(box(context, header), null, false);
		footer = row(context, "加载更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadEnable && listener != null) {
					footer.setText("正在加载...");
					listener.onLoadMore(listenerId);
				}
			}
		});
		addFooterView(box(context, footer), null, false);
	}

	/** A hidden row inside a box takes no height, which a hidden list row itself would. */
	private View box(Context context, View row) {
		FrameLayout box = new FrameLayout(context);
		box.addView(row, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return box;
	}

	private TextView row(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		return tv;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
		header.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		footer.setText("加载更多");
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener l, int id) {
		listener = l;
		listenerId = id;
	}

	public void setRefreshTime() {
		header.setText("下拉刷新 (" + android.text.format.DateFormat.format("HH:mm", System.currentTimeMillis()) + ")");
	}

	public void stopRefresh() {
		header.setText("下拉刷新");
	}

	public void stopLoadMore() {
		footer.setText("加载更多");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? ev.getRawY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && ev.getRawY() - downY > 60 && getFirstVisiblePosition() == 0
					&& refreshEnable && listener != null) {
				header.setText("正在刷新...");
				listener.onRefresh(listenerId);
			}
			downY = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
