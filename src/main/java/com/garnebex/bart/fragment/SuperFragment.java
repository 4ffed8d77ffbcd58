/*
 * Base fragment giving subclasses a TAG of their runtime simple class name and the host activity
 * cast to SuperActivity.
 */
package com.garnebex.bart.fragment;

import android.support.v4.app.Fragment;

import com.garnebex.bart.activity.SuperActivity;

public abstract class SuperFragment extends Fragment
{
	protected final String TAG = getClass().getSimpleName();

	public SuperActivity getSuperActivity()
	{
		return (SuperActivity) getActivity();
	}
}
