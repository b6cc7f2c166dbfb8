/*
 * Shows a grid of remote images, one WebImageView per URL, each loaded through setImageWithURL.
 */
package com.talralio.bubudao.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.BeeFramework.view.WebImageView;

import java.util.List;

/**
 * 商品图片网格：每格一张按 URL 加载的图片
 */
public class PicAdapter extends BaseAdapter {

	private Activity activity;
	private List<String> urls;

	public PicAdapter(Activity activity, List<String> urls) {
		this.activity = activity;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because getView only ever returns a WebImageView.
		WebImageView imageView = (WebImageView) convertView;
		if (imageView == null) {
			imageView = new WebImageView(activity);
			// 80dp 高的格子
			int height = (int) (80 * activity.getResources().getDisplayMetrics().density);
			// Uses AbsListView params because the view is a direct child of the grid; the width
			// fills the column.
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Called on every bind, so a reused cell switches to the new URL.
		imageView.setImageWithURL(activity, urls.get(position));
		return imageView;
	}
}
