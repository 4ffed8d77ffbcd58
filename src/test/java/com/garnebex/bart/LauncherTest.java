/*
 * Checks the screen right after launch: a two-page pager holding a BART and a Caltrain schedule
 * fragment. It also checks that the BART form fills in once its origin spinner has stations, with
 * Richmond as the origin and Dublin/Pleasanton in the list.
 */
package com.garnebex.bart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.Spinner;

import com.garnebex.bart.activity.ScheduleActivity;
import com.garnebex.bart.fragment.BartScheduleFragment;
import com.garnebex.bart.fragment.CaltrainScheduleFragment;

import org.junit.Test;

public class LauncherTest extends AppTestCase {

	@Test
	public void startShowsBothAgencyPagesAndTheBartForm() throws Exception {
		ScheduleActivity activity = launch().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BartScheduleFragment));
		assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CaltrainScheduleFragment));

		// The origin spinner starts empty after launch, so the test waits for it to fill before
		// reading its selection.
		waitFor(() -> spinner(activity, 0, R.id.origin_spinner_container).getCount() > 0);
		Spinner origin = spinner(activity, 0, R.id.origin_spinner_container);
		assertEquals("Richmond", origin.getSelectedItem().toString());
		assertNotNull(list(activity, 0).findViewById(R.id.date_text));
		assertTrue(texts(list(activity, 0)).contains("Dublin/Pleasanton"));
	}
}
