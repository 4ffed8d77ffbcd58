/*
 * Trip search form that ties origin and destination spinners, date and time pickers, and reverse,
 * reset and alert buttons to a stations provider and a scheduler. Each change is written into the
 * scheduler, and into the provider for station picks, and is followed by the scheduler's refresh.
 * The date and time are kept as separate year, month, day, hour and minute fields. A change
 * rebuilds a Date in the scheduler's time zone and pushes it only if it differs from the
 * scheduler's origin date. While attached to a window the view is registered on BartBus, so
 * station updates from its own provider rebuild the spinners.
 */
package com.garnebex.bart.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.codetroopers.betterpickers.timepicker.TimePickerBuilder;
import com.codetroopers.betterpickers.timepicker.TimePickerDialogFragment;
import com.garnebex.bart.R;
import com.garnebex.bart.activity.AlertsActivity;
import com.garnebex.bart.activity.SuperActivity;
import com.garnebex.bart.adapter.StationsAdapter;
import com.garnebex.bart.bus.BartBus;
import com.garnebex.bart.bus.events.StationsUpdatedEvent;
import com.garnebex.bart.model.Scheduler;
import com.garnebex.bart.model.Station;
import com.garnebex.bart.model.StationsProvider;
import com.garnebex.bart.util.ExperienceUtils;
import com.garnebex.bart.widget.DatePickerAlertDialog;
import com.garnebex.bart.widget.StationSearchLayout;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.Date;

/**
 * T supplies the station list and the remembered selections. S receives origin, destination and
 * date, and is refreshed after each change.
 */
