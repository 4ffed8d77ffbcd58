package com.garnebex.bart.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garnebex.bart.R;
import com.garnebex.bart.model.bart.Alerts;
import com.garnebex.bart.model.bart.node.Alert;
import com.garnebex.bart.view.AlertRow;

/**
 * Lists the current BART service alerts.
 */
public class AlertsActivity extends SuperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		((ListView) findViewById(R.id.list)).setAdapter(
				new ArrayAdapter<Alert>(this, 0, Alerts.getAlerts()) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						AlertRow row = convertView == null ? new AlertRow(getContext()) : (AlertRow) convertView;
						row.render(getItem(position));
						return row;
					}
				});
	}
}
