/*
 * Exercises SuperMapActivity opened from ScheduleActivity's map menu item. It covers pins and
 * station picks on the Stations page, typed names, reverse, Go versus Back, the location layer and
 * its permission result, a stations update arriving before the map, and each Agency's System page.
 * Helpers find the window's first MapView and then find marker rows among its TextViews by a first
 * text line equal to the station name; pin reads the resource a row's left icon was created from.
 * openMap keeps the launching intent, so the Go test can hand the result back to the launcher.
 */
package com.garnebex.bart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garnebex.bart.activity.ScheduleActivity;
import com.garnebex.bart.activity.SuperMapActivity;
import com.garnebex.bart.bus.BartBus;
import com.garnebex.bart.bus.events.StationsUpdatedEvent;
import com.garnebex.bart.fragment.BartStationsMapFragment;
import com.garnebex.bart.model.Agency;
import com.garnebex.bart.model.bart.BartStations;
import com.garnebex.bart.util.IntentExtras;
import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The stations map and the system map. */
public class MapTest extends AppTestCase {

	/**
	 * Set by openMap; used by receiveResult so the launcher gets the result of its own request.
	 */
	private Intent mapIntent;

	private SuperMapActivity openMap(ScheduleActivity launcher) {
		shadowOf(launcher).clickMenuItem(R.id.menu_map);
		// The menu item starts the map for a result; the map is built from that same intent so its
		// extras arrive.
		mapIntent = shadowOf(launcher).getNextStartedActivityForResult().intent;
		SuperMapActivity map = Robolectric.buildActivity(SuperMapActivity.class, mapIntent).setup().get();
		idle();
		return map;
	}

