/*
 * Drives ScheduleActivity's shared controls and side features through Robolectric. It covers the
 * launch counter behind the rate dialog, the BART form's date, time, reverse and reset controls,
 * typed station search opened by a long press, one-time tips, the Millbrae referral buttons that
 * switch between the BART page (0) and the Caltrain page (1), and the share menu item. Tests read
 * the same static state the app writes — PreferenceUtils, BartStations, BartBus,
 * StationSearchLayout — so each assertion sees what the UI just did. Two helpers walk a trip
 * list's views to find the first arrival time and a visible referral button.
 */
package com.garnebex.bart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnebex.bart.activity.ScheduleActivity;
import com.garnebex.bart.bus.BartBus;
import com.garnebex.bart.bus.events.MillbraeBartReferralEvent;
import com.garnebex.bart.model.bart.BartStations;
import com.garnebex.bart.util.ExperienceUtils;
import com.garnebex.bart.util.PreferenceUtils;
import com.garnebex.bart.widget.DatePickerAlertDialog;
import com.garnebex.bart.widget.StationSearchLayout;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start's session count, the form controls, the Millbrae referral and share. */
public class FormTest extends AppTestCase {

	@Test
	public void theFifteenthStartShowsTheRateDialogOnce() throws Exception {
		// Presetting 13 makes the next launch the fourteenth and the one after it the fifteenth.
		PreferenceUtils.setInt("VIRAL", "com.garnebex.bart.viral.sessions", 13);
		launch();
		// The fourteenth launch shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ScheduleActivity fifteenth = launch().get();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate Bay Transit", shadowOf(rate).getTitle());
		assertTrue(shadowOf(rate).getMessage().toString().contains("Bay Transit"));
		// Accepting starts the app's store page as the next intent.
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.garnebex.bart", nextStarted(fifteenth).getDataString());

		// Clears the recorded dialog, so any dialog shown on the next launch would be caught.
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Three launches took the count from 13 to 16, and the sixteenth shows nothing, so the
		// dialog appears on the fifteenth launch only.
		assertEquals(16, PreferenceUtils.getInt("VIRAL", "com.garnebex.bart.viral.sessions"));
	}

