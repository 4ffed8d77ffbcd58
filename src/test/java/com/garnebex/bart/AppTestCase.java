package com.garnebex.bart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnebex.bart.activity.ScheduleActivity;
import com.garnebex.bart.bus.BartBus;
import com.garnebex.bart.http.RequestUtils;
import com.garnebex.bart.model.TripStore;
import com.garnebex.bart.model.bart.Alerts;
import com.garnebex.bart.model.bart.BartRoutes;
import com.garnebex.bart.model.bart.BartStations;
import com.garnebex.bart.model.caltrain.CaltrainGtfsProvider;
import com.garnebex.bart.model.caltrain.CaltrainStations;
import com.garnebex.bart.service.TripNotificationService;
import com.garnebex.bart.util.AsyncUtils;
import com.garnebex.bart.view.FormView;
import com.garnebex.bart.widget.StationSearchLayout;
import com.nineoldandroids.animation.ValueAnimator;

import bart.server.BartServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Clock;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Robolectric test base: fresh app state and a BART stand-in server per test, reached through the
 * JVM proxy setting as the app's URLs stay.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** A Pacific time of day with no advisory in force: 11:00 on a Thursday. */
	protected static final ZonedDateTime QUIET = ZonedDateTime.parse("2026-12-17T11:00:00-08:00[America/Los_Angeles]");

	protected BartServer server;

	/** The classes whose static state is the app's process state. */
	private static final Class<?>[] STATEFUL = { BartStations.class, BartRoutes.class, Alerts.class,
			TripStore.class, CaltrainGtfsProvider.class, CaltrainStations.class, BartBus.class,
			RequestUtils.class, TripNotificationService.class, StationSearchLayout.class };

	@Before
	public void setUpApp() throws Exception {
		restartProcess();
		startServer(Clock.fixed(QUIET.toInstant(), QUIET.getZone()));
	}

	/** Drops the app's static state, as a new process would start with; preferences stay. */
	protected static void restartProcess() throws Exception {
		stopRequestQueue();
		// The list animations' static queue: left over with a clock that starts again, they stall new ones.
		ValueAnimator.clearAllAnimations();
		for (Class<?> clazz : STATEFUL) {
			for (Field field : clazz.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
					field.setAccessible(true);
					Class<?> type = field.getType();
					field.set(null, type == boolean.class ? false : type == int.class ? (Object) 0 : null);
				}
			}
		}
	}

	@After
	public void tearDownApp() throws Exception {
		// The app's background work ends before Robolectric's reset drops preference writes it waits on.
		finishBackgroundWork();
		stopRequestQueue();
		stopServer();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Waits until the app's one background queue has run all it was given, such as trip saves. */
	protected static void finishBackgroundWork() throws Exception {
		AsyncUtils.submit(() -> { }).get(60, TimeUnit.SECONDS);
	}

	private static void stopRequestQueue() throws Exception {
		Field queue = RequestUtils.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		if (queue.get(null) != null) {
			// Cancelled requests are not delivered, so none reaches a later test.
			((com.android.volley.RequestQueue) queue.get(null)).cancelAll(request -> true);
			((com.android.volley.RequestQueue) queue.get(null)).stop();
		}
	}

	protected void startServer(Clock clock) throws Exception {
		server = new BartServer(0, clock);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/**
	 * Its port stays the proxy until the test ends, so requests fail as with no connection and never
	 * reach the real hosts.
	 */
	protected void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Runs the main looper, with time going on, until the condition holds (at most 10 s). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Thread.sleep(25);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	protected static ActivityController<ScheduleActivity> launch() {
		return Robolectric.buildActivity(ScheduleActivity.class).setup();
	}

	/** The launcher with BART stations and trips and the Caltrain schedule loaded. */
	protected static ScheduleActivity launchLoaded() throws InterruptedException {
		return launchLoaded(launch());
	}

	protected static ScheduleActivity launchLoaded(ActivityController<ScheduleActivity> controller) throws InterruptedException {
		ScheduleActivity activity = controller.get();
		// The BART list's loading footer goes once the first schedule answer is in.
		waitFor(() -> {
			List<ProgressBar> loading = new ArrayList<>();
			collect(list(activity, 0), ProgressBar.class, loading);
			return CaltrainGtfsProvider.isLoaded() && spinner(activity, 0, R.id.origin_spinner_container).getCount() > 0
					&& loading.stream().noneMatch(View::isShown);
		});
		return activity;
	}

	/** The schedule list of page 0 (BART) or 1 (Caltrain). */
	protected static ListView list(Activity activity, int page) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		List<ListView> lists = new ArrayList<>();
		collect(pager, ListView.class, lists);
		for (ListView list : lists) {
			if (((View) list).getLeft() == page * pager.getWidth()) {
				return list;
			}
		}
		throw new AssertionError("no page " + page);
	}

	/** A form spinner; StationSearchLayout gives its child another id once attached. */
	protected static Spinner spinner(Activity activity, int page, int containerId) {
		return (Spinner) ((ViewGroup) list(activity, page).findViewById(containerId)).getChildAt(0);
	}

	protected static FormView form(Activity activity, int page) {
		List<FormView> forms = new ArrayList<>();
		collect(list(activity, page), FormView.class, forms);
		return forms.get(0);
	}

	/** Tomorrow at that Pacific time of day. */
	protected static Date tomorrowAt(int hour, int minute) {
		return Date.from(ZonedDateTime.now(QUIET.getZone()).plusDays(1).withHour(hour).withMinute(minute)
				.withSecond(0).withNano(0).toInstant());
	}

	/**
	 * The rows of a schedule list's own adapter: trips, and on BART the departures row first. A
	 * refresh empties it at once, while the list's views still show the old trips until laid out.
	 */
	protected static int rows(ListView list) {
		return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	protected static <V extends View> void collect(View view, Class<V> type, List<V> into) {
		if (type.isInstance(view)) {
			into.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, into);
			}
		}
	}

	/** Every text under view that is not hidden, depth first. */
	protected static List<String> texts(View view) {
		List<TextView> views = new ArrayList<>();
		collect(view, TextView.class, views);
		List<String> texts = new ArrayList<>();
		for (TextView text : views) {
			if (text.isShown() && text.getText().length() > 0) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
