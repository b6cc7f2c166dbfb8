/*
 * Keeps the arrow state in step with scrolling by rerunning one check after every layout pass and
 * every scroll change, and once when setSomeParam hands over the content view and both arrows.
 * Until all three are set the check returns at once, so layouts before setSomeParam change
 * nothing.
 */
package com.talralio.bubudao.tab;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 标签栏的横向滚动条：左边还有内容时显示左箭头，右边还有内容时显示右箭头
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	private View view;
	private ImageView leftImage, rightImage;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * view 是滚动的内容（标签栏），left/right 是两侧箭头；箭头按本控件的实际宽度判断，activity 不再需要
	 */
	public void setSomeParam(View view, ImageView leftImage, ImageView rightImage, Activity activity) {
		this.view = view;
		this.leftImage = leftImage;
		this.rightImage = rightImage;
		showAndHideArrow();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		showAndHideArrow();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showAndHideArrow();
	}

	private void showAndHideArrow() {
		if (view == null || leftImage == null || rightImage == null) {
			return;
		}
		int x = getScrollX();
		leftImage.setVisibility(x > 0 ? View.VISIBLE : View.GONE);
		// With 300 px visible and 500 px of content: at scrollX 0 only the right arrow shows; at
		// 200, 200 + 300 is not below 500, so the right arrow hides and the left one shows.
		rightImage.setVisibility(x + getWidth() < view.getWidth() ? View.VISIBLE : View.GONE);
	}
}
