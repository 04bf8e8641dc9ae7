/*
 * Feeds a ViewPager from a caller-supplied list of BaseFragments. setFragments swaps the whole
 * list, first removing the old fragments from the FragmentManager. Because getItemPosition returns
 * POSITION_NONE, the pager rebuilds every page after notifyDataSetChanged. The one-argument
 * constructor leaves the list null, so setFragments must run before getCount is asked.
 */
package com.cybezo;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.cybezo.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MainPageFragmentAdapter extends FragmentPagerAdapter {
	public static String TAG = "MainPageFragmentAdapter";
	private List<BaseFragment> fragmentsList;
	private FragmentManager fm;


	public MainPageFragmentAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	public MainPageFragmentAdapter(FragmentManager fm,List<BaseFragment> fragments) {
		super(fm);
		this.fragmentsList = fragments;
		this.fm=fm;
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}

	@Override
	public BaseFragment getItem(int position) {
		return fragmentsList.get(position);
	}

	/**
	 * Pages are not detached when they leave the pager's range. They stay attached until
	 * setFragments removes them.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}


	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		fragmentsList.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public void setFragments(ArrayList<BaseFragment> fragments) {
		if(fragmentsList!=null)
		{
			// The removal is executed at once so that FragmentPagerAdapter, which finds fragments
			// by a per-position tag, cannot reuse an old fragment for the new list.
			FragmentTransaction ft = fm.beginTransaction();
			for(BaseFragment f:fragmentsList)
			{
				ft.remove(f);
			}
			ft.commit();
			fm.executePendingTransactions();
		}
		fragmentsList = fragments;
		notifyDataSetChanged();
	}
}
