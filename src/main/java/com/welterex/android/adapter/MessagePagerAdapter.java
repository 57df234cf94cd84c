/*
 * Pager adapter over a list of fragments supplied by the caller, with a null list giving zero
 * pages. It inherits FragmentStatePagerAdapter's saving of state for fragments whose pages are
 * removed.
 */
package com.welterex.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessagePagerAdapter extends FragmentStatePagerAdapter{
	private List<Fragment> mFragments;
	
	public MessagePagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments) {
		super(fm);
		mFragments=fragments;
	}

	@Override
	public int getCount() {
		return mFragments==null?0:mFragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments!=null?mFragments.get(position):null;
	}
}
