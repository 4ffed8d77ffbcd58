/*
 * Checks Caltrain trips both through the Caltrain page of ScheduleActivity (pager page 1) and by
 * calling CaltrainGtfsProvider directly. On the page, the test drives the spinners and form and
 * reads the resulting list. In the direct tests, loadSchedule runs first because station,
 * getSegments, getServiceCalendar and the fares all read what the provider has loaded. Three
 * static helpers support the assertions: one anchors each instant to Pacific time, one finds a
 * station by its name, and one reduces segments to train names so a whole trip list can be
 * compared as a plain list of strings.
 */
package com.garnebex.bart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnebex.bart.activity.ScheduleActivity;
import com.garnebex.bart.model.caltrain.CaltrainFareProvider;
import com.garnebex.bart.model.caltrain.CaltrainGtfsProvider;
import com.garnebex.bart.model.caltrain.node.CaltrainSegment;
import com.garnebex.bart.model.caltrain.node.CaltrainStation;
import com.garnebex.bart.model.caltrain.node.CaltrainStop;
import com.garnebex.bart.model.caltrain.node.CaltrainTrain;
import com.garnebex.bart.model.caltrain.node.ServiceCalendar;

import java.text.DateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** Caltrain trips computed on the device from the GTFS files in assets. */
public class CaltrainTest extends AppTestCase {

	/**
	 * Parses an ISO local date-time and anchors it to America/Los_Angeles, so a written 16:00
	 * means 4:00 PM Pacific whatever the JVM's default zone is.
	 */
	private static Date at(String dateTime) {
		return Date.from(LocalDateTime.parse(dateTime).atZone(ZoneId.of("America/Los_Angeles")).toInstant());
	}

	/**
	 * Scans the provider's loaded stations for an exact, case-sensitive name match, and sees only
	 * what has been loaded so far.
	 */
	private static CaltrainStation station(String name) {
		for (CaltrainStation station : CaltrainGtfsProvider.getStations()) {
			if (station.getName().equals(name)) {
				return station;
			}
		}
		// A misspelled or absent name fails the test with that name rather than handing null to
		// the provider.
		throw new AssertionError(name);
	}

	/**
	 * Keeps segment order, so one assertEquals checks both which trains come back and their
	 * sequence.
	 */
	private static List<String> trainNames(List<CaltrainSegment> segments) {
		List<String> names = new ArrayList<>();
		for (CaltrainSegment segment : segments) {
			names.add(segment.getTrain().getName());
		}
		return names;
	}

