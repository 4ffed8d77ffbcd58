/*
 * Robolectric tests that follow a saved trip from the schedule lists into TripStore, the My Trips
 * screen and the ongoing notification posted by TripNotificationService. Every test begins with
 * saveTwoTrips. It loads the schedule, sets tomorrow's times on the BART page (0) and the Caltrain
 * page (1), waits for the expected rows and saves the first trip of each through its tap dialog.
 * The tests then act through list clicks, swipes, checkboxes and menu items. They check both what
 * is shown (row texts, dialogs, toasts, started intents, notifications) and what TripStore holds,
 * so a change to either the screens or the store shows up here.
 */
package com.garnebex.bart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;

import com.garnebex.bart.activity.MyTripsActivity;
import com.garnebex.bart.activity.ScheduleActivity;
import com.garnebex.bart.model.Agency;
import com.garnebex.bart.model.Trip;
import com.garnebex.bart.model.TripStore;
import com.garnebex.bart.service.TripNotificationService;
import com.garnebex.bart.util.IntentExtras;
import com.garnebex.bart.view.BartTripRow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Trip actions, My Trips and trip notifications. */
public class TripsTest extends AppTestCase {

	/** Tomorrow's 11:00 BART trip and 16:30 Caltrain express, both saved from the schedule lists. */
	private ScheduleActivity saveTwoTrips() throws Exception {
		ScheduleActivity activity = launchLoaded();
		// The BART page is set to 11:00 tomorrow and the Caltrain page to 16:00; the wait below
		// names the row texts these searches must produce.
		form(activity, 0).setSelectedDate(tomorrowAt(11, 0));
		form(activity, 1).setSelectedDate(tomorrowAt(16, 0));
		// The lists fill only after the schedules load, so the test polls until both have rows and
		// contain the expected times; clicking earlier would find no trip rows to click.
		waitFor(() -> rows(list(activity, 0)) > 0 && texts(list(activity, 0)).contains("11:31 AM")
				&& rows(list(activity, 1)) > 0 && texts(list(activity, 1)).contains("4:30 PM"));
		for (int page = 0; page < 2; page++) {
			ListView list = list(activity, page);
			// On the BART page the first trip is one row past the header views, while on the
			// Caltrain page it is the first row after them; with no header views that means
			// positions 1 and 0.
			int first = list.getHeaderViewsCount() + (page == 0 ? 1 : 0);
			// performItemClick fires the listener whatever the row is, so this check makes sure
			// the chosen position is an enabled trip row.
			assertTrue(list.getAdapter().isEnabled(first));
			list.performItemClick(null, first, 0);
			// Item 0 of the schedule's trip dialog saves the trip, as the toast check below
			// confirms for each page.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			assertEquals(activity.getString(R.string.trip_saved), ShadowToast.getTextOfLatestToast());
		}
		return activity;
	}

	@Test
	public void tappingATripOffersSavingAndDirections() throws Exception {
		ScheduleActivity activity = saveTwoTrips();
		assertEquals(2, TripStore.getTrips().size());
		ListView list = list(activity, 0);
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The dialog title starts with the BART origin and destination, followed by a line break
		// and more text.
		assertTrue(dialog.getTitle().toString().startsWith("Richmond > Dublin/Pleasanton\n"));
		assertEquals("Directions to Dublin/Pleasanton", dialog.getItems()[2]);
		// Clicking item 1 must start a maps view intent whose daddr holds Richmond's latitude and
		// longitude as the BART server's station list gives them.
		dialog.clickOnItem(1);
		Intent directions = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		assertEquals("http://maps.google.com/maps?daddr=37.936853,-122.353099", directions.getDataString());
	}

