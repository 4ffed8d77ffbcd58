package com.garnebex.bart.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garnebex.bart.R;
import com.garnebex.bart.adapter.MapPagerAdapter;
import com.garnebex.bart.bus.BartBus;
import com.garnebex.bart.bus.events.LocationPermissionGrantedEvent;
import com.garnebex.bart.model.Agency;
import com.garnebex.bart.util.IntentExtras;
import com.garnebex.bart.widget.InterceptableViewPager;
import com.viewpagerindicator.TabPageIndicator;

/**
 * Stations and system maps of the agency given in {@link IntentExtras#EXTRA_AGENCY}.
 */
public class SuperMapActivity extends SuperActivity {

	public static final int REQUEST_LOCATION = 112;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pager);

		Agency agency = (Agency) getIntent().getSerializableExtra(IntentExtras.EXTRA_AGENCY);
		setTitle(agency.getDisplayName());
		new MapPagerAdapter(getSupportFragmentManager(),
				(InterceptableViewPager) findViewById(R.id.pager),
				(TabPageIndicator) findViewById(R.id.tabs), agency);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_LOCATION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			BartBus.getInstance().post(new LocationPermissionGrantedEvent());
		}
	}
}
