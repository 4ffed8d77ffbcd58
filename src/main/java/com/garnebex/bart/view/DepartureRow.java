/*
 * Row view for one departure: render shows the destination name and keeps exactly one
 * DepartureEstimateRow per estimate in the container. Existing children are reused by index, new
 * ones are appended when there are more estimates than children, and trailing children are removed
 * when there are fewer. This lets the same row be rendered again and again without being rebuilt.
 */
package com.garnebex.bart.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.bart.R;
import com.garnebex.bart.model.bart.node.Departure;

public class DepartureRow extends LinearLayout {
	TextView mDestinationText;
	LinearLayout mEstimatesContainer;
	
	public DepartureRow(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.row_departure, this);
		
		injectViews();
	}
	
	private void injectViews() {
		mDestinationText = (TextView) findViewById(R.id.destination_name_text);
		mEstimatesContainer = (LinearLayout) findViewById(R.id.estimate_container);
	}
	
	public void render(Departure departure) {
		mDestinationText.setText(departure.getDestination().getName());
		
		// Cleared when a row is appended. In that case i ends equal to the child count, so the
		// trim below does nothing.
		boolean needsAdd = true;
		
		int estimateAmount = departure.getEstimates().size();
		int layoutCount = mEstimatesContainer.getChildCount();
		
		DepartureEstimateRow estimateRow = null;
		
		int i = 0;
		for (; i < estimateAmount; i++) {
            // Reuse an existing row if there is one, otherwise add a new one
            if (i < layoutCount) {
                estimateRow = (DepartureEstimateRow) mEstimatesContainer.getChildAt(i);
            } else {
                estimateRow = new DepartureEstimateRow(getContext());
                mEstimatesContainer.addView(estimateRow);
                needsAdd = false;
            }
			
			estimateRow.render(departure.getEstimates().get(i));
		}
		
		// If the layout is longer than what we've been using, remove the extras
		if (needsAdd && i < layoutCount) {
			mEstimatesContainer.removeViews(i, layoutCount - i);
		}
	}
}
