package com.garnebex.bart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.garnebex.bart.activity.AlertsActivity;
import com.garnebex.bart.activity.ScheduleActivity;
import com.garnebex.bart.model.bart.BartScheduler;
import com.garnebex.bart.model.bart.BartStations;
import com.garnebex.bart.util.PreferenceUtils;
import com.garnebex.bart.view.DeparturesView;
import com.garnebex.bart.view.TripLegRow;

import java.time.Clock;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The BART jobs against the stand-in servers: stations, trips, departures and alerts. */
public class BartTest extends AppTestCase {

	@Test
	public void firstRunFetchesAndCachesStationsAndALaterStartReadsTheCache() throws Exception {
		ScheduleActivity activity = launch().get();
		waitFor(() -> spinner(activity, 0, R.id.destination_spinner_container).getCount() == 15);
		assertEquals("Richmond", spinner(activity, 0, R.id.origin_spinner_container).getSelectedItem());
		assertEquals("Dublin/Pleasanton", spinner(activity, 0, R.id.destination_spinner_container).getSelectedItem());
		assertTrue(PreferenceUtils.hasKey("STATIONS", "com.garnebex.bart.cache.stations"));
		assertTrue(PreferenceUtils.hasKey("ROUTES", "com.garnebex.bart.cache.routes"));

		stopServer();
		restartProcess();
		ScheduleActivity later = launch().get();
		idle();
		assertEquals(15, spinner(later, 0, R.id.origin_spinner_container).getCount());
		assertEquals("ROUTE 7", com.garnebex.bart.model.bart.BartRoutes.getRoute("ROUTE 7").getId());
	}

	@Test
	public void tripsListFaresDurationsAndLegsPageOnScrollAndRefresh() throws Exception {
		ScheduleActivity activity = launchLoaded();
		ListView list = list(activity, 0);
		form(activity, 0).setSelectedDate(tomorrowAt(11, 0));
		waitFor(() -> rows(list) > 0 && texts(list).contains("11:31 AM"));
		// The departures row and all four trips of the page.
		assertEquals(5, rows(list));
		List<String> texts = texts(list);
		// Richmond to Dublin/Pleasanton changes at West Oakland: 11:00 ride, 11:45 onward.
		assertTrue(texts.toString(), texts.contains("$9.25 / $18.50"));
		assertTrue(texts.contains("1 hr 39 mins"));
		assertTrue(texts.contains("West Oakland") && texts.contains("11:00 AM") && texts.contains("11:45 AM"));
		List<TripLegRow> legs = new ArrayList<>();
		collect(list, TripLegRow.class, legs);
		assertEquals(0xffff0000, ((ColorDrawable) legs.get(0).findViewById(R.id.bullet).getBackground()).getColor());
		assertEquals(0xff0099cc, ((ColorDrawable) legs.get(1).findViewById(R.id.bullet).getBackground()).getColor());

		int firstPage = rows(list);
		waitFor(() -> {
			list.scrollListBy(200);
			return rows(list) > firstPage;
		});

		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> rows(list) == firstPage);

		stopServer();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> activity.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pagingStopsWhenTheServiceDayEnds() throws Exception {
		launchLoaded();
		BartScheduler scheduler = new BartScheduler(BartStations.getInstance().getStation("RICH"),
				BartStations.getInstance().getStation("MLBR"));
		scheduler.setOriginDate(tomorrowAt(23, 0));
		scheduler.refresh();
		for (int page = 0; page < 5 && scheduler.hasMore(); page++) {
			waitFor(() -> !scheduler.isLoading());
			scheduler.more();
		}
		waitFor(() -> !scheduler.isLoading());
		assertFalse(scheduler.hasMore());
		// 23:00, 23:15, 23:30 and 23:45 are the last trains from Richmond.
		assertEquals(4, scheduler.getResults().size());
		assertEquals("11:45 PM", scheduler.getResults().get(3).getOriginTimeString());
	}

	@Test
	public void realTimeDeparturesHeadTheBartList() throws Exception {
		ScheduleActivity activity = launchLoaded();
		List<DeparturesView> departures = new ArrayList<>();
		collect(list(activity, 0), DeparturesView.class, departures);
		// At 11:00 the stand-in has trains leaving Richmond for Millbrae now and in 15 and 30 minutes.
		List<String> texts = texts(departures.get(0));
		assertEquals("Departures from Richmond", texts.get(0));
		assertEquals("Millbrae", texts.get(1));
		assertTrue(texts.get(2), texts.get(2).matches("now, 1[45] mins, (29|30) mins"));
	}

	@Test
	public void alertButtonShowsWhileAnAdvisoryIsInForceAndOpensTheAlerts() throws Exception {
		stopServer();
		ZonedDateTime morning = QUIET.withHour(7);
		startServer(Clock.fixed(morning.toInstant(), morning.getZone()));
		ScheduleActivity activity = launchLoaded();
		View alertButton = list(activity, 0).findViewById(R.id.alert_button);
		waitFor(() -> alertButton.getVisibility() == View.VISIBLE);

		alertButton.performClick();
		AlertsActivity alerts = Robolectric.buildActivity(AlertsActivity.class, nextStarted(activity)).setup().get();
		List<String> texts = texts(alerts.findViewById(R.id.list));
		assertEquals("DELAY", texts.get(0));
		assertTrue(texts.get(1).startsWith("Trains are running up to 10 minutes late"));
		assertTrue(texts.get(2).endsWith(" ago"));

		stopServer();
		startServer(Clock.fixed(QUIET.toInstant(), QUIET.getZone()));
		ScheduleActivity later = launchLoaded();
		waitFor(() -> list(later, 0).findViewById(R.id.alert_button).getVisibility() == View.GONE);
	}
}
