/*
 * Row view that inflates row_estimate and, on each render, paints the bullet with the estimate's
 * color, shows its group string and shows the bicycle icon only when bikes are allowed.
 */
package com.garnebex.bart.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.bart.R;
import com.garnebex.bart.model.bart.node.DepartureEstimate;

public class DepartureEstimateRow extends LinearLayout {
	View mBullet;
	TextView mDepartureTimeText;
	ImageView mBicycleIcon;
	
	public DepartureEstimateRow(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.row_estimate, this);
		
		injectViews();
	}
	
	private void injectViews() {
		mBullet = findViewById(R.id.bullet);
		mDepartureTimeText = (TextView) findViewById(R.id.depart_time_text);
		mBicycleIcon = (ImageView) findViewById(R.id.bicycle_icon);
	}
	
	public void render(DepartureEstimate estimate) {
		mBullet.setBackgroundColor(estimate.getColor());
		mDepartureTimeText.setText(estimate.getGroupString());
		// INVISIBLE rather than GONE keeps the icon's space in the layout, so the row's width does
		// not change with the bike flag.
		mBicycleIcon.setVisibility(estimate.isBikesAllowed() ? View.VISIBLE : View.INVISIBLE);
	}
}
