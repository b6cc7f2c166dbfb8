/*
 * Shows the courier's taken orders in three tabs (待取件, 送货中, 已完成), one fragment page each, keyed by
 * category ids 1–3 and the fixed caseType. The tab radio buttons and the ViewPager drive each
 * other: checking a button moves the pager, and selecting a page clicks the matching button.
 * Intent extras choose the starting tab, and decide whether leaving returns to MainActivity after
 * posting an OnUpdateDataEvent. The title and id lists must be filled before initIndicator,
 * because it sizes the buttons from the tab count.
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
 * 我的件列表，待取件，送货中，已完成
 * 
 */
public class MyGetCaseActivity extends FragmentActivity implements View.OnClickListener ,RadioGroup.OnCheckedChangeListener{
	private ViewPager mViewPager;
	
	private TabFragmentPagerAdapter adapter;
	/**
	 * tabTitleList and catIdList are parallel: index i holds the title and category id of page i,
	 * which is also radio button id i.
	 */
	private ArrayList<String> tabTitleList = new ArrayList<>();
	private ArrayList<Integer> catIdList = new ArrayList<>();
	
	private RelativeLayout purchaseRelativeyout;
	private RelativeLayout rlTab;
	private RadioGroup rgNavContent;
	private SyncHorizontalScrollView mHsv;
	//顶部导航条
	private RelativeLayout rlNav;
	private ImageView ivNavLeft;
	private ImageView ivNavRight;
	/**
	 * Left x of the last checked button, updated in onCheckedChanged.
	 */
	private int currentIndicatorLeft = 0;
	
	private LayoutInflater inflater;
	/**
	 * Screen width divided evenly among the tabs, for example 1080 px / 3 tabs = 360 px per
	 * button.
	 */
	private int indicatorWidth;
	
	private ImageView topBack;
	private TextView topName;
	
	private boolean noback = false;
	private boolean arrived = false;
	private boolean compelete = false;
	
	/**
	 * Passed unchanged to TabFragmentPagerAdapter for every page.
	 */
	private int caseType = 2;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_case);

		assignViews();
		noback = getIntent().getBooleanExtra("noback", false);//为true时，点击返回键会跳回首页
		arrived = getIntent().getBooleanExtra("arrived", false);//配送订单状态到达目的地
		compelete = getIntent().getBooleanExtra("compelete", false);//配送订单状态完成
		tabTitleList.add("待取件");
		catIdList.add(1);
		tabTitleList.add("送货中");
		catIdList.add(2);
		tabTitleList.add("已完成");
		catIdList.add(3);
		
		// Must run after the lists are filled, because initIndicator divides the screen width by
		// tabTitleList.size().
		initIndicator();
		
		registerListener();
		
		// performClick checks the button, and through onCheckedChanged that already moves the
		// pager; setCurrentItem repeats the move directly. If both flags are true, compelete runs
		// last and its tab wins.
		if (arrived) {
			rgNavContent.getChildAt(1).performClick();
			mViewPager.setCurrentItem(1);
		}
		if(compelete) {
			rgNavContent.getChildAt(2).performClick();
			mViewPager.setCurrentItem(2);
		}
	}
	
	private void assignViews() {
		purchaseRelativeyout = (RelativeLayout) findViewById(R.id.purchase_relativeyout);
		rlTab = (RelativeLayout) findViewById(R.id.rl_tab);
		mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
		rlNav = (RelativeLayout) findViewById(R.id.rl_nav);
		rgNavContent = (RadioGroup) findViewById(R.id.rg_nav_content);
		ivNavLeft = (ImageView) findViewById(R.id.iv_nav_left);
		ivNavRight = (ImageView) findViewById(R.id.iv_nav_right);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		
		topBack = (ImageView)findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		topName = (TextView)findViewById(R.id.top_name);
		topName.setText("我的接单");
	}

	private void registerListener(){
		rgNavContent.setOnCheckedChangeListener(this);
		topBack.setOnClickListener(this);
	}

	public void initIndicator() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		indicatorWidth = dm.widthPixels / tabTitleList.size();
		// Hands the nav bar and both arrow images to the scroll view.
		mHsv.setSomeParam(rlNav, ivNavLeft, ivNavRight,this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initNavigationHSV();
		// The adapter gets both lists, so page i is built from title i and category id i.
		adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), tabTitleList,catIdList,caseType);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageSelected(int position) {
				// Skips a page index that has no button, since getChildAt would then return null.
				if(rgNavContent != null && rgNavContent.getChildCount() > position){
					((RadioButton)rgNavContent.getChildAt(position)).performClick();
				}
			}
		});
	}

	/**
	 * 初始化HorizontalScrollView
	 */
	public void initNavigationHSV() {
		// Clears old buttons so a second call rebuilds the row instead of appending to it.
		rgNavContent.removeAllViews();
		for (int i = 0; i < tabTitleList.size(); i++) {
			RadioButton rb = (RadioButton) inflater.inflate(R.layout.nav_radiogroup_item_doctor, null);
			// Each button id equals its index, so onCheckedChanged can use checkedId as both the
			// child index and the page index.
			rb.setId(i);
			rb.setText(tabTitleList.get(i));
			// The button is inflated without a parent, so its width and height are set here
			// explicitly.
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			rgNavContent.addView(rb);
		}
		if(rgNavContent != null && rgNavContent.getChildCount()>0){
			((RadioButton)rgNavContent.getChildAt(0)).performClick();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// getChildAt returns null for an id that is not a valid index, such as -1 when the group
		// is cleared, and the whole update is then skipped.
		if (rgNavContent.getChildAt(checkedId) != null) {
			System.out.println("current check id is...." + checkedId);
			mViewPager.setCurrentItem(checkedId);
			currentIndicatorLeft = ((RadioButton) rgNavContent.getChildAt(checkedId)).getLeft();
			// 调整顶部滚动条
			if (tabTitleList.size() > 3) {
				// Runs only when there are more than three tabs, so never with the three built
				// here. For checkedId above 1 it scrolls by that button's left minus the third
				// button's left; for example, a fourth tab at 1080 with the third at 720 scrolls
				// to 360. Tabs 0 and 1 use 0 as their base.
				mHsv.smoothScrollTo(((checkedId > 1) ? ((RadioButton) rgNavContent.getChildAt(checkedId)).getLeft() : 0)
						- ((RadioButton) rgNavContent.getChildAt(2)).getLeft(), 0);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			// With noback, MainActivity is opened after the refresh event is posted, and this
			// activity is not finished here.
			if (noback) {
				EventBus.getDefault().post(new OnUpdateDataEvent());
				startActivity(new Intent(MyGetCaseActivity.this, MainActivity.class));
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
			if (noback) {
				EventBus.getDefault().post(new OnUpdateDataEvent());
				startActivity(new Intent(MyGetCaseActivity.this, MainActivity.class));
			} else {
				finish();
			}
			// Consumes the back key in both branches, so the default back handling does not also
			// run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
