/*
 * Row view that inflates row_alert into itself, finds its three text views once, and fills them
 * from an Alert on each render call.
 */
package com.garnebex.bart.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.bart.R;
import com.garnebex.bart.model.bart.node.Alert;

public class AlertRow extends LinearLayout {
	TextView mTypeText;
	TextView mDescriptionText;
	TextView mTimeText;
	
	public AlertRow(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.row_alert, this);
		
		injectViews();
	}
	
	private void injectViews() {
		mTypeText = (TextView) findViewById(R.id.type_text);
		mDescriptionText = (TextView) findViewById(R.id.description_text);
		mTimeText = (TextView) findViewById(R.id.time_text);
	}
	
	public void render(Alert alert) {
		mTypeText.setText(alert.getType());
		mDescriptionText.setText(alert.getMessage());
		
		// TextUtils.isEmpty covers both null and "", so a missing posted date leaves the time text
		// blank instead of showing the time_ago template with nothing in it.
		String time = TextUtils.isEmpty(alert.getPostedDateString()) ?
				null :
					getContext().getString(R.string.time_ago, alert.getPostedDateString());
				
		mTimeText.setText(time);
	}
}
