/*
 * Checks the rules beneath saved trips without going through the screens: TripStore's duplicate
 * and age rules and its restore after a simulated restart, MyTripsAdapter's day headers, and
 * TripNotificationService's priority and wording by time left. Two BART stations, Richmond and
 * Millbrae, are installed before each test, because every helper trip looks them up. BartTrip
 * helpers build trips from attribute XML to the minute, while exactTrip builds an anonymous Trip
 * to the second for the notification wording.
 */
package com.garnebex.bart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.garnebex.bart.adapter.MyTripsAdapter;
import com.garnebex.bart.model.Trip;
import com.garnebex.bart.model.TripStore;
import com.garnebex.bart.model.bart.BartStations;
import com.garnebex.bart.model.bart.node.BartTrip;
import com.garnebex.bart.service.TripNotificationService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The rules under saved trips: the store, the day sections and the notification text. */
public class TripRulesTest extends AppTestCase {

	@Before
	public void stations() {
		// Every trip below resolves RICH and MLBR through this shared BartStations instance.
		BartStations.getInstance().setStations(BartStations.parseStations("<root>"
				+ "<station><name>Richmond</name><abbr>RICH</abbr><gtfs_latitude>37.9</gtfs_latitude><gtfs_longitude>-122.3</gtfs_longitude></station>"
				+ "<station><name>Millbrae</name><abbr>MLBR</abbr><gtfs_latitude>37.6</gtfs_latitude><gtfs_longitude>-122.4</gtfs_longitude></station>"
				+ "</root>"));
	}

	/** A Richmond to Millbrae trip leaving minutesFromNow from now (to the minute). */
	private static BartTrip trip(double minutesFromNow) {
		// Minutes become milliseconds truncated to long; the XML keeps only h:mm, so seconds are
		// lost.
		return trip(new Date(System.currentTimeMillis() + (long) (minutesFromNow * 60 * 1000)));
	}

	private static BartTrip trip(Date leaves) {
		// Arrival is always 50 minutes after departure.
		Date arrives = new Date(leaves.getTime() + 50 * 60 * 1000);
		// Fixed US patterns keep the text the same under any default locale.
		SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy", Locale.US), time = new SimpleDateFormat("h:mm a", Locale.US);
		return BartTrip.from("<trip origin=\"RICH\" destination=\"MLBR\" fare=\"6.90\" origTimeDate=\"" + date.format(leaves)
				+ "\" origTimeMin=\"" + time.format(leaves) + "\" destTimeDate=\"" + date.format(arrives) + "\" destTimeMin=\""
				+ time.format(arrives) + "\"/>");
	}

	/** A trip leaving secondsFromNow from now, to the millisecond. */
	private static Trip exactTrip(long secondsFromNow) {
		// The extra 500 ms puts the instant mid-second, so rounding down to whole seconds still
		// gives secondsFromNow after a few milliseconds pass.
		Date leaves = new Date(System.currentTimeMillis() + secondsFromNow * 1000 + 500);
		return new Trip<com.garnebex.bart.model.bart.node.BartStation>() {
			public Date getOriginDate() { return leaves; }
			public Date getDestinationDate() { return leaves; }
			public com.garnebex.bart.model.bart.node.BartStation getOriginStation() { return BartStations.getInstance().getStation("RICH"); }
			public com.garnebex.bart.model.bart.node.BartStation getDestinationStation() { return BartStations.getInstance().getStation("MLBR"); }
			public com.garnebex.bart.model.Agency getAgency() { return com.garnebex.bart.model.Agency.BART; }
		};
	}

	@Test
	public void storeKeepsOneCopyPurgesTripsAMinutePastAndRestoresFromItsCache() throws Exception {
		BartTrip soon = trip(90);
		// Two trips built from the same time count as one, so the second add leaves one trip.
		TripStore.addTrip(soon);
		TripStore.addTrip(trip(90));
		assertEquals(1, TripStore.getTrips().size());
		// A trip three minutes past is not kept.
		TripStore.addTrip(trip(-3));
		assertEquals(1, TripStore.getTrips().size());
		BartTrip justLeft = trip(0);
		// A trip leaving now is kept, so the count rises to two.
		TripStore.addTrip(justLeft);
		assertEquals(2, TripStore.getTrips().size());
		// Flags soon as notified, keyed by its hashCode.
		TripStore.createNotification(soon.hashCode());

		// Pending writes finish before the restart, so the store must rebuild both trips and the
		// flag from its cache.
		finishBackgroundWork();
		restartProcess();
		assertEquals(2, TripStore.getTrips().size());
		assertTrue(TripStore.getTrips().contains(soon));
		assertTrue(TripStore.hasNotification(soon));
		assertFalse(TripStore.hasNotification(justLeft));
	}

