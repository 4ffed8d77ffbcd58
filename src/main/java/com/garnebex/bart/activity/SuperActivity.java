package com.garnebex.bart.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities.
 */
public abstract class SuperActivity extends FragmentActivity {

	protected final String TAG = getClass().getSimpleName();

	public void startActivity(Class<?> activityClass) {
		startActivity(new Intent(this, activityClass));
	}
}
