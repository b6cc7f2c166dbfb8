/*
 * Stand-in for the SlidingMenu library (served by no registry): a FrameLayout that takes over the
 * activity's content view and lays the menu over it at the left (screen width less the behind
 * offset), hidden until showMenu(); a touch beside the open menu, or the window going out of sight,
 * hides it again. No sliding, shadow or fade.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;
	private View menu;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidth(int width) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View above = content.getChildAt(0);
		if (above != null) {
			content.removeView(above);
			addView(above, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		if (menu != null) {
			removeView(menu);
		}
		menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		menu.setClickable(true);
		menu.setVisibility(GONE);
		addView(menu);
	}

	public View getMenu() {
		return menu;
	}

	public void showMenu() {
		int width = getResources().getDisplayMetrics().widthPixels - behindOffset;
		menu.setLayoutParams(new LayoutParams(width > 0 ? width : LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.LEFT));
		menu.setVisibility(VISIBLE);
		menu.bringToFront();
	}

	private void hideMenu() {
		if (menu != null) {
			menu.setVisibility(GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (menu != null && menu.getVisibility() == VISIBLE && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() > menu.getRight()) {
			hideMenu();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility != VISIBLE) {
			hideMenu();
		}
	}
}