	private static Date at(java.time.LocalDate day, int hour) {
		// Minute 1 of the given hour in the default zone; hour 0 gives 00:01.
		return Date.from(day.atTime(hour, 1).atZone(java.time.ZoneId.systemDefault()).toInstant());
	}

	@Test
	public void tripsAreGroupedUnderTodayTomorrowAndDateHeaders() {
		MyTripsAdapter adapter = new MyTripsAdapter(RuntimeEnvironment.getApplication());
		java.time.LocalDate day = java.time.LocalDate.now();
		Trip later = trip(at(day.plusDays(3), 8)), tomorrow = trip(at(day.plusDays(1), 8)), today = trip(at(day, 0)),
				alsoTomorrow = trip(at(day.plusDays(1), 9));
		// The 10th's label sorts before the 9th's as a string.
		Trip ninth = trip(at(day.plusMonths(2).withDayOfMonth(9), 8)), tenth = trip(at(day.plusMonths(2).withDayOfMonth(10), 8));
		// Added out of order; the expected rows below are in date order.
		adapter.addAll(java.util.List.of(tenth, later, tomorrow, ninth, today, alsoTomorrow));
		// Today, trip, Tomorrow, trip, trip, then a date and its trip three times.
		assertEquals(11, adapter.getCount());
		DateFormat format = DateFormat.getDateInstance();
		String[] headers = { "Today", null, "Tomorrow", null, null, format.format(later.getOriginDate()), null,
				format.format(ninth.getOriginDate()), null, format.format(tenth.getOriginDate()), null };
		Trip[] trips = { null, today, null, tomorrow, alsoTomorrow, null, later, null, ninth, null, tenth };
		for (int position = 0; position < headers.length; position++) {
			// Header rows are neither enabled nor dismissible, while trip rows are both.
			assertEquals(headers[position] == null, adapter.isEnabled(position));
			assertEquals(headers[position] == null, adapter.canDismissItem(position));
			if (headers[position] != null) {
				assertEquals(0, adapter.getItemViewType(position));
				assertEquals(headers[position], ((TextView) adapter.getView(position, null, null)).getText());
			} else {
				assertEquals(trips[position], adapter.getItem(position));
			}
		}
		adapter.clear();
		assertEquals(0, adapter.getCount());
	}

	@Test
	public void notificationTextAndPriorityFollowTheTimeLeft() {
		// Priority falls as the time left grows: 4 minutes out is HIGH, 30 is DEFAULT, 120 is LOW.
		assertEquals(Notification.PRIORITY_HIGH, TripNotificationService.getPriority(trip(4)));
		assertEquals(Notification.PRIORITY_DEFAULT, TripNotificationService.getPriority(trip(30)));
		assertEquals(Notification.PRIORITY_LOW, TripNotificationService.getPriority(trip(120)));

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// 20 seconds reads as leaving now, 630 seconds as 10 minutes, and -125 seconds as left 2
		// minutes; only the start of the text is checked.
		String[][] cases = { { "20", "Leaving now" }, { "630", "Leaving in 10 mins" }, { "-125", "Left 2 mins" } };
		for (String[] c : cases) {
			Trip trip = exactTrip(Long.parseLong(c[0]));
			TripNotificationService.updateNotification(trip);
			// The notification is posted under the trip's hashCode.
			Notification notification = Shadows.shadowOf(manager).getNotification(trip.hashCode());
			assertEquals("Richmond > Millbrae", notification.extras.getString(Notification.EXTRA_TITLE));
			assertTrue(notification.extras.getString(Notification.EXTRA_TEXT), notification.extras.getString(Notification.EXTRA_TEXT).startsWith(c[1]));
		}
	}
}
