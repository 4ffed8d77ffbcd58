/*
 * Supplies the agency pager's pages: a new BART schedule fragment at position 0 and a new Caltrain
 * schedule fragment at any other position.
 */
package com.garnebex.bart.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garnebex.bart.fragment.BartScheduleFragment;
import com.garnebex.bart.fragment.CaltrainScheduleFragment;

public class SchedulePagerAdapter extends AgencyPagerAdapter {

	public SchedulePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return position == 0 ? new BartScheduleFragment()
				: new CaltrainScheduleFragment();
	}
}