	@Test
	public void myTripsListsSavedTripsByDayAndRemovesThem() throws Exception {
		ScheduleActivity launcher = saveTwoTrips();
		shadowOf(launcher).clickMenuItem(R.id.menu_my_trips);
		// My Trips is built from the intent the menu click started, so any extras that intent
		// carries reach the new activity.
		MyTripsActivity myTrips = Robolectric.buildActivity(MyTripsActivity.class, nextStarted(launcher)).setup().get();
		idle();
		ListView bart = list(myTrips, 0);
		List<String> texts = texts(bart);
		// Row 0 of the BART list is the day header, and the trips follow under it.
		assertEquals("Tomorrow", texts.get(0));
		// The saved BART trip's row shows two amounts, the second twice the first.
		assertTrue(texts.contains("$9.25 / $18.50"));
		assertTrue(texts(list(myTrips, 1)).contains("#118"));

		// Saved trips come back after a restart, both agencies.
		finishBackgroundWork();
		// The copy is taken before restartProcess, so it holds the trips as saved; the comparison
		// after the restart goes element by element through Trip.equals and also checks order.
		List<Trip> saved = new ArrayList<>(TripStore.getTrips());
		restartProcess();
		assertEquals(saved, TripStore.getTrips());

		// Position 1 is the BART trip under the "Tomorrow" header; in My Trips, item 0 of its
		// dialog removes it.
		bart.performItemClick(null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, TripStore.getTrips().size());
		assertEquals(Agency.CALTRAIN, TripStore.getTrips().get(0).getAgency());
		idle();
		// With no BART trips left, the day header goes too and the list holds only the empty-state
		// text filled with "BART".
		assertEquals(List.of(myTrips.getString(R.string.empty_trips, "BART")), texts(bart));

		// The menu item is dispatched through onMenuItemSelected as a tap on the options panel
		// would be; both the stored flag and the item's check mark must end up true.
		myTrips.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(myTrips).getOptionsMenu().findItem(R.id.menu_auto_notifications));
		assertTrue(TripStore.shouldAutoEnableNotifications());
		assertTrue(shadowOf(myTrips).getOptionsMenu().findItem(R.id.menu_auto_notifications).isChecked());
	}

	/** A finger drawn right across the row; the list's swipe listener hit-tests on screen coordinates. */
	private static void swipe(ListView list, View row) {
		int[] origin = new int[2];
		list.getLocationOnScreen(origin);
		// The finger goes down at 30% of the list's width, moves through 50% and 70% and lifts at
		// 95%; on a 400 px wide list at screen x 0 that is 120, 200, 280 and 380.
		float[] xs = { 0.3f, 0.5f, 0.7f, 0.95f };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Event times step by 50 ms from one start, so down is at start and up at start plus 150
		// ms, while y stays at the middle of the row.
		long start = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			MotionEvent event = MotionEvent.obtain(start, start + 50 * i, actions[i], origin[0] + xs[i] * list.getWidth(),
					origin[1] + row.getTop() + row.getHeight() / 2f, 0);
			// Each event is made at screen coordinates and then shifted back by the list's screen
			// origin, so dispatchTouchEvent gets list-local getX and getY while getRawX and
			// getRawY keep the screen position.
			event.offsetLocation(-origin[0], -origin[1]);
			list.dispatchTouchEvent(event);
		}
		// Idle runs twice so that work posted while the first pass runs has also run before the
		// test asserts.
		idle();
		idle();
	}

	@Test
	public void swipingASavedTripAwayRemovesItButNotItsDayHeader() throws Exception {
		ScheduleActivity launcher = saveTwoTrips();
		ListView schedule = list(launcher, 0);
		// A third trip is saved, the second BART row, so the My Trips BART list has two trips
		// under one day header.
		schedule.performItemClick(null, schedule.getHeaderViewsCount() + 2, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		MyTripsActivity myTrips = Robolectric.buildActivity(MyTripsActivity.class).setup().get();
		idle();
		ListView bart = list(myTrips, 0);
		Trip first = (Trip) bart.getAdapter().getItem(1);
		// others keeps TripStore's order without the first BART trip, so the later assertEquals
		// checks order as well as content.
		List<Trip> others = new ArrayList<>(TripStore.getTrips());
		others.remove(first);

		// Child 0 is the day header; swiping it must remove no trip and leave the header in place.
		swipe(bart, bart.getChildAt(0));
		assertEquals(3, TripStore.getTrips().size());
		assertEquals("Tomorrow", texts(bart).get(0));

		// Child 1 is the first BART trip, the one left out of others.
		swipe(bart, bart.getChildAt(1));
		assertEquals(others, TripStore.getTrips());
		List<BartTripRow> rows = new ArrayList<>();
		collect(bart, BartTripRow.class, rows);
		// Only rows still shown count, because collect also gathers rows that are in the hierarchy
		// but not shown; one BART trip should remain visible.
		assertEquals(1, rows.stream().filter(View::isShown).count());
	}

	@Test
	public void checkingASavedTripFollowsItInAnOngoingNotification() throws Exception {
		ScheduleActivity launcher = saveTwoTrips();
		// Index 1 is the Caltrain trip, since saveTwoTrips saves BART first and the store keeps
		// save order.
		Trip caltrain = TripStore.getTrips().get(1);
		MyTripsActivity myTrips = Robolectric.buildActivity(MyTripsActivity.class).setup().get();
		idle();
		List<CheckBox> boxes = new ArrayList<>();
		collect(list(myTrips, 1), CheckBox.class, boxes);
		// The first checkbox of the Caltrain list turns notifications on for that trip and starts
		// the service.
		boxes.get(0).performClick();
		Intent service = shadowOf(myTrips.getApplication()).getNextStartedService();
		assertEquals(TripNotificationService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records started services, so the test builds the service from the
		// recorded intent and runs create and onStartCommand itself (flags 0, start id 1).
		ServiceController<TripNotificationService> controller = Robolectric.buildService(TripNotificationService.class, service).create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) myTrips.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the trip's hashCode; the test polls until the service has posted
		// it.
		waitFor(() -> shadowOf(manager).getNotification(caltrain.hashCode()) != null);
		Notification notification = shadowOf(manager).getNotification(caltrain.hashCode());
		assertEquals("San Francisco > San Jose Diridon", notification.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).startsWith("Leaving in "));
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// The tap intent carries the agency, and opening My Trips with it selects page 1, the
		// Caltrain page.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Agency.CALTRAIN, tap.getSerializableExtra(IntentExtras.EXTRA_AGENCY));
		org.robolectric.android.controller.ActivityController<MyTripsActivity> opened = Robolectric.buildActivity(MyTripsActivity.class, tap).setup();
		ViewPager pages = (ViewPager) opened.get().findViewById(R.id.pager);
		assertEquals(1, pages.getCurrentItem());
		// A new intent with BART switches the already open screen to page 0, so the agency is also
		// handled on new intents.
		opened.newIntent(new Intent().putExtra(IntentExtras.EXTRA_AGENCY, Agency.BART));
		assertEquals(0, pages.getCurrentItem());

		// A second click unchecks the box, and the notification must be gone at once.
		boxes.get(0).performClick();
		assertNull(shadowOf(manager).getNotification(caltrain.hashCode()));
		// The polling thread clears the flag and only then stops the service.
		waitFor(() -> !TripNotificationService.isUpdating() && shadowOf(controller.get()).isStoppedBySelf());
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		assertFalse(TripStore.hasNotification(caltrain));
	}
}
