/*
 * Lists Caltrain segments as SegmentRow views. A row can be clicked only while its segment's
 * origin time is still in the future, and exactly those rows show the disclosure indicator.
 */
package com.garnebex.bart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.bart.model.caltrain.node.CaltrainSegment;
import com.garnebex.bart.view.SegmentRow;

import java.util.Date;

public class CaltrainScheduleAdapter extends EntityListAdapter<CaltrainSegment> {

	public CaltrainScheduleAdapter(Context context) {
		super(context);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		CaltrainSegment segment = getItem(position);
		return segment != null
				&& new Date().before(segment.getOrigin().getTime());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is created only when no recycled view is given; a recycled row is refilled
			// below with this position's segment.
			convertView = new SegmentRow(getContext());
		}
		SegmentRow row = (SegmentRow) convertView;
		row.setSegment(getItem(position));
		row.setDisclosureIndicatorVisible(isEnabled(position));
		return convertView;
	}

}
