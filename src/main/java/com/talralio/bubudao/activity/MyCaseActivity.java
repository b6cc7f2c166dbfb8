/*
 * Shows the user's placed orders split into six status tabs, with a row of radio buttons acting as
 * the tab strip above a ViewPager of fragment pages. onCreate fills two parallel lists, the tab
 * titles and the category id each page is built with. initIndicator then sizes one button per tab
 * to an equal share of the screen width, builds the buttons and hands both lists to the pager
 * adapter. Button checks and page swipes drive each other, so the strip and the pager stay on the
 * same index. Intent flags choose the starting tab and decide whether back opens MainActivity or
 * just closes this screen.
 */
package com.talralio.bubudao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talralio.bubudao.R;
import com.talralio.bubudao.adapter.TabFragmentPagerAdapter;
import com.talralio.bubudao.event.OnUpdateDataEvent;
import com.talralio.bubudao.tab.SyncHorizontalScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 我的发单
 */
public class MyCaseActivity extends FragmentActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private ViewPager mViewPager;
	private TabFragmentPagerAdapter adapter;
	/**
	 * Index i in this list and in catIdList describe the same tab; positions 0 to 5 carry category
	 * ids 1, 6, 2, 3, 4, 5, so a page position is not its id.
	 */
	private ArrayList<String> tabTitleList = new ArrayList<String>();
	private ArrayList<Integer> catIdList = new ArrayList<Integer>();
	/**
	 * Passed to the adapter for every page and never changed in this class.
	 */
	private int caseType = 1;
	private ImageView ivNavLeft;
	private ImageView ivNavRight;
	private RadioGroup rgNavContent;
	private SyncHorizontalScrollView mHsv;// 自定义的HorizontalScrollView
	private RelativeLayout rlNav;
	private LayoutInflater inflater;
	private int indicatorWidth;
	private int currentIndicatorLeft = 0;
	private RelativeLayout rlTab;
	private RelativeLayout purchaseRelativeyout;
	private ImageView topBack;
	private TextView topName;
	// 支付跳转标识
	private boolean payed = false;
	// 返回首页标识
	private boolean noback=false;
	// 取消跳转标识
	private boolean cancle=false;
	/**
	 * 初始化ui
	 */
	private void assignViews() {
		purchaseRelativeyout = (RelativeLayout) findViewById(R.id.purchase_relativeyout);
		rlTab = (RelativeLayout) findViewById(R.id.rl_tab);
		mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
		rlNav = (RelativeLayout) findViewById(R.id.rl_nav);
		rgNavContent = (RadioGroup) findViewById(R.id.rg_nav_content);
		ivNavLeft = (ImageView) findViewById(R.id.iv_nav_left);
		ivNavRight = (ImageView) findViewById(R.id.iv_nav_right);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);

		topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		topName = (TextView) findViewById(R.id.top_name);
		topName.setText("我的发单");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_case);
		assignViews();
		// Missing extras count as false, giving the plain behaviour: start on the first tab and
		// close on back.
		noback = getIntent().getBooleanExtra("noback", false);
		payed = getIntent().getBooleanExtra("payed", false);
		cancle = getIntent().getBooleanExtra("cancle", false);
		tabTitleList.add("待支付");
		catIdList.add(1);
		tabTitleList.add("待抢单");
		catIdList.add(6);
		tabTitleList.add("待收件");
		catIdList.add(2);
		tabTitleList.add("送货中");
		catIdList.add(3);
		tabTitleList.add("已完成");
		catIdList.add(4);
		tabTitleList.add("已取消");
		catIdList.add(5);
		initIndicator();
		registerListener();
		// payed opens position 1 (category 6) and cancle opens position 5 (category 5); if both
		// are set, cancle runs last and its tab wins.
		if (payed == true) {
			rgNavContent.getChildAt(1).performClick();
			mViewPager.setCurrentItem(1);
		}
		if (cancle == true) {
			rgNavContent.getChildAt(5).performClick();
			mViewPager.setCurrentItem(5);
		}
	}

	private void registerListener() {
		rgNavContent.setOnCheckedChangeListener(this);
		topBack.setOnClickListener(this);
	}

	public void initIndicator() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division, e.g. a 1080 px wide screen gives 1080 / 6 = 180 px per button; any
		// remainder is dropped.
		indicatorWidth = dm.widthPixels / tabTitleList.size();// 算出每个标签的宽度
		mHsv.setSomeParam(rlNav, ivNavLeft, ivNavRight, this);
		// Must be set before initNavigationHSV, which inflates every button with it.
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initNavigationHSV();
		adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(),
				tabTitleList, catIdList, caseType);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The size check keeps position inside the strip; clicking the button checks it,
				// which runs onCheckedChanged for the same index.
				if (rgNavContent != null
						&& rgNavContent.getChildCount() > position) {
					System.out.println("viewpager postion......." + position);
					((RadioButton) rgNavContent.getChildAt(position))
							.performClick();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * 动态添加item
	 */
	public void initNavigationHSV() {
		rgNavContent.removeAllViews();
		for (int i = 0; i < tabTitleList.size(); i++) {
			RadioButton rb = (RadioButton) inflater.inflate(
					R.layout.nav_radiogroup_item_doctor, null);
			// Button ids equal their positions 0 to 5, so onCheckedChanged can use checkedId
			// directly as child index and page index.
			rb.setId(i);
			rb.setText(tabTitleList.get(i));
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,
					ViewGroup.LayoutParams.FILL_PARENT));
			rgNavContent.addView(rb);
		}

		// Clicking the first button checks it, so the first tab is the default selection.
		if (rgNavContent != null && rgNavContent.getChildCount() > 0) {
			((RadioButton) rgNavContent.getChildAt(0)).performClick();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (rgNavContent.getChildAt(checkedId) != null) {
			System.out.println("radio postion......." + checkedId);
			mViewPager.setCurrentItem(checkedId);
			currentIndicatorLeft = ((RadioButton) rgNavContent
					.getChildAt(checkedId)).getLeft();
			// The scroll only runs with more than six tabs, so with the six added in onCreate the
			// strip never scrolls. With more tabs of 180 px each, checking index 3 scrolls to 540
			// - 360 = 180 px, one button width.
			if (tabTitleList.size() > 6) {
				mHsv.smoothScrollTo(
						(checkedId > 1 ? ((RadioButton) rgNavContent
								.getChildAt(checkedId)).getLeft() : 0)
								- ((RadioButton) rgNavContent.getChildAt(2))
										.getLeft(), 0);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			// MainActivity is started while this screen is not finished, so it stays on the stack.
			if (noback == true) { // 带noback标记时返回首页
				Intent it = new Intent(this, MainActivity.class);
				startActivity(it);
			} else {
				finish();
			}

			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (noback == true) { // 带noback标记时返回首页
				// Only the hardware back key posts the refresh event before going home; the top
				// back button does not.
				EventBus.getDefault().post(new OnUpdateDataEvent());
				Intent it = new Intent(this, MainActivity.class);
				startActivity(it);
			} else {
				finish();
			}
			// Returning true consumes the key so the default back handling does not run as well.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
