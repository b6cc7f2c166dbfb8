/*
 * Two-tab message screen whose non-swipeable pager holds MyNewsFragment and SystemNewsFragment.
 * Only the 我的消息 button's checked state is listened to, and each change flips the two indicator
 * images, the settings text and the current page. Clearing messages posts OnClearNewsEvent and
 * sends message 1 to a Handler that must first be supplied through setHandler.
 */
package com.talralio.bubudao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talralio.bubudao.R;
import com.talralio.bubudao.adapter.ViewPagerAdapter;
import com.talralio.bubudao.config.AccountInfo;
import com.talralio.bubudao.event.OnClearNewsEvent;
import com.talralio.bubudao.fragment.MyNewsFragment;
import com.talralio.bubudao.fragment.SystemNewsFragment;
import com.talralio.bubudao.utils.NoScrollViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息界面
 */
public class MyNewsActivity extends FragmentActivity{
	/**
	 * Supplied from outside through setHandler; receives what = 1 when messages are cleared.
	 */
	private Handler handler;

	private ImageView topBack;
	private ViewPagerAdapter viewPagerAdapter;
	private NoScrollViewPager vpNews;
	private List<Fragment> list;
	private RadioButton rbMyMsg;
	private RadioButton rbSystemMsg;
	private ImageView ivOne;
	private ImageView ivTwo;
	private TextView tvSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_news);

		assignViews();
		registerListener();

		list=new ArrayList<Fragment>();
		list.add(new MyNewsFragment());
		list.add(new SystemNewsFragment());
		viewPagerAdapter=new ViewPagerAdapter(getSupportFragmentManager(),list);
		vpNews.setAdapter(viewPagerAdapter);
		// With only two pages, a limit of 2 keeps both fragments alive while switching.
		vpNews.setOffscreenPageLimit(2);
		vpNews.setCurrentItem(0);
	}

	private void assignViews(){
		topBack = (ImageView) findViewById(R.id.top_back);
		rbMyMsg = (RadioButton) findViewById(R.id.rb_my_msg);
		rbSystemMsg = (RadioButton) findViewById(R.id.rb_system_msg);
		ivOne = (ImageView) findViewById(R.id.iv_one);
		ivTwo = (ImageView) findViewById(R.id.iv_two);
		tvSetting = (TextView) findViewById(R.id.tv_setting);
		vpNews = (NoScrollViewPager) findViewById(R.id.vp_news);
	}

	private void registerListener(){

		// Only rbMyMsg is watched, so any change that unchecks it is taken as the system tab being
		// selected.
		rbMyMsg.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true){//我的消息itemchecked，滑动
					ivOne.setVisibility(View.VISIBLE);
					ivTwo.setVisibility(View.INVISIBLE);
					tvSetting.setVisibility(View.VISIBLE);
					// false switches pages without the sliding animation.
					vpNews.setCurrentItem(0, false);
				}else {//系统消息itemchecked，滑动
					ivOne.setVisibility(View.INVISIBLE);
					ivTwo.setVisibility(View.VISIBLE);
					tvSetting.setVisibility(View.INVISIBLE);
					vpNews.setCurrentItem(1, false);
				}
			}
		});

		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing does nothing unless AccountInfo.hasMessage is true.
				if (AccountInfo.hasMessage == true){
					EventBus.getDefault().post(new OnClearNewsEvent());//发消息给我的消息界面，清空我的消息
					handler.sendEmptyMessage(1);//清除本界面的消息更新标志
				}
			}
		});
	}

	/**
	 * Must be called before the settings text is tapped, since the clear action sends to this
	 * handler.
	 */
	public void setHandler(Handler mHandler)
	{
		this.handler = mHandler;
	}
}
