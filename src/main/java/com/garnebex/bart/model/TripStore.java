/*
 * Process-wide static store of saved trips and of the ids of trips with active notifications, both
 * persisted in preferences. getTrips loads trips lazily from cached JSON. On that first load it
 * also restores notification ids and starts TripNotificationService if any were saved. addTrip,
 * removeTrip and cleanTrips change the list and write it back on a background thread through
 * cacheTrips. Notification ids are trip hash codes, so findTrip and hasNotification match trips by
 * hashCode.
 */
package com.garnebex.bart.model;

import android.content.Context;
import android.content.Intent;

import com.garnebex.bart.SuperApplication;
import com.garnebex.bart.model.bart.node.BartTrip;
import com.garnebex.bart.model.caltrain.node.CaltrainSegment;
import com.garnebex.bart.service.TripNotificationService;
import com.garnebex.bart.util.AsyncUtils;
import com.garnebex.bart.util.PreferenceUtils;
import com.garnebex.bart.util.json.JsonUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public class TripStore {

	private static final String TRIPS_PREFS = "TRIPS";
	private static final String TRIPS_CACHE = "com.garnebex.super.cache.trips";

    public static final int LOW_PRIORITY = -1;
    public static final int NORMAL_PRIORITY = 0;
    public static final int URGENT_PRIORITY = 1;

	private static final String NOTIFICATIONS_CACHE = "com.garnebex.bart.cache.notifications";
	private static final String AUTO_NOTIFICATIONS = "com.garnebex.bart.trips.notifications";
	private static List<Trip> sTrips;
    private static List<Integer> sNotificationIds;
    private static Boolean sAutoNotifications;

    /**
     * Trips are kept until one minute after their origin time.
     */
    private static final int EXPIRE_INTERVAL = 60 * 1000;

	/**
	 * JSON envelope that splits trips by agency, so each list can be restored as its concrete
	 * type. put stores a trip only if its agency is BART or CALTRAIN.
	 */
	public static class TripHolder {

		@SerializedName("bart")
		List<BartTrip> mBartTrips;
        @SerializedName("caltrain")
        List<CaltrainSegment> mCaltrainTrips;

        public void put(Trip trip) {
            if (trip.getAgency() == Agency.BART) {
                if (mBartTrips == null) {
                    mBartTrips = new ArrayList<>();
                }
                // The cast requires every BART trip to be a BartTrip; any other Trip
                // implementation throws ClassCastException here.
                mBartTrips.add((BartTrip) trip);
            } else if (trip.getAgency() == Agency.CALTRAIN) {
                if (mCaltrainTrips == null) {
                    mCaltrainTrips = new ArrayList<>();
                }
                mCaltrainTrips.add((CaltrainSegment) trip);
            }
        }

        /**
         * Returns a fresh list with BART trips first, then Caltrain, so restored trips are grouped
         * by agency rather than kept in insertion order.
         */
        public List<Trip> getTrips() {
            List<Trip> trips = new ArrayList<>();

            if (mBartTrips != null) {
                trips.addAll(mBartTrips);
            }

            if (mCaltrainTrips != null) {
                trips.addAll(mCaltrainTrips);
            }

            return trips;
        }
	}

    /**
     * A trip already present (by equals) is ignored. Expired trips are purged before caching, so a
     * trip already past expiry is dropped right away, without a notification.
     */
    public static void addTrip(Trip trip) {
        if (!getTrips().contains(trip)) {
            getTrips().add(trip);
            cleanTrips();
            cacheTrips();

            if (shouldAutoEnableNotifications() && getTrips().contains(trip)) {
                // The id is the trip's hashCode, which is also how findTrip resolves it later.
                createNotification(trip.hashCode());
            }
        }
    }

    private static void cacheNotificationIds() {
    	// Copies the ids under the list's lock on a background thread, then stores them as
    	// strings, because the preference holds a string list.
    	AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<String> notificationIds = new ArrayList<String>();

                synchronized (getNotificationIds()) {
                    for (int id : getNotificationIds()) {
                        notificationIds.add(String.valueOf(id));
                    }
                }

                PreferenceUtils.setStringList(TRIPS_PREFS, NOTIFICATIONS_CACHE, notificationIds);
            }
        });
    }

    private static void cacheTrips() {
    	AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                TripHolder tripHolder = new TripHolder();

                // Iterating a synchronizedList needs a manual lock. Trips are copied into the
                // holder under the lock, and the JSON write happens after it is released.
                synchronized (getTrips()) {
                    for (Trip trip : getTrips()) {
                        tripHolder.put(trip);
                    }
                }

                String json = JsonUtils.toJson(tripHolder);
                PreferenceUtils.setString(TRIPS_PREFS, TRIPS_CACHE, json);
            }
        });
    }

    public static void cleanTrips() {
        boolean shouldRefreshNotifications = false;

        // removeTrip shifts later elements left, so both the index and the bound are decremented
        // to check the same slot again. E.g. three trips with the first expired: i goes 0, -1, 0
        // and tripCount drops to 2.
        for (int i = 0, tripCount = getTrips().size(); i < tripCount; i++) {
            Trip trip = getTrips().get(i);
            // Expiry is measured from the origin time, not the arrival.
            if (System.currentTimeMillis() > trip.getOriginDate().getTime() + EXPIRE_INTERVAL) {
                shouldRefreshNotifications = true;
                // removeTrip cancels the trip's notification and re-caches the trips; the ids are
                // persisted once, after the loop.
                removeTrip(trip);
                tripCount--;
                i--;
            }
        }

        if (shouldRefreshNotifications) {
            cacheNotificationIds();
        }
    }

    /**
     * Records the id, persists it and starts the updater service if it is not running. Ids are not
     * checked for duplicates, so the same hash added twice is stored twice.
     */
    public static void createNotification(int tripHashCode) {
        synchronized (getNotificationIds()) {
            getNotificationIds().add(tripHashCode);
        }
        cacheNotificationIds();
        startNotificationUpdater();
    }

	/**
	 * Linear scan returning the first trip whose hashCode matches, or null when none does.
	 */
	public static Trip findTrip(int hashCode) {
		Trip selectedTrip = null;

        for (Trip trip : getTrips()) {
            if (hashCode == trip.hashCode()) {
                selectedTrip = trip;
                break;
            }
        }

        return selectedTrip;
	}

    public static List<Integer> getNotificationIds() {
        if (sNotificationIds == null) {
            sNotificationIds = new ArrayList<>();
        }

        return sNotificationIds;
    }

    /**
     * The first call loads cached trips and restores notifications. The list is synchronized
     * because background cache writers iterate it.
     */
    public static List<Trip> getTrips() {
        if (sTrips == null) {

            if (PreferenceUtils.hasKey(TRIPS_PREFS, TRIPS_CACHE)) {
                String json = PreferenceUtils.getString(TRIPS_PREFS, TRIPS_CACHE);
                TripHolder tripHolder = JsonUtils.fromJson(json, TripHolder.class);
                sTrips = Collections.synchronizedList(new ArrayList<>(tripHolder.getTrips()));

                restoreNotifications();
            } else {
                sTrips = Collections.synchronizedList(new ArrayList<Trip>());
            }
        }

        return sTrips;
    }

    public static boolean hasNotification(Trip trip) {
        return getNotificationIds().contains(trip.hashCode());
    }

    /**
     * The Integer parameter makes remove(Object) drop the value rather than the element at that
     * index. The system notification with the same id is cancelled too.
     */
    public static void removeNotification(Integer tripHashCode) {
        synchronized (getNotificationIds()) {
            getNotificationIds().remove(tripHashCode);
        }

        TripNotificationService.getNotificationManager().cancel(tripHashCode);
    }

    public static void removeTrip(Trip trip) {
        if (getTrips().contains(trip)) {
            // Cancels the notification before dropping the trip; the id list is not re-persisted
            // here.
            removeNotification(trip.hashCode());
            getTrips().remove(trip);
            cacheTrips();
        }
    }

    /**
     * Replaces the id list with the persisted one, parsing each stored string back to an int. The
     * updater starts only when at least one id was saved.
     */
    private static void restoreNotifications() {
        List<String> notificationIds = null;

        if (PreferenceUtils.hasKey(TRIPS_PREFS, NOTIFICATIONS_CACHE)) {
            notificationIds = PreferenceUtils.getStringList(TRIPS_PREFS, NOTIFICATIONS_CACHE);
        } else {
            notificationIds = new ArrayList<>();
        }

        sNotificationIds = new ArrayList<>();

        for (String id : notificationIds) {
            sNotificationIds.add(Integer.parseInt(id));
        }

        if (sNotificationIds.size() > 0) {
            startNotificationUpdater();
        }
    }

    public static void setShouldAutoEnableNotifications(boolean shouldEnable) {
        sAutoNotifications = shouldEnable;
        PreferenceUtils.setBoolean(TRIPS_PREFS, AUTO_NOTIFICATIONS, sAutoNotifications);
    }

    /**
     * Reads the preference once and caches it; PreferenceUtils' result for a missing key sets the
     * default.
     */
    public static boolean shouldAutoEnableNotifications() {
        if (sAutoNotifications == null) {
            sAutoNotifications = PreferenceUtils.getBoolean(TRIPS_PREFS, AUTO_NOTIFICATIONS);
        }

        return sAutoNotifications;
    }

    private static void startNotificationUpdater() {
        // Starts the service with the application context, only when it reports that it is not
        // already updating.
        if (!TripNotificationService.isUpdating()) {
            Context context = SuperApplication.getContext();
            context.startService(new Intent(context, TripNotificationService.class));
        }
    }
}