	@Test
	public void dateTimeResetAndReverseSetTheScheduleAndReload() throws Exception {
		ScheduleActivity activity = launchLoaded();
		ListView list = list(activity, 0);
		// Tapping the date label opens the app's DatePickerAlertDialog.
		list.findViewById(R.id.date_text).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DatePickerAlertDialog);
		Date tomorrow = tomorrowAt(11, 0);
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.setTime(tomorrow);
		// Calendar.MONTH is zero-based, the same base updateDate takes, so the fields pass
		// straight through.
		dialog.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(tomorrow), ((TextView) list.findViewById(R.id.date_text)).getText());

		list.findViewById(R.id.time_text).performClick();
		// The time picker is a fragment, so pending transactions run before it is looked up by its
		// tag.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("time_dialog"));
		// What the picker's Set button hands its handler.
		form(activity, 0).onDialogTimeSet(0, 11, 0);
		assertEquals("11:00 AM", ((TextView) list.findViewById(R.id.time_text)).getText());
		// The list reloads for the new time; an 11:31 AM trip after the chosen 11:00 shows the
		// reload happened.
		waitFor(() -> rows(list) > 0 && texts(list).contains("11:31 AM"));

		// Reverse swaps the stations, so the former destination Dublin/Pleasanton becomes the
		// origin and the list heading follows.
		list.findViewById(R.id.reverse_button).performClick();
		assertEquals("Dublin/Pleasanton", spinner(activity, 0, R.id.origin_spinner_container).getSelectedItem());
		waitFor(() -> texts(list).contains("Departures from Dublin/Pleasanton"));

		// Reset sets the clock time, so it is read before and after the click; if the minute rolls
		// over during the click, either reading can match.
		String before = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());
		list.findViewById(R.id.reset_time_button).performClick();
		String after = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());
		assertEquals(activity.getString(R.string.resetting), ShadowToast.getTextOfLatestToast());
		String time = ((TextView) list.findViewById(R.id.time_text)).getText().toString();
		assertTrue(time, time.equals(before) || time.equals(after));
	}

	@Test
	public void longPressOnAStationTakesATypedName() throws Exception {
		org.robolectric.android.controller.ActivityController<ScheduleActivity> controller = launch();
		ScheduleActivity activity = launchLoaded(controller);
		ViewGroup container = (ViewGroup) list(activity, 0).findViewById(R.id.origin_spinner_container);
		// A long press on the field (child 0) adds a search box as child 1 of the same container.
		container.getChildAt(0).performLongClick();
		AutoCompleteTextView search = (AutoCompleteTextView) container.getChildAt(1);
		assertEquals(15, search.getAdapter().getCount());

		search.setText("Nowhere");
		// An unknown name shows the not_station toast with the typed text and leaves the search
		// open (still two children).
		search.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals(activity.getString(R.string.not_station, "Nowhere"), ShadowToast.getTextOfLatestToast());
		assertEquals(2, container.getChildCount());

		// Matching ignores case: "embarcadero" closes the search and sets the shared BartStations
		// origin to EMBR.
		search.setText("embarcadero");
		search.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals(1, container.getChildCount());
		assertEquals("Embarcadero", spinner(activity, 0, R.id.origin_spinner_container).getSelectedItem());
		assertEquals("EMBR", BartStations.getInstance().getSelectedOrigin().getAbbreviation());

		container.getChildAt(0).performLongClick();
		// Whitespace-only input also closes the search, back to one child.
		search.setText("  ");
		search.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals(1, container.getChildCount());

		// A screen closed with its search open leaves no search counted as open.
		container.getChildAt(0).performLongClick();
		assertTrue(StationSearchLayout.isEditing());
		// Tearing the activity down must clear the static editing flag, or a later screen would
		// see a search still open.
		controller.pause().stop().destroy();
		assertFalse(StationSearchLayout.isEditing());
	}

	@Test
	public void tipsShowOnce() throws Exception {
		// Counts relative to the toasts already shown; two checkTip calls with one key show a
		// single toast.
		int shown = ShadowToast.shownToastCount();
		ExperienceUtils.checkTip("test", R.string.station_text_tip);
		ExperienceUtils.checkTip("test", R.string.station_text_tip);
		assertEquals(shown + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void millbraeReferralsTurnToTheOtherAgencyAtTheArrivalTime() throws Exception {
		ScheduleActivity activity = launchLoaded();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Index 11 is Millbrae, the BART destination that the swap check below relies on.
		spinner(activity, 0, R.id.destination_spinner_container).setSelection(11);
		form(activity, 0).setSelectedDate(tomorrowAt(11, 0));
		// Only trips that reach Millbrae carry a visible referral button, so the test waits for
		// one to appear.
		waitFor(() -> referralButton(list(activity, 0)) != null);
		// The arrival is read before the click, so it can be compared with the Caltrain form
		// afterwards.
		String arrival = arrival(list(activity, 0));
		referralButton(list(activity, 0)).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Millbrae", spinner(activity, 1, R.id.origin_spinner_container).getSelectedItem());
		// The referral moves to Caltrain with Millbrae as origin and the BART arrival as the time.
		assertEquals(arrival, ((TextView) list(activity, 1).findViewById(R.id.time_text)).getText());

		spinner(activity, 1, R.id.origin_spinner_container).setSelection(0);
		// Index 2 is Millbrae on the Caltrain page.
		spinner(activity, 1, R.id.destination_spinner_container).setSelection(2);
		form(activity, 1).setSelectedDate(tomorrowAt(16, 0));
		waitFor(() -> referralButton(list(activity, 1)) != null);
		referralButton(list(activity, 1)).performClick();
		// The Caltrain referral leads back to BART page 0.
		assertEquals(0, pager.getCurrentItem());
		// Millbrae was already the BART destination, so the stations swap.
		assertEquals("Millbrae", spinner(activity, 0, R.id.origin_spinner_container).getSelectedItem());
		assertEquals("Richmond", spinner(activity, 0, R.id.destination_spinner_container).getSelectedItem());
		// The BART time becomes the Caltrain arrival at Millbrae, 4:45 PM.
		assertEquals("4:45 PM", ((TextView) list(activity, 0).findViewById(R.id.time_text)).getText());
	}

	@Test
	public void aReferralBeforeTheStationsAreInSelectsNothing() throws Exception {
		// The server is down, so the first run's BART stations never come.
		stopServer();
		ScheduleActivity activity = launch().get();
		idle();
		// Posts the referral on the bus directly, as the button would, while BartStations still
		// has no stations.
		BartBus.getInstance().post(new MillbraeBartReferralEvent(tomorrowAt(11, 0)));
		// Nothing moves: the pager stays on page 0 and no origin is set.
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertNull(BartStations.getInstance().getSelectedOrigin());
	}

	/** The arrival time of the first trip listed. */
	private static String arrival(ListView list) {
		// Collects every TextView under the list and returns the first one with
		// destination_time_text; if there is none, the test fails.
		List<TextView> times = new ArrayList<>();
		collect(list, TextView.class, times);
		for (TextView time : times) {
			if (time.getId() == R.id.destination_time_text) {
				return time.getText().toString();
			}
		}
		throw new AssertionError("no trip");
	}

	/**
	 * Returns the first referral_button that isShown, or null so callers can wait until one
	 * appears.
	 */
	private static View referralButton(ListView list) {
		List<View> buttons = new ArrayList<>();
		collect(list, View.class, buttons);
		for (View button : buttons) {
			if (button.getId() == R.id.referral_button && button.isShown()) {
				return button;
			}
		}
		return null;
	}

	@Test
	public void shareOpensAChooserForTheShareText() throws Exception {
		ScheduleActivity activity = launch().get();
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		// Share goes through a chooser titled "Share via" whose inner intent is text/plain, with
		// share_text filled with the app name.
		Intent chooser = nextStarted(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertEquals(activity.getString(R.string.share_text, "Bay Transit"), share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
