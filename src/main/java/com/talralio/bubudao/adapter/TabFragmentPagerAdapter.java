/*
 * Supplies one CaseFragment per tab, passing that tab's category id and the shared type as
 * fragment arguments under "category_id" and "type". The tab count comes from the title list, and
 * the page at position n reads element n of catIdList, so the two lists must line up.
 */
package com.talralio.bubudao.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talralio.bubudao.fragment.CaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<String> tabTitleList;
	private ArrayList<Integer> catIdList = new ArrayList<>();
	private int type;

	private String ARGUMENTS_NAME = "HOUSE_TYPE";

	public TabFragmentPagerAdapter(FragmentManager fm, int type) {
		super(fm);
		this.type = type;
	}

	public TabFragmentPagerAdapter(FragmentManager fm, List<String> tabTitleList, ArrayList<Integer> catIdList, int type) {
		super(fm);
		this.tabTitleList = tabTitleList;
		this.type = type;
		this.catIdList = catIdList;
	}

	@Override
	public Fragment getItem(int position) {
		// Creates a new fragment on each call; FragmentPagerAdapter calls getItem only when the
		// fragment manager does not already hold a fragment for that position.
		Fragment ft = new CaseFragment();
		Bundle args = new Bundle();
		args.putInt("category_id", catIdList.get(position));
		args.putInt("type", type);
		ft.setArguments(args);
		return ft;
	}

	@Override
	public int getCount() {
		return tabTitleList.size();
	}

}
