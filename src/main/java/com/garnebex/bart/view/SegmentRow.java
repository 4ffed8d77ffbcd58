/*
 * A list row that shows one Caltrain segment: train name, fare, trip duration, origin and
 * destination stations with times, a bullet in the route's colour, an optional referral button and
 * a notification checkbox. Its child views are inflated and looked up once, in the constructor.
 * setSegment fills every view, and it does so only when the segment differs from the one already
 * shown. Ticking or clearing the checkbox creates or removes a stored notification keyed by the
 * segment's hash code. The referral button posts an event carrying the arrival time on the app
 * bus.
 */
package com.garnebex.bart.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnebex.bart.R;
import com.garnebex.bart.bus.BartBus;
import com.garnebex.bart.bus.events.MillbraeBartReferralEvent;
import com.garnebex.bart.model.TripStore;
import com.garnebex.bart.model.caltrain.CaltrainFareProvider;
import com.garnebex.bart.model.caltrain.node.CaltrainSegment;
import com.garnebex.bart.util.DateTimeUtils;
import com.garnebex.bart.util.ExperienceUtils;

import java.text.DateFormat;
import java.util.Date;

public class SegmentRow extends LinearLayout
		implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Segment now shown, null until the first setSegment; onCheckedChanged reads it, and
	 * setSegment compares against it to skip rebinding.
	 */
	private CaltrainSegment mSegment;
	/**
	 * Read only inside setSegment, so it changes the referral button only when set before the next
	 * segment is bound.
	 */
	private boolean mShouldHideReferral;

	TextView mTrainName;
	TextView mFareText;
	TextView mDurationText;
	ImageButton mReferralButton;
	private ImageView mDisclosureIndicator;
	View mBullet;
	TextView mOriginStationText;
	TextView mOriginTimeText;
	TextView mDestinationStationText;
	TextView mDestinationTimeText;
	CheckBox mNotificationCheckbox;

	public SegmentRow(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Inflating into this makes the layout's views children of the row, so the lookups in
		// injectViews can only run after this call.
		LayoutInflater.from(getContext()).inflate(R.layout.row_segment, this);
		injectViews();
	}

	private void injectViews() {
		mTrainName = (TextView) findViewById(R.id.train_name);
		mFareText = (TextView) findViewById(R.id.fare_text);
		mDurationText = (TextView) findViewById(R.id.duration_text);
		mReferralButton = (ImageButton) findViewById(R.id.referral_button);
		mDisclosureIndicator = (ImageView) findViewById(R.id.disclosure_indicator);
		mBullet = findViewById(R.id.bullet);
		mOriginStationText = (TextView) findViewById(R.id.origin_station_text);
		mOriginTimeText = (TextView) findViewById(R.id.origin_time_text);
		mDestinationStationText = (TextView) findViewById(R.id.destination_station_text);
		mDestinationTimeText = (TextView) findViewById(R.id.destination_time_text);
		mNotificationCheckbox = (CheckBox) findViewById(R.id.notification_checkbox);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The checkbox listener is attached only at the end of setSegment, so mSegment is set
		// whenever this runs.
		if (isChecked) {
			TripStore.createNotification(mSegment.hashCode());
		} else {
			TripStore.removeNotification(mSegment.hashCode());
			// Display tip concerning disabled trips
			ExperienceUtils.checkTip("trip_disable", R.string.notification_tip, Toast.LENGTH_LONG);
		}
	}

	public void setDisclosureIndicatorVisible(boolean visible) {
		// INVISIBLE keeps the indicator's space in the layout, while the checkbox below uses GONE
		// and gives its space up.
		mDisclosureIndicator.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	public void setNotificationCheckboxVisible(boolean visible) {
		mNotificationCheckbox.setVisibility(visible ? VISIBLE : GONE);
	}

	@SuppressLint("SetTextI18n")
	public void setSegment(CaltrainSegment segment) {
		// Rebinding an equal segment returns early and leaves the views and listeners as they are.
		if (mSegment == null || !mSegment.equals(segment)) {
			mSegment = segment;
			mTrainName.setText("#" + mSegment.getTrain().getName());
			mFareText.setText(CaltrainFareProvider.getFareString(segment));
			Date originDate = mSegment.getOrigin().getTime();
			Date destinationDate = mSegment.getDestination().getTime();
			// Milliseconds between departure and arrival; for example, 08:00 to 08:45 gives
			// 2,700,000.
			long duration = destinationDate.getTime() - originDate.getTime();
			mDurationText.setText(DateTimeUtils.getDurationString(duration, 0));
			System.out.println("ROUTE COLOR BULLET " + mSegment.getTrain().getRoute().getColor());
			mBullet.setBackgroundColor(mSegment.getTrain().getRoute().getColor());
			mOriginStationText.setText(mSegment.getOrigin().getStation().getName());
			String destinationName = mSegment.getDestination().getStation().getName();
			mDestinationStationText.setText(destinationName);
			// The button shows only when the destination name matches "Millbrae" in any letter
			// case (such as "MILLBRAE") and referrals are not hidden.
			mReferralButton.setVisibility(destinationName.equalsIgnoreCase("Millbrae")
					&& !mShouldHideReferral ? VISIBLE : GONE);
			// A new listener is made on each bind, so it always carries the destination time of
			// the segment shown now.
			mReferralButton.setOnClickListener(getMillbraeReferralClickListener(mSegment.getDestination().getTime()));
			DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
			mOriginTimeText.setText(timeFormat.format(originDate));
			mDestinationTimeText.setText(timeFormat.format(destinationDate));
			// The listener is removed before the stored state is restored and added back after it,
			// so setChecked does not create or remove a notification or show the tip.
			mNotificationCheckbox.setOnCheckedChangeListener(null);
			mNotificationCheckbox.setChecked(TripStore.hasNotification(mSegment));
			mNotificationCheckbox.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * The arrival time is captured in the listener, so a click posts the time that was bound when
	 * the listener was made.
	 */
	private View.OnClickListener getMillbraeReferralClickListener(final Date arrival) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BartBus.getInstance()
						.post(new MillbraeBartReferralEvent(arrival));
			}
		};
	}

	public void setShouldHideReferral(boolean shouldHideReferral) {
		mShouldHideReferral = shouldHideReferral;
	}
}
