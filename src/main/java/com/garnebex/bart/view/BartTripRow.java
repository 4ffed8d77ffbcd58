/*
 * Row view for one trip: setTrip fills fare and duration, decides whether to show a Millbrae
 * referral button, keeps one TripLegRow per leg and syncs the notification checkbox with
 * TripStore. Leg rows are reused by index, with new ones appended or trailing ones removed so the
 * container matches the leg count. The row is its own checkbox listener and creates or removes
 * notifications keyed by the trip's hashCode. setShouldHideReferral only matters if called before
 * setTrip, because button visibility is worked out only while a new trip is bound.
 */
package com.garnebex.bart.view;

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
import com.garnebex.bart.bus.events.MillbraeCaltrainReferralEvent;
import com.garnebex.bart.model.TripStore;
import com.garnebex.bart.model.bart.node.BartTrip;
import com.garnebex.bart.util.DateTimeUtils;
import com.garnebex.bart.util.ExperienceUtils;

import java.util.Date;

public class BartTripRow extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
	TextView mFareText;
	TextView mDurationText;

    ImageButton mReferralButton;

	LinearLayout mLegContainer;

	private ImageView mDisclosureIndicator;
	CheckBox mNotificationCheckbox;

	private BartTrip mTrip;

	private boolean mShouldHideReferral;

	public BartTripRow(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.row_trip, this);
		
		injectViews();
	}
	
	private void injectViews() {
		mFareText = (TextView) findViewById(R.id.fare_text);
		mDurationText = (TextView) findViewById(R.id.duration_text);

        mReferralButton = (ImageButton) findViewById(R.id.referral_button);

		mLegContainer = (LinearLayout) findViewById(R.id.leg_container);

		mNotificationCheckbox = (CheckBox) findViewById(R.id.notification_checkbox);
		mDisclosureIndicator = (ImageView) findViewById(R.id.disclosure_indicator);
	}

	/**
	 * The listener is attached only at the end of setTrip, after mTrip is assigned, so mTrip is
	 * set whenever this runs. Unchecking also passes the trip_disable key and notification_tip
	 * text to ExperienceUtils.checkTip.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if (isChecked)
			TripStore.createNotification(mTrip.hashCode());
		else {
			TripStore.removeNotification(mTrip.hashCode());
			ExperienceUtils.checkTip("trip_disable", R.string.notification_tip, Toast.LENGTH_LONG);
		}
	}
	
	public void setDisclosureIndicatorVisible(boolean visible) {
		mDisclosureIndicator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setNotificationCheckboxVisible(boolean visible) {
		mNotificationCheckbox.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setTrip(BartTrip trip) {
		// Setting a trip equal to the current one rebinds nothing, so views and checkbox stay as
		// they are. trip must be non-null, because its fields are read right away.
		if (mTrip == null || !mTrip.equals(trip)) {
			mTrip = trip;

			mFareText.setText(mTrip.getFareString() + " / " + mTrip.getRoundTripFare());
			// Trip length in ms, e.g. leaving 10:00 and arriving 10:45 gives 2,700,000.
			long duration = mTrip.getDestinationDate().getTime() - mTrip.getOriginDate().getTime();

			mDurationText.setText(DateTimeUtils.getDurationString(duration, 0));
			String destination = mTrip.getDestinationStation().getName();
			// Only if the destination is Millbrae and the referral
			// isn't hidden, show the button
			mReferralButton.setVisibility(destination.equalsIgnoreCase("Millbrae")
					&& !mShouldHideReferral ? View.VISIBLE : View.GONE);
			// The listener is replaced on every rebind even when the button is GONE, so it always
			// carries the current trip's arrival time.
			mReferralButton.setOnClickListener(getMillbraeReferralClickListener(mTrip.getDestinationDate()));

			// Cleared once a leg row has been appended. That only happens when there are more legs
			// than children, and then i already equals the child count, so nothing is removed.
			boolean needsAdd = true;
			
			int legAmount = mTrip.getLegs().size();
			int layoutCount = mLegContainer.getChildCount();

			TripLegRow v = null;
			
			int i = 0;
			// Every child of mLegContainer is cast to TripLegRow, so the container must hold only
			// rows added here.
			for (; i < legAmount; i++) {

                if (i < layoutCount) {
                    v = (TripLegRow) mLegContainer.getChildAt(i);
                } else {
                    v = new TripLegRow(getContext());
                    mLegContainer.addView(v);
                    needsAdd = false;
                }

				v.setLeg(mTrip.getLegs().get(i));
			}
			
			// If the layout is longer than what we've been using, remove the extras
			if (needsAdd && i < layoutCount) {
				mLegContainer.removeViews(i, layoutCount - i);
			}
			
			// Set the checkbox so that it doesn't trigger a change
			// Remove the listener and check the state
			mNotificationCheckbox.setOnCheckedChangeListener(null);
			mNotificationCheckbox.setChecked(TripStore.hasNotification(mTrip));
			mNotificationCheckbox.setOnCheckedChangeListener(this);
		}
	}
	
	/**
	 * Each listener holds one arrival date and posts a MillbraeCaltrainReferralEvent with it on
	 * the BartBus when clicked.
	 */
	private View.OnClickListener getMillbraeReferralClickListener(final Date arrival) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BartBus.getInstance().post(new MillbraeCaltrainReferralEvent(arrival));
			}
		};
	}

	public void setShouldHideReferral(boolean shouldHideReferral) {
		mShouldHideReferral = shouldHideReferral;
	}
}
