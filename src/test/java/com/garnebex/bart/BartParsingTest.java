package com.garnebex.bart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garnebex.bart.model.bart.Alerts;
import com.garnebex.bart.model.bart.BartRoutes;
import com.garnebex.bart.model.bart.BartScheduler;
import com.garnebex.bart.model.bart.BartStations;
import com.garnebex.bart.model.bart.node.Alert;
import com.garnebex.bart.model.bart.node.BartRoute;
import com.garnebex.bart.model.bart.node.BartTrip;
import com.garnebex.bart.model.bart.node.BartTripLeg;
import com.garnebex.bart.model.bart.node.Departure;
import com.garnebex.bart.model.bart.node.DepartureEstimate;
import com.garnebex.bart.view.TripLegRow;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The XML bodies of the BART feeds as the app's parsers read them. */
public class BartParsingTest extends AppTestCase {

	private static final String STATIONS = "<root><stations>"
			+ "<station><name>Richmond</name><abbr>RICH</abbr><gtfs_latitude>37.93</gtfs_latitude><gtfs_longitude>-122.35</gtfs_longitude></station>"
			+ "<station><name>Millbrae</name><abbr>MLBR</abbr><gtfs_latitude>37.60</gtfs_latitude><gtfs_longitude>-122.38</gtfs_longitude></station>"
			+ "</stations></root>";

	private static final String ROUTES = "<root><routes><route><name>Richmond - Millbrae</name><routeID>ROUTE 7</routeID>"
			+ "<number>7</number><color>#ff0000</color></route></routes></root>";

	@Test
	public void stationsAndRoutesParseAndBadXmlGivesNull() {
		List<com.garnebex.bart.model.bart.node.BartStation> stations = BartStations.parseStations(STATIONS);
		assertEquals(2, stations.size());
		assertEquals("MLBR", stations.get(1).getAbbreviation());
		assertEquals(-122.38, stations.get(1).getLongitude(), 1e-9);
		BartRoute route = BartRoutes.parseRoutes(ROUTES).get(0);
		assertEquals("ROUTE 7", route.getId());
		assertEquals(7, route.getNumber());
		assertEquals(0xffff0000, route.getColor());
		assertNull(BartStations.parseStations("<root><station>"));
		assertNull(BartRoutes.parseRoutes("not xml"));
	}

	@Test
	public void tripReadsTimesFareAndLegsAndDropsLegsWithUnknownStations() {
		BartStations.getInstance().setStations(BartStations.parseStations(STATIONS));
		String xml = "<trip origin=\"RICH\" destination=\"MLBR\" fare=\"6.90\""
				+ " origTimeMin=\"11:45 PM\" origTimeDate=\"12/17/2026 \" destTimeMin=\"12:40 AM\" destTimeDate=\"12/18/2026\">"
				+ "<leg origin=\"RICH\" destination=\"MLBR\" origTimeMin=\"11:45 PM\" origTimeDate=\"12/17/2026\""
				+ " destTimeMin=\"12:40 AM\" destTimeDate=\"12/18/2026\" line=\"ROUTE 7\" bikeflag=\"1\"/>"
				+ "<leg origin=\"XXXX\" destination=\"MLBR\" line=\"ROUTE 7\" bikeflag=\"0\"/></trip>";
		// Before the routes are in, a leg has no route yet and its row shows it all the same.
		BartTripLeg early = BartTrip.from(xml).getLegs().get(0);
		assertNull(early.getRoute());
		new TripLegRow(RuntimeEnvironment.getApplication()).setLeg(early);

		BartRoutes.setRoutes(BartRoutes.parseRoutes(ROUTES));
		BartTrip trip = BartTrip.from(xml);
		assertEquals("Richmond", trip.getOriginStation().getName());
		assertEquals("$6.90", trip.getFareString());
		assertEquals("$13.80", trip.getRoundTripFare());
		// Crossing midnight: 55 minutes.
		assertEquals(55 * 60 * 1000L, trip.getDestinationDate().getTime() - trip.getOriginDate().getTime());
		assertEquals(1, trip.getLegs().size());
		assertEquals(0xffff0000, trip.getLegs().get(0).getRoute().getColor());
		assertTrue(trip.isBikesAllowed());
	}

	@Test
	public void departuresGroupByColourAndBikesAndSortByFirstTrain() {
		BartStations.getInstance().setStations(BartStations.parseStations(STATIONS));
		List<Departure> departures = Departure.parseDepartures("<root>"
				+ "<etd><destination>Millbrae</destination><abbreviation>MLBR</abbreviation>"
				+ estimate("12", "#ff0000", "1") + estimate("27", "#ff0000", "1") + estimate("20", "#ff0000", "0") + "</etd>"
				+ "<etd><destination>Richmond</destination><abbreviation>RICH</abbreviation>"
				+ estimate("Leaving", "#ffff33", "1") + "</etd></root>");
		assertEquals(2, departures.get(0).getEstimates().size());
		List<DepartureEstimate> group = departures.get(0).getEstimates().get(0).getGroup();
		assertEquals(2, group.size());
		assertTrue(group.get(0).getDepartureTime().before(group.get(1).getDepartureTime()));
		assertFalse(departures.get(0).getEstimates().get(1).isBikesAllowed());

		BartScheduler scheduler = new BartScheduler(null, null);
		scheduler.setDepartures(departures);
		assertEquals("Richmond", scheduler.getDepartures().get(0).getDestination().getName());
		assertEquals("now", scheduler.getDepartures().get(0).getEstimates().get(0).getDepartureString());
		assertNull(Departure.parseDepartures("<root><etd>"));
	}

	private static String estimate(String minutes, String color, String bikes) {
		return "<estimate><minutes>" + minutes + "</minutes><hexcolor>" + color + "</hexcolor><bikeflag>" + bikes
				+ "</bikeflag></estimate>";
	}

	@Test
	public void onlyAlertsWithATypeAreKept() {
		List<Alert> alerts = Alerts.parseAlerts("<root>"
				+ "<bsa><type>DELAY</type><description><![CDATA[Late trains]]></description>"
				+ "<posted>Thu Dec 17 2026 6:00 AM PST</posted><expires>Thu Dec 17 2026 10:00 AM PST</expires></bsa>"
				+ "<bsa><description>No delays reported.</description><posted></posted><expires></expires></bsa></root>");
		assertEquals(1, alerts.size());
		assertEquals("Late trains", alerts.get(0).getMessage());
		assertEquals(4 * 3600 * 1000L, alerts.get(0).getExpirationDate().getTime() - alerts.get(0).getPostedDate().getTime());
		assertNull(Alerts.parseAlerts("<root>"));
	}
}
