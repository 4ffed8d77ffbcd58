/*
 * Two-page pager for one agency's maps. Page 0 holds that agency's station map fragment, and page
 * 1 holds a route map built from the agency's asset name. The constructor sets itself on the pager
 * before hooking the tab strip to that pager. instantiateItem and destroyItem keep a
 * position-to-fragment map of live pages, which getFragment reads.
 */
package com.garnebex.bart.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.garnebex.bart.R;
import com.garnebex.bart.SuperApplication;
import com.garnebex.bart.fragment.BartStationsMapFragment;
import com.garnebex.bart.fragment.CaltrainStationsMapFragment;
import com.garnebex.bart.fragment.RoutesMapFragment;
import com.garnebex.bart.fragment.SuperFragment;
import com.garnebex.bart.model.Agency;
import com.viewpagerindicator.TabPageIndicator;

public class MapPagerAdapter extends FragmentPagerAdapter {

	private Agency mAgency;

	private SparseArray<Fragment> mFragments;

	private ViewPager mViewPager;

	private TabPageIndicator mTabStrip;

	public MapPagerAdapter(FragmentManager fm, ViewPager pager,
			TabPageIndicator tabs, Agency agency) {
		super(fm);
		mViewPager = pager;
		mTabStrip = tabs;
		mAgency = agency;
		mViewPager.setAdapter(this);
		mTabStrip.setViewPager(mViewPager);
	}

	@Override
	public Fragment getItem(int position) {
		SuperFragment fragment;
		switch (position) {
		case 0: {
			// Any agency other than BART gets the Caltrain station map.
			fragment = mAgency == Agency.BART ? new BartStationsMapFragment()
					: new CaltrainStationsMapFragment();
			break;
		}
		case 1: {
			fragment = new RoutesMapFragment();
			Bundle args = new Bundle();
			// The route map fragment reads this asset name from its arguments.
			args.putString(RoutesMapFragment.ARG_ASSET,
					mAgency.getRouteMapAssetName());
			fragment.setArguments(args);
			break;
		}
		default: {
			fragment = null;
			break;
		}
		}
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super returns a fragment the FragmentManager already holds when there is one, so the map
		// also tracks restored fragments, not just those built by getItem.
		Fragment fragment = (Fragment) super.instantiateItem(
				container, position);

		if (mFragments == null) {
			mFragments = new SparseArray<Fragment>();
		}
		mFragments.put(position, fragment);

		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// mFragments is created in instantiateItem, which runs before any page can be destroyed.
		mFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * Returns null for a page that is not currently instantiated.
	 */
	public SuperFragment getFragment(int position) {
		return mFragments == null ? null : (SuperFragment) mFragments
				.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return position == 0 ? SuperApplication.getContext().getString(
				R.string.stations) : position == 1 ? SuperApplication
				.getContext().getString(R.string.system) : null;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
