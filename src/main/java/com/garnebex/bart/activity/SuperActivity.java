package com.garnebex.bart.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;

import com.garnebex.bart.R;
import com.garnebex.bart.widget.InterceptableViewPager;
import com.viewpagerindicator.TabPageIndicator;

/**
 * Base of the app's activities.
 */
public abstract class SuperActivity extends FragmentActivity {

	public void startActivity(Class<?> activityClass) {
		startActivity(new Intent(this, activityClass));
	}

	/**
	 * Shows the pages of the adapter under a tab strip.
	 */
	protected InterceptableViewPager setContentPages(PagerAdapter adapter) {
		setContentView(R.layout.activity_pager);
		InterceptableViewPager viewPager = (InterceptableViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
		((TabPageIndicator) findViewById(R.id.tabs)).setViewPager(viewPager);
		return viewPager;
	}
}
