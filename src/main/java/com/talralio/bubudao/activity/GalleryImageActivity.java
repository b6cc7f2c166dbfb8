/*
 * Runs a swipeable intro of three full-screen pictures, with a start button shown only on the last
 * page. Tapping the button writes isFirstRun=false to prefs "user" and replaces this screen with
 * LoginActivity.
 */
package com.talralio.bubudao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.BeeFramework.activity.BaseActivity;
import com.talralio.bubudao.R;

/**
 * First-run intro pages. The button on the last page marks the intro as seen and opens login.
 */
public class GalleryImageActivity extends BaseActivity {
	/**
	 * Sets the page order and count; the last entry decides where the start button shows.
	 */
	private static final int[] PAGES = { R.drawable.guide_one, R.drawable.guide_two, R.drawable.guide_three };
	private View btnStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_image);
		btnStart = findViewById(R.id.btn_start);
		ViewPager vpGuide = (ViewPager) findViewById(R.id.vp_guide);
		vpGuide.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its own ImageView, so identity is the match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A fresh ImageView for each page, added here and removed again in destroyItem.
				ImageView iv = new ImageView(GalleryImageActivity.this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setImageResource(PAGES[position]);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vpGuide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Fires only on a page change, so before the first swipe the button keeps the
				// visibility set in the layout.
				btnStart.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the flag is stored before login starts; finish
				// keeps Back from returning to the intro.
				getSharedPreferences("user", MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
				startActivity(new Intent(GalleryImageActivity.this, LoginActivity.class));
				finish();
			}
		});
	}
}