public class FormView<T extends StationsProvider, S extends Scheduler>
        extends LinearLayout
        implements
            DatePickerDialog.OnDateSetListener,
            AdapterView.OnItemSelectedListener,
            StationSearchLayout.StationSearchListener,
            TimePickerDialogFragment.TimePickerDialogHandler {

	private Spinner mOriginSpinner;
	private Spinner mDestinationSpinner;
	private TextView mDateText;
	private TextView mTimeText;
    private TextView mAlertButton;

	private StationSearchLayout mOriginContainer;
	private StationSearchLayout mDestinationContainer;
	private ImageButton mReverseButton;
	private ImageButton mTimeResetButton;
	
	/**
	 * Kept so a new reset hint cancels the one still showing instead of queuing behind it.
	 */
	private Toast mHintToast;

	/**
	 * Month is zero-based, as Calendar.MONTH returns it and DatePickerDialog reports it. Hour runs
	 * 0 to 23.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	private T mStationsProvider;
	private S mScheduler;
	/**
	 * Suppresses the station tip for the first onItemSelected call, which comes from the initial
	 * spinner setup rather than a user pick.
	 */
	private boolean mFirstLoad;
	
	public FormView(Context context, T stationsProvider, S scheduler) {
		super(context);
		mStationsProvider = stationsProvider;
		mScheduler = scheduler;
		init();
	}

	private void addListeners() {
		// Set listener on spinner
		mOriginSpinner.setOnItemSelectedListener(this);
		mDestinationSpinner.setOnItemSelectedListener(this);

		mDateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picker opens on the currently held date, and its result comes back through
				// onDateSet.
				DatePickerAlertDialog dialog = new DatePickerAlertDialog(getContext(),
						FormView.this, mYear, mMonth, mDay);
				dialog.show();
			}
		});

        mTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs the context to be a SuperActivity for its fragment manager; the chosen
                // time returns through onDialogTimeSet.
                TimePickerBuilder tpb = new TimePickerBuilder()
                        .setFragmentManager(getBartActivity().getSupportFragmentManager())
                        .setStyleResId(R.style.BetterPickersDialogFragment_Light)
                        .addTimePickerDialogHandler(FormView.this);
                tpb.show();
            }
        });

        // Set listener for reverse
        mReverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reverseStations();
            }
        });
		
		// Set listener for reset time
		mTimeResetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Show the user that things are resetting
				if (mHintToast != null)
					mHintToast.cancel();
				mHintToast = Toast.makeText(getContext(), R.string.resetting, Toast.LENGTH_SHORT);
				mHintToast.show();
				
				resetDateTime();
			}
		});

        mAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open the alerts activity
				getBartActivity().startActivity(AlertsActivity.class);
            }
        });

		// Set the stations
		mOriginContainer.setStationsProvider(mStationsProvider);
		mDestinationContainer.setStationsProvider(mStationsProvider);
		
		mOriginContainer.setListener(this);
		mDestinationContainer.setListener(this);
	}
	
	private void init() {
		mFirstLoad = true;
		
		LayoutInflater.from(getContext()).inflate(R.layout.view_form_header, this);
		
		injectViews();
		
		addListeners();
		
		// Date and time are reset after the listeners are wired and the scheduler is stored, since
		// onDateSelected reads the scheduler. refreshSpinners then sets the adapters and the
		// remembered selections.
		resetDateTime();
		refreshSpinners();
	}

	private void injectViews() {
		mOriginContainer = (StationSearchLayout) findViewById(R.id.origin_spinner_container);
		mOriginSpinner = (Spinner) findViewById(R.id.origin_spinner);
		mDestinationContainer = (StationSearchLayout) findViewById(R.id.destination_spinner_container);
		mDestinationSpinner = (Spinner) findViewById(R.id.destination_spinner);

		mDateText = (TextView) findViewById(R.id.date_text);
		mTimeText = (TextView) findViewById(R.id.time_text);

		mReverseButton= (ImageButton) findViewById(R.id.reverse_button);
		mTimeResetButton = (ImageButton) findViewById(R.id.reset_time_button);
        mAlertButton = (TextView) findViewById(R.id.alert_button);
	}

	private boolean isFirstLoad() {
		return mFirstLoad;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Tied to window attachment, so a detached form stops getting StationsUpdatedEvent and the
		// bus does not keep a reference to it.
		BartBus.getInstance().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		BartBus.getInstance().unregister(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int pos, long itemId) {
		// pos indexes the provider's current list. That must be the list the adapter was built
		// from, and refreshSpinners keeps the two in step.
		Station station = (Station) mStationsProvider.getStations().get(pos);

		// One listener serves both spinners; any spinner that is not the origin spinner is treated
		// as the destination.
		if (spinner == mOriginSpinner) {
			mScheduler.setOrigin(station);
			mStationsProvider.setSelectedOrigin(station);

			// Don't show the tip if this is the first load
			if (!isFirstLoad()) {
				ExperienceUtils.checkTip("station_text", R.string.station_text_tip, Toast.LENGTH_LONG);
			}
		} else {
			mScheduler.setDestination(station);
			mStationsProvider.setSelectedDestination(station);
		}

		// Update of origin or destination, call refresh
		mScheduler.refresh();

        mFirstLoad = false;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}

	@Override
	public void onStationSearchBegan(StationSearchLayout view) {
        // Do nothing.
	}

	@Override
	public void onStationSelected(StationSearchLayout layout, Station station) {
		// Select in the layout matching the container
		Spinner selectedSpinner = mOriginSpinner;
		// Any layout other than the origin container maps to the destination spinner.
		if (layout != mOriginContainer)
			selectedSpinner = mDestinationSpinner;
		selectStation(selectedSpinner, station);
	}
	
	@Subscribe
	public void onStationsUpdated(StationsUpdatedEvent event) {
		// The identity check ignores updates posted for any other provider instance.
		if (event.getStationsProvider() == mStationsProvider)
			refreshSpinners();
	}
	
	/**
	 * Will refresh content of the spinners with fresh data or list.
	 */
	public void refreshSpinners() {
		// One adapter instance over the provider's current list is shared by both spinners.
		StationsAdapter stationsAdapter = new StationsAdapter(
				getContext(), mStationsProvider.getStations());
		stationsAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		mOriginSpinner.setAdapter(stationsAdapter);
		mDestinationSpinner.setAdapter(stationsAdapter);
		
		// Reapplies the provider's stored origin and destination, so the spinners don't just show
		// the new adapter's first item.
		selectStation(mOriginSpinner, mStationsProvider.getSelectedOrigin());
		selectStation(mDestinationSpinner, mStationsProvider.getSelectedDestination());
	}

	public void resetDateTime() {
		// Reads the clock in the default time zone. The date is applied before the time, so
		// onDateSelected runs twice. During init, mHour and mMinute are still 0 on the first call,
		// so today at 00:00 can be pushed and refreshed before the real time follows.
		final Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		onDateSet(null, mYear, mMonth, mDay);
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
		onDialogTimeSet(0, mHour, mMinute);
	}

	/**
	 * Will reverse stations from origin to destination and destination to origin.
	 */
	public void reverseStations() {
		// Swaps origin and destination in the scheduler, moves both spinners to match, then
		// refreshes once.
		Station origin = mScheduler.getOrigin();
		mScheduler.setOrigin(mScheduler.getDestination());
		mScheduler.setDestination(origin);
		
		selectStation(mOriginSpinner, mScheduler.getOrigin());
		selectStation(mDestinationSpinner, mScheduler.getDestination());

		mScheduler.refresh();
	}
	
	private void selectStation(Spinner spinner, Station station) {
		// A null station leaves the spinner unchanged. indexOf finds the position with
		// Station.equals against the provider's current list.
		if (station != null) {
			int i = mStationsProvider.getStations().indexOf(station);
			spinner.setSelection(i);
		}
	}

	public void selectOrigin(Station station) {
		selectStation(mOriginSpinner, station);
	}

	public void selectDestination(Station station) {
		selectStation(mDestinationSpinner, station);
	}

	/**
	 * Splits the date into fields in the scheduler's time zone, e.g. an instant that reads 08:05
	 * there sets mHour 8 and mMinute 5, then handles it like a picker result.
	 */
	public void setSelectedDate(Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(mScheduler.getTimeZone());
		cal.setTime(d);
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);
		mHour = cal.get(Calendar.HOUR_OF_DAY);
		mMinute = cal.get(Calendar.MINUTE);
		
		onDateSelected();
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		mYear = year;
		mMonth = month;
		mDay = day;
		
		onDateSelected();
	}

	@Override
	public void onDialogTimeSet(int reference, int hourOfDay, int minute) {
		mHour = hourOfDay;
		mMinute = minute;
		
		onDateSelected();
	}
	
	private void onDateSelected() {
		// True whenever the built time differs from the scheduler's origin date, earlier or later,
		// by Date.equals to the millisecond. An equal value skips the label update and the
		// refresh.
		boolean isAfterNow = !getSelectedTime().equals(mScheduler.getOriginDate());
		
		if (isAfterNow) {
			mScheduler.setOriginDate(getSelectedTime());
			// The labels are formatted by the scheduler from the stored date, not taken from the
			// raw fields.
			mDateText.setText(mScheduler.getOriginDateString());
			mTimeText.setText(mScheduler.getOriginTimeString());
			mScheduler.refresh();
		}
	}
	private Date getSelectedTime() {
		// Built in the scheduler's time zone with seconds and milliseconds set to 0. E.g. mHour 8
		// and mMinute 5 give 08:05:00 there.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(mScheduler.getTimeZone());
		calendar.set(Calendar.YEAR, mYear);
		calendar.set(Calendar.MONTH, mMonth);
		calendar.set(Calendar.DAY_OF_MONTH, mDay);
		calendar.set(Calendar.HOUR_OF_DAY, mHour);
		calendar.set(Calendar.MINUTE, mMinute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar.getTime();
	}

    public void setAlertButtonVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button takes no space in the header.
        mAlertButton.setVisibility(visible ? VISIBLE : GONE);
    }
	
	/**
	 * Casts the context, so the form must be created with a SuperActivity; the time picker and the
	 * alert button both go through this.
	 */
	public SuperActivity getBartActivity() {
		return ((SuperActivity) getContext());
	}
}
