/*
 * Fixes a two-page pager whose tab icons come from the page index: index 0 gets the BART icon and
 * any other index the Caltrain icon, while subclasses supply the fragments.
 */
package com.garnebex.bart.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garnebex.bart.R;
import com.viewpagerindicator.IconPagerAdapter;

public abstract class AgencyPagerAdapter extends FragmentPagerAdapter implements
		IconPagerAdapter {

	public AgencyPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getIconResId(int index) {
		return index == 0 ? R.drawable.ic_page_bart
				: R.drawable.ic_page_caltrain;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