	@Test
	public void caltrainPageListsTheDaysSegmentsForTheChosenStationsDateAndTime() throws Exception {
		// The controller is kept, not only the activity, so the last section can pause and resume
		// this same activity.
		org.robolectric.android.controller.ActivityController<ScheduleActivity> controller = launch();
		ScheduleActivity activity = launchLoaded(controller);
		// The Caltrain origin spinner holds eight stations, matching the eight the provider loads
		// below, and the page starts on San Francisco to San Jose Diridon.
		assertEquals(8, spinner(activity, 1, R.id.origin_spinner_container).getCount());
		assertEquals("San Francisco", spinner(activity, 1, R.id.origin_spinner_container).getSelectedItem());
		assertEquals("San Jose Diridon", spinner(activity, 1, R.id.destination_spinner_container).getSelectedItem());

		// Index 2 is Millbrae, as the list texts asserted below show.
		spinner(activity, 1, R.id.destination_spinner_container).setSelection(2);
		form(activity, 1).setSelectedDate(at("2026-12-14T16:00"));
		ListView list = list(activity, 1);
		// The destination lands on the next layout, so the first answer may still be for San Jose.
		waitFor(() -> texts(list).containsAll(List.of("#118", "4:45 PM")));
		// Read once after the wait, so the failure message prints exactly the list that was
		// checked.
		List<String> texts = texts(list);
		// Monday's 16:30 express reaches Millbrae in 15 minutes; fare zones 1 to 2.
		assertTrue(texts.toString(), texts.containsAll(List.of("#118", "$5.00", "15 mins", "San Francisco", "Millbrae", "4:30 PM", "4:45 PM")));
		ListAdapter adapter = list.getAdapter();
		// Position getHeaderViewsCount() is the first segment after the header rows; the adapter
		// must report it disabled.
		assertFalse("a segment that has left", adapter.isEnabled(list.getHeaderViewsCount()));

		// Christmas Day, a Friday, set through the form: weekend trains only.
		form(activity, 1).setSelectedDate(at("2026-12-25T16:00"));
		// Waits for #430, a weekend train, before checking that no weekday #1xx train is still
		// listed.
		waitFor(() -> texts(list).contains("#430"));
		assertTrue(texts(list).toString(), texts(list).stream().noneMatch(text -> text.startsWith("#1")));

		// When every train listed has left, coming back to the page resets the form to now.
		form(activity, 1).setSelectedDate(at("2026-12-14T16:00"));
		// Back on the weekday date, the list is reloaded before the page is left and returned to.
		waitFor(() -> texts(list).contains("#118"));
		// Pause then resume stands for leaving the page and coming back to it.
		controller.pause().resume();
		// The date label must now show today in the short date format.
		assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()), ((TextView) list.findViewById(R.id.date_text)).getText());
	}

	@Test
	public void loadingReadsEveryFileIntoStationsRoutesTrainsAndCalendars() {
		// Each provider test loads the schedule itself; nothing here depends on the page test
		// having run.
		CaltrainGtfsProvider.loadSchedule();
		assertEquals(8, CaltrainGtfsProvider.getStations().size());
		CaltrainStation sf = station("San Francisco");
		assertEquals("700 4th St., San Francisco", sf.getAddress());
		assertEquals(1, sf.getZone());
		assertEquals(4, station("San Jose Diridon").getZone());
		assertEquals(0xffe31837, CaltrainGtfsProvider.getRoute("EXPRESS").getColor());
		// Index 4 of getTrips is train 106, so the order in which trips are loaded is part of what
		// this test pins.
		CaltrainTrain express = CaltrainGtfsProvider.getTrips().get(4);
		assertEquals("106", express.getName());
		List<CaltrainStop> stops = express.getStopList();
		assertEquals(4, stops.size());
		assertEquals(station("Millbrae"), stops.get(1).getStation());
		// List index 1 holds ordinal 2, so a stop's ordinal and its position in getStopList differ
		// by one here.
		assertEquals(2, stops.get(1).getOrdinal());
	}

	@Test
	public void segmentsRunTheAskedDirectionInOrderFromTheAskedTime() {
		CaltrainGtfsProvider.loadSchedule();
		// From 16:00 on a weekday, the southbound query returns exactly five trains, in departure
		// order.
		List<CaltrainSegment> south = CaltrainGtfsProvider.getSegments(station("San Francisco"), station("Palo Alto"), at("2026-12-14T16:00"));
		assertEquals(List.of("118", "120", "122", "124", "126"), trainNames(south));
		// Northbound from 21:00, only train 125 is left.
		List<CaltrainSegment> north = CaltrainGtfsProvider.getSegments(station("Palo Alto"), station("San Francisco"), at("2026-12-14T21:00"));
		assertEquals(List.of("125"), trainNames(north));
		// The Date is formatted in the default zone, so 10:28 PM matches only when that zone is
		// Pacific.
		assertEquals("10:28 PM", java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(north.get(0).getOriginDate()));
		// Express and limited trains pass 22nd Street by.
		List<CaltrainSegment> local = CaltrainGtfsProvider.getSegments(station("22nd Street"), station("Millbrae"), at("2026-12-14T07:00"));
		// Only the first three trains are pinned; the rest of the morning list is not checked.
		assertEquals(List.of("108", "110", "114"), trainNames(local).subList(0, 3));
		// The same station as both origin and destination yields an empty list, not an error.
		assertTrue(CaltrainGtfsProvider.getSegments(station("Millbrae"), station("Millbrae"), at("2026-12-14T07:00")).isEmpty());
	}

	@Test
	public void calendarsRunByWeekdayWithDatedRemovalsAndAdditions() {
		CaltrainGtfsProvider.loadSchedule();
		ServiceCalendar weekday = CaltrainGtfsProvider.getServiceCalendar("WEEKDAY");
		ServiceCalendar weekend = CaltrainGtfsProvider.getServiceCalendar("WEEKEND");
		// 23:00 Pacific on a Friday is already Saturday in UTC, so this shows containsDate judges
		// the Pacific calendar day.
		assertTrue(weekday.containsDate(at("2026-12-18T23:00")));
		assertFalse(weekend.containsDate(at("2026-12-18T23:00")));
		// A Sunday morning falls under weekend service.
		assertTrue(weekend.containsDate(at("2026-12-20T08:00")));
		// Christmas Day, a Friday: weekday service removed, weekend service added.
		assertFalse(weekday.containsDate(at("2026-12-25T12:00")));
		assertTrue(weekend.containsDate(at("2026-12-25T12:00")));
		// Asks from 07:00 on the holiday, when only the weekend calendar runs.
		List<String> christmas = trainNames(CaltrainGtfsProvider.getSegments(station("San Francisco"), station("San Jose Diridon"), at("2026-12-25T07:00")));
		// The whole day's list is 4xx trains only, from 422 to 436 in steps of two.
		assertEquals(List.of("422", "424", "426", "428", "430", "432", "434", "436"), christmas);
	}

	@Test
	public void fareGrowsWithTheZonesCrossed() {
		CaltrainGtfsProvider.loadSchedule();
		List<CaltrainSegment> sfToSj = CaltrainGtfsProvider.getSegments(station("San Francisco"), station("San Jose Diridon"), at("2026-12-14T07:00"));
		// The first morning train from zone 1 to zone 4 costs $9.00, against $5.00 for zones 1 to
		// 2 on the page.
		assertEquals("$9.00", CaltrainFareProvider.getFareString(sfToSj.get(0)));
		List<CaltrainSegment> withinZone = CaltrainGtfsProvider.getSegments(station("22nd Street"), station("San Francisco"), at("2026-12-14T07:00"));
		// The short 22nd Street to San Francisco trip gets the lowest fare, $3.00.
		assertEquals("$3.00", CaltrainFareProvider.getFareString(withinZone.get(0)));
	}
}
