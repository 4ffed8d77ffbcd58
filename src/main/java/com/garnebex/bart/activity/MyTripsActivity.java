package com.garnebex.bart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garnebex.bart.adapter.AgencyPagerAdapter;
import com.garnebex.bart.fragment.MyTripsFragment;
import com.garnebex.bart.model.Agency;
import com.garnebex.bart.util.IntentExtras;
import com.garnebex.bart.widget.InterceptableViewPager;

/**
 * Saved trips, a BART and a Caltrain page. A notification opens it on its trip's agency page.
 */
public class MyTripsActivity extends SuperActivity {

	private InterceptableViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewPager = setContentPages(new AgencyPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Bundle args = new Bundle();
				args.putSerializable(MyTripsFragment.ARG_AGENCY, Agency.values()[position]);
				MyTripsFragment fragment = new MyTripsFragment();
				fragment.setArguments(args);
				return fragment;
			}
		});
		showAgency(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showAgency(intent);
	}

	private void showAgency(Intent intent) {
		Agency agency = (Agency) intent.getSerializableExtra(IntentExtras.EXTRA_AGENCY);
		if (agency != null) {
			mViewPager.setCurrentItem(agency.ordinal());
		}
	}
}
