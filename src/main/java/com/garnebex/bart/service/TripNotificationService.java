package com.garnebex.bart.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.garnebex.bart.R;
import com.garnebex.bart.SuperApplication;
import com.garnebex.bart.activity.MyTripsActivity;
import com.garnebex.bart.model.Trip;
import com.garnebex.bart.model.TripStore;
import com.garnebex.bart.util.CollectionUtils;
import com.garnebex.bart.util.DateTimeUtils;
import com.garnebex.bart.util.IntentExtras;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The trip maps are keyed by int, so HashMap is used in place of SparseArray and that lint warning
 * is suppressed.
 */
@SuppressLint("UseSparseArrays")
public class TripNotificationService extends Service {
	
	/*-------------------------------------------------------------------
	 * Static Variables
	 */
	public static HashMap<Integer, NotificationCompat.Builder> sNotificationBuilders;
	/**
	 * This is true while the polling thread runs. isUpdating() creates it on first read.
	 */
	public static AtomicBoolean sIsUpdating;
	
	/*-------------------------------------------------------------------
	 * Required Methods
	 */

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/*-------------------------------------------------------------------
	 * Static Methods
	 */
	
	public static boolean isUpdating () {
		// Created lazily, so callers get false before the service has ever run.
		if (sIsUpdating == null) sIsUpdating = new AtomicBoolean(false);
		return sIsUpdating.get();
	}
	
	/*-------------------------------------------------------------------
	 * Service Methods
	 */
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With nothing to track, the service stops at once. START_STICKY is still returned below.
		if (CollectionUtils.isEmpty(TripStore.getNotificationIds())) {
			stopSelf();
		} else {
			// Polling runs off the main thread so the one-second sleeps never block the UI.
			Thread serviceThread = new Thread(new Runnable() {
				@Override
				public void run() { 
					// Creates the flag when nothing has read it yet.
					isUpdating();
					sIsUpdating.set(true);
					// The loop only ends once the store holds no notification ids. Then the flag
					// clears and the service stops itself.
					while (TripStore.getNotificationIds().size() > 0) {
						updateNotifications();
						try {
							// Refreshing once a second keeps the countdown text current.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					sIsUpdating.set(false);
					stopSelf();
				}
			});
			serviceThread.start();
		}
		return START_STICKY;
	}
	
	private void updateNotifications() {
		// Clean up our trips so we don't have old trips hanging out in the list
		TripStore.cleanTrips();
		// Locks the id list so removals inside the loop don't interleave with other code
		// synchronizing on the same list.
		synchronized (TripStore.getNotificationIds()) {
			for (int i = 0; i < TripStore.getNotificationIds().size(); i++) {
				int notificationId = TripStore.getNotificationIds().get(i);
				Trip trip = TripStore.findTrip(notificationId);
				if (trip != null) {
					updateNotification(trip);
				} else {
					// The trip wasn't found so we don't need to keep tracking it
					TripStore.removeNotification(notificationId);
					// Steps back one so that, once the id leaves the list, the entry shifting into
					// slot i is checked next.
					i --;
				}
			}
		}
	}
	
	/*-------------------------------------------------------------------
	 * Helper Methods
	 */

	/**
	 * Gets the priority for the notification that is shown based off of the provided {@link Trip}.
	 * <ul>
	 * 		<li>Higher Priority (1) - less then 5 minutes until the event.</li>
	 * 		<li>Normal Priority (0) - less then an hour on the event.</li>
	 * 		<li>Lower Priority (-1) - more then an hour away from the event.</li>
	 * </ul>
	 */
	public static int getPriority(Trip trip) {
		int priority = Notification.PRIORITY_DEFAULT;
		// This is negative once the trip has left, so past trips also get PRIORITY_HIGH. Examples:
		// 300 s gives HIGH (the bound is inclusive), 1800 s gives DEFAULT, and 7200 s gives LOW.
		int secondsTillOrigin = (int) ((trip.getOriginDate().getTime() - System.currentTimeMillis()) / 1000);
		if (secondsTillOrigin <= (DateTimeUtils.MINUTE * 5)) {
			// We want to increase the priority to a heads-up because it is very soon
			priority = Notification.PRIORITY_HIGH;
		} else if (secondsTillOrigin <= DateTimeUtils.HOUR) {
			priority = Notification.PRIORITY_DEFAULT;
		} else {
			priority = Notification.PRIORITY_LOW;
		}
		return priority;
	}
	
	public static NotificationManager getNotificationManager() {
		return (NotificationManager) SuperApplication.getContext().getSystemService(Service.NOTIFICATION_SERVICE);
	}
	
	/** Utility Methods */
	
	public static void updateNotification(Trip trip) {
		// The title needs both station names, so a trip missing either gets no notification.
		if (trip.getOriginStation() == null || trip.getDestinationStation() == null) return;
		
		if (sNotificationBuilders == null) sNotificationBuilders = new HashMap<Integer, NotificationCompat.Builder>();
		// trip.hashCode() is the builder key, the notification id and the PendingIntent request
		// code, so one trip always updates the same notification. Time and title are set only when
		// the builder is first made.
		NotificationCompat.Builder builder = sNotificationBuilders.get(trip.hashCode());
		
		// Create a builder so we can modify it
		if (builder == null) {
			// Create the builder
			builder = new NotificationCompat.Builder(SuperApplication.getContext())
			.setOnlyAlertOnce(true)
			.setOngoing(true)
			.setSmallIcon(R.drawable.ic_notification)
			.setWhen(trip.getOriginDate().getTime())
			.setContentTitle(trip.getOriginStation().getName() + " > " + trip.getDestinationStation().getName());
			
			// Save the builder
			sNotificationBuilders.put(trip.hashCode(), builder);
		}
		
		// Update the priority and the text every time, as the departure nears
		builder.setPriority(getPriority(trip));
		int secondsTillOrigin = (int) ((trip.getOriginDate().getTime() - System.currentTimeMillis()) / 1000);
		// From 1 to 29 s this shows "leaving now". At exactly 0 it falls through to the "left"
		// text.
		if (secondsTillOrigin < 30 && secondsTillOrigin > 0) {
			// There's only a halfish minute until we leave
			builder.setContentText(SuperApplication.getContext().getString(R.string.leaving_now));
		} else if (secondsTillOrigin > 0) {
			// We're leaving sometime in the future
			builder.setContentText(SuperApplication.getContext().getString(R.string.leaving, DateTimeUtils.getUntilString(trip.getOriginDate())));
		} else {
			// We're old and the trip has already left
			builder.setContentText(SuperApplication.getContext().getString(R.string.left, DateTimeUtils.getUntilString(trip.getOriginDate())));
		}
		
		/* Update our intent */
		
		Intent resultIntent = new Intent(SuperApplication.getContext(), MyTripsActivity.class);
		resultIntent.putExtra(IntentExtras.EXTRA_AGENCY, trip.getAgency());
		// An existing MyTripsActivity on top of the task is reused instead of stacking another.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code, so the
		// agency extra is current.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(SuperApplication.getContext(), 
																	  trip.hashCode(), 
																	  resultIntent, 
																	  PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		
		// Update the notification
		getNotificationManager().notify(trip.hashCode(), builder.build());
	}
	
}