	private static MapView mapView(Activity activity) {
		List<MapView> views = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), MapView.class, views);
		// Takes the first MapView; a window with none fails with IndexOutOfBoundsException.
		return views.get(0);
	}

	/** A station's marker row; the first tap shows its info window, the second clicks it. */
	private static void pickOnMap(Activity activity, String station) {
		List<TextView> rows = new ArrayList<>();
		collect(mapView(activity), TextView.class, rows);
		for (TextView row : rows) {
			// The name plus a newline must start the text, so one name that is a prefix of another
			// cannot match the wrong row.
			if (row.getText().toString().startsWith(station + "\n")) {
				row.performClick();
				row.performClick();
				return;
			}
		}
		throw new AssertionError(station);
	}

	private static int pin(Activity activity, String station) {
		List<TextView> rows = new ArrayList<>();
		collect(mapView(activity), TextView.class, rows);
		for (TextView row : rows) {
			// Compares the whole first line, then returns the resource id behind the row's left
			// compound drawable.
			if (row.getText().toString().split("\n")[0].equals(station)) {
				return shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId();
			}
		}
		throw new AssertionError(station);
	}

	/** A station field; StationSearchLayout gives its child another id once attached. */
	private static TextView fieldView(Activity activity, int containerId) {
		// Child 0 is the field; a long press adds the search box as child 1.
		return (TextView) ((ViewGroup) activity.findViewById(containerId)).getChildAt(0);
	}

	private static String field(Activity activity, int containerId) {
		return fieldView(activity, containerId).getText().toString();
	}

	@Test
	public void stationsMapPicksOriginAndDestinationAndGoUpdatesTheSchedule() throws Exception {
		ScheduleActivity launcher = launchLoaded();
		SuperMapActivity map = openMap(launcher);
		assertEquals("BART", map.getTitle());
		ViewPager pager = (ViewPager) map.findViewById(R.id.pager);
		assertEquals("Stations", pager.getAdapter().getPageTitle(0));
		assertEquals("System", pager.getAdapter().getPageTitle(1));
		// Pins mirror the launcher's choice: the start pin on origin Richmond, the end pin on
		// destination Dublin/Pleasanton, a plain pin elsewhere.
		assertEquals(R.drawable.ic_map_pin_start, pin(map, "Richmond"));
		assertEquals(R.drawable.ic_map_pin_end, pin(map, "Dublin/Pleasanton"));
		assertEquals(R.drawable.ic_map_pin, pin(map, "Millbrae"));

		// Tapping the origin field shows a tip to choose on the map.
		fieldView(map, R.id.origin_text_container).performClick();
		assertEquals(map.getString(R.string.map_choose_tip), ShadowToast.getTextOfLatestToast());
		pickOnMap(map, "Embarcadero");
		assertEquals("Embarcadero", field(map, R.id.origin_text_container));
		// Once a marker is picked, the field fills in and a toast hints to press Go.
		assertEquals(map.getString(R.string.go_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_map_pin_start, pin(map, "Embarcadero"));
		// The start pin moves from Richmond to the new origin.
		assertEquals(R.drawable.ic_map_pin, pin(map, "Richmond"));

		fieldView(map, R.id.destination_text_container).performClick();
		pickOnMap(map, "Richmond");
		// Reverse swaps the two fields on the map screen.
		map.findViewById(R.id.reverse_button).performClick();
		assertEquals("Richmond", field(map, R.id.origin_text_container));
		assertEquals("Embarcadero", field(map, R.id.destination_text_container));

		// Typing a name after a long press on a field.
		View destination = fieldView(map, R.id.destination_text_container);
		destination.performLongClick();
		EditText search = (EditText) ((ViewGroup) destination.getParent()).getChildAt(1);
		search.setText("Millbrae");
		search.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("Millbrae", field(map, R.id.destination_text_container));
		// Edits on the map stay local; the shared selection is still RICH to DUBL until Go.
		assertEquals("RICH", BartStations.getInstance().getSelectedOrigin().getAbbreviation());
		assertEquals("DUBL", BartStations.getInstance().getSelectedDestination().getAbbreviation());

		// Go finishes the map with RESULT_OK and only then commits Millbrae to BartStations.
		map.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(map).getOptionsMenu().findItem(R.id.menu_go));
		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		assertEquals("MLBR", BartStations.getInstance().getSelectedDestination().getAbbreviation());
		// The result is handed to the launcher by the test, after which its destination spinner
		// follows.
		shadowOf(launcher).receiveResult(mapIntent, Activity.RESULT_OK, null);
		waitFor(() -> "Millbrae".equals(spinner(launcher, 0, R.id.destination_spinner_container).getSelectedItem()));
	}

	@Test
	public void leavingWithBackChangesNothing() throws Exception {
		ScheduleActivity launcher = launchLoaded();
		SuperMapActivity map = openMap(launcher);
		fieldView(map, R.id.origin_text_container).performClick();
		pickOnMap(map, "Embarcadero");
		// Back discards the pick, so the origin stays RICH.
		map.onBackPressed();
		assertTrue(map.isFinishing());
		assertEquals("RICH", BartStations.getInstance().getSelectedOrigin().getAbbreviation());
	}

	@Test
	public void grantingLocationTurnsTheLayerOnAndTheItemTogglesIt() throws Exception {
		SuperMapActivity map = openMap(launchLoaded());
		// Opening the map requests location permission under code 112, the code used in the
		// callback below.
		assertEquals(112, shadowOf(map).getLastRequestedPermission().requestCode);
		MapView mapView = mapView(map);
		MenuItem item = shadowOf(map).getOptionsMenu().findItem(R.id.menu_current_location);
		map.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		// Without permission, the menu item leaves the layer off.
		assertFalse("no permission, no layer", mapView.getMap().isMyLocationEnabled());

		// The permission is granted in the shadow before the callback, so a check inside the
		// callback also passes.
		shadowOf(map.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		map.onRequestPermissionsResult(112, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(mapView.getMap().isMyLocationEnabled());
		assertEquals(map.getString(R.string.disable_current_location), item.getTitle());

		// With permission, each tap flips the layer and the item's title between disable and
		// enable.
		map.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		assertFalse(mapView.getMap().isMyLocationEnabled());
		assertEquals(map.getString(R.string.enable_current_location), item.getTitle());
		map.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		assertTrue(mapView.getMap().isMyLocationEnabled());
	}

	@Test
	public void aStationsUpdateBeforeTheMapIsReadyWaitsForIt() throws Exception {
		ScheduleActivity launcher = launchLoaded();
		// Only create() runs here, so the callback is registered before any page view exists.
		ActivityController<SuperMapActivity> controller = Robolectric.buildActivity(SuperMapActivity.class,
				new Intent(launcher, SuperMapActivity.class).putExtra(IntentExtras.EXTRA_AGENCY, Agency.BART)).create();
		// Runs as the Stations page's view comes up; the map is handed over later, on the main looper.
		controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view, Bundle state) {
				if (fragment instanceof BartStationsMapFragment) {
					// Posts the update while the Stations page's view is created, before the map
					// is handed over.
					BartBus.getInstance().post(new StationsUpdatedEvent(BartStations.getInstance()));
				}
			}
		}, false);
		SuperMapActivity map = controller.start().postCreate(null).resume().visible().get();
		idle();
		// After the rest of the lifecycle and an idle looper, the held update is drawn:
		// Dublin/Pleasanton has the end pin.
		assertEquals(R.drawable.ic_map_pin_end, pin(map, "Dublin/Pleasanton"));
	}

	@Test
	public void systemPageShowsTheAgencysRouteMap() throws Exception {
		for (Agency agency : Agency.values()) {
			Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SuperMapActivity.class)
					.putExtra(IntentExtras.EXTRA_AGENCY, agency);
			SuperMapActivity map = Robolectric.buildActivity(SuperMapActivity.class, intent).setup().get();
			List<WebView> views = new ArrayList<>();
			collect(map.getWindow().getDecorView(), WebView.class, views);
			// Each agency's System page loads its route map asset into a WebView with built-in
			// zoom controls.
			assertEquals("file:///android_asset/" + agency.getRouteMapAssetName(), shadowOf(views.get(0)).getLastLoadedUrl());
			assertTrue(views.get(0).getSettings().getBuiltInZoomControls());
			// Opening the asset fails with IOException if the file is absent.
			map.getAssets().open(agency.getRouteMapAssetName()).close();
		}
	}
}
