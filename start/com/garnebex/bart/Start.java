/*
 * Runs the app outside a device: main starts BartServer on a free local port, points the JVM's
 * HTTP proxy at it and runs the start test through JUnit so that Robolectric sets up the device.
 * start opens the schedule screen and lets network work settle. It then moves to the screen named
 * by the screen property, settles again, prints the shown texts and draws the window into a PNG.
 * main exits with 0 only when the test passed.
 */
package com.garnebex.bart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.bart.activity.ScheduleActivity;
import com.garnebex.bart.model.caltrain.CaltrainGtfsProvider;

import bart.server.BartServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Clock;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Starts the app as its host would: Robolectric launches the launcher activity against the BART
 * stand-in server, lets it settle, prints the texts on screen and writes target/SCREEN.png.
 * SCREEN (-Dscreen) is bart (default), caltrain, map, mytrips or alerts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class Start {

	public static void main(String[] args) throws Exception {
		// Port 0 lets the system pick a free port; getPort reads the chosen one back for the proxy
		// setting.
		BartServer server = new BartServer(0, Clock.systemUTC());
		// These JVM-wide properties send plain http URLs through the local server, which then sees
		// whole URLs; https requests are not affected by them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Running through JUnitCore makes the Robolectric runner apply the class annotations:
		// native graphics and the 400 by 760 dp screen.
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		String screen = System.getProperty("screen", "bart");
		Activity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		settle();
		if (screen.equals("caltrain")) {
			((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
		} else if (!screen.equals("bart")) {
			// map and mytrips pick a menu item; any other name, alerts or not, gives 0 and presses
			// the alert button.
			int item = screen.equals("map") ? R.id.menu_map : screen.equals("mytrips") ? R.id.menu_my_trips : 0;
			if (item != 0) {
				activity.onOptionsItemSelected(new RoboMenuItem(item));
			} else {
				activity.findViewById(R.id.alert_button).performClick();
			}
			// Robolectric records the started activity but does not launch it, so its class is
			// loaded by name from the intent and built with that intent.
			Intent next = shadowOf(activity).getNextStartedActivity();
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		settle();
		System.out.println("== " + activity.getTitle() + " (" + screen + ")");
		print(activity.getWindow().getDecorView());
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file is named after the screen, for example target/map.png for -Dscreen=map.
		String file = "target/" + screen + ".png";
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: " + file);
	}

	/** Runs the main looper while network replies and the Caltrain load come in. */
	private static void settle() throws InterruptedException {
		// At least 40 rounds run, and up to 200 while the Caltrain data is not loaded, since &&
		// binds before ||. Each round advances the main looper 50 ms and sleeps 25 ms, so a full
		// 200 rounds take about 5 s of real time.
		for (int i = 0; i < 40 || !CaltrainGtfsProvider.isLoaded() && i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			// The real sleep gives background threads time to finish, since idleFor only moves the
			// looper's clock.
			Thread.sleep(25);
		}
	}

	private static void print(View view) {
		Rect rect = new Rect();
		// A view that is hidden or has no part on screen is skipped together with its children.
		if (!view.isShown() || !view.getGlobalVisibleRect(rect)) {
			return;
		}
		// Texts print depth-first in child order; a TextView with empty text prints nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
