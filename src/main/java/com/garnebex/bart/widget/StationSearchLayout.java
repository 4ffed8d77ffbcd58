/*
 * A layout around one child view that, on a long press, lays an auto-complete station field over
 * that child and reports the chosen station to a listener. Opening a search posts a cancel event
 * on the app bus, and every registered instance with an open field closes it. A static count of
 * open searches means the keyboard is hidden only after the last one closes. Typed text is matched
 * to the provider's stations by name, ignoring case. An unknown name shows a toast and leaves the
 * field open. setStationsProvider must be called before the field is created, because every
 * getEditText call builds an adapter from the provider.
 */
package com.garnebex.bart.widget;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnebex.bart.R;
import com.garnebex.bart.activity.SuperActivity;
import com.garnebex.bart.adapter.StationsAdapter;
import com.garnebex.bart.bus.BartBus;
import com.garnebex.bart.bus.events.StationSearchCancelEvent;
import com.garnebex.bart.model.Station;
import com.garnebex.bart.model.StationsProvider;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StationSearchLayout extends RelativeLayout implements View.OnLongClickListener,
		TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
	/**
	 * Given to the child in onAttachedToWindow, so the field's layout rules can align to it.
	 */
	private static final int TEXT_ID = 0x00005A12;
	/**
	 * Open searches across all instances attached to a window. The keyboard is hidden only when
	 * this count falls back to zero, so each increment needs a matching decrement.
	 */
	private static int sEditingCount;

	private AutoCompleteTextView mEditText;

	public static interface StationSearchListener {
		void onStationSearchBegan(StationSearchLayout searchLayout);

		void onStationSelected(StationSearchLayout searchLayout, Station station);
	}

	private StationSearchListener mListener;
	private StationsProvider<? extends Station> mStationsProvider;

	public static boolean isEditing() {
		return sEditingCount > 0;
	}

	public StationSearchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void attachEditText() {
		// Counting before the cancel event keeps the count above zero while other searches close,
		// so their detach does not hide the keyboard this search is about to show.
		sEditingCount++;
		// Posted before the field is added, so this instance's own subscriber finds no attached
		// field and leaves it open.
		BartBus.getInstance().post(new StationSearchCancelEvent());
		getChild().setVisibility(INVISIBLE);
		addView(getEditText());
		getEditText().requestFocus();
		showKeyboard();
		if (mListener != null) {
			mListener.onStationSearchBegan(this);
		}
	}

	private void detachEditText() {
		removeView(getEditText());
		getEditText().setText(null);
		getChild().setVisibility(VISIBLE);
		getEditText().clearFocus();
		// The keyboard is hidden only when the last open search closes.
		if (--sEditingCount == 0) {
			hideKeyboard();
		}
	}

	public SuperActivity getActivity() {
		return (SuperActivity) getContext();
	}

	@Override
	public int getBaseline() {
		// The baseline comes from the child, so baseline alignment in a parent row follows the
		// label and not this layout.
		return getChild().getBaseline();
	}

	private View getChild() {
		return getChildAt(0);
	}

	/**
	 * The field is built once, sized to the child's height at that moment. Every call sets a fresh
	 * adapter from the current provider.
	 */
	public EditText getEditText() {
		if (mEditText == null) {
			mEditText = new AutoCompleteTextView(getContext());
			mEditText.setTextSize(16);
			mEditText.setHint(R.string.enter_station);
			mEditText.setOnEditorActionListener(this);
			mEditText.setOnItemClickListener(this);
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			mEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
			int padding = getResources().getDimensionPixelSize(R.dimen.spinner_text_padding);
			mEditText.setPadding(padding, 0, 0, 0);
			LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					getChild().getHeight());
			params.addRule(ALIGN_TOP, TEXT_ID);
			params.addRule(ALIGN_LEFT, TEXT_ID);
			mEditText.setLayoutParams(params);
		}
		mEditText.setAdapter(getStationsAdapter());
		return mEditText;
	}

	/**
	 * Linear scan returning the first name match ignoring case, or null when none matches.
	 */
	private Station getStation(String stationName) {
		for (Station station : mStationsProvider.getStations()) {
			if (StringUtils.equalsIgnoreCase(station.getName(), stationName)) {
				return station;
			}
		}
		return null;
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	private boolean isEditTextAttached() {
		return mEditText != null && mEditText.getParent() != null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		BartBus.getInstance().register(this);
		// An open field moves in and out of the count with window attachment, so detached
		// instances do not keep isEditing true.
		if (isEditTextAttached()) {
			sEditingCount++;
		}
		getChild().setId(TEXT_ID);
		getChild().setOnLongClickListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		BartBus.getInstance().unregister(this);
		if (isEditTextAttached()) {
			sEditingCount--;
		}
	}

	private void onDoneEditing() {
		detachEditText();
		// Restores this layout's long-click listener, which onLongClick cleared.
		setOnLongClickListener(this);
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Only the GO action is handled and consumed. Empty or blank input just closes the field,
		// a matching name reports the station and closes, and any other text shows a toast and
		// keeps editing.
		if (actionId == EditorInfo.IME_ACTION_GO) {
			String text = StringUtils.trim(view.getText().toString());
			if (TextUtils.isEmpty(text)) {
				onDoneEditing();
			} else {
				Station station;
				if ((station = getStation(text)) != null) {
					if (mListener != null) {
						mListener.onStationSelected(this, station);
					}
					onDoneEditing();
				} else {
					Toast.makeText(getContext(),
							getContext().getString(R.string.not_station, text),
							Toast.LENGTH_SHORT).show();
				}
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener != null) {
			// The clicked suggestion is turned back into a Station through the same name lookup as
			// typed input.
			mListener.onStationSelected(this,
					getStation((String) mEditText.getAdapter().getItem(position)));
		}
		onDoneEditing();
	}

	@Override
	public boolean onLongClick(View v) {
		setOnLongClickListener(null);
		attachEditText();
		return true;
	}

	@Subscribe
	public void onStationSearchCancelled(StationSearchCancelEvent event) {
		// Closes this instance's field when another search begins.
		if (isEditTextAttached()) {
			onDoneEditing();
		}
	}

	public void setListener(StationSearchListener listener) {
		mListener = listener;
	}

	public void setText(CharSequence text) {
		// Writes into the search field, creating it if needed, and not into the child label.
		getEditText().setText(text);
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Targets mEditText, which attachEditText has already created and focused.
		imm.showSoftInput(mEditText, 0);
	}

	@SuppressWarnings("unchecked")
	public void setStationsProvider(StationsProvider stationsProvider) {
		mStationsProvider = stationsProvider;
	}

	@SuppressWarnings("unchecked")
	private StationsAdapter getStationsAdapter() {
		// A new adapter is built on each call, using the platform's one-line dropdown item layout.
		return new StationsAdapter(getContext(), android.R.layout.simple_dropdown_item_1line,
				(List<Station>) mStationsProvider.getStations());
	}
}
