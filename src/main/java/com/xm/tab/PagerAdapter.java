/*
 * FragmentPagerAdapter over a list that grows through addFragment, so page n is the nth fragment
 * added. Add every fragment before the adapter is attached, since a later add changes getCount
 * without notifyDataSetChanged, which ViewPager rejects.
 */
package com.xm.tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 首页ViewPager的Fragment适配器,页面按添加的顺序排列
 */
public class PagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	public PagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addFragment(Fragment fragment) {
		fragments.add(fragment);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
