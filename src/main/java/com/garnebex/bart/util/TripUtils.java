package com.garnebex.bart.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garnebex.bart.model.Station;
import com.garnebex.bart.model.Trip;

import java.text.DateFormat;
import java.util.Locale;

public class TripUtils {
	
	/** Utility Methods */
	
	/**
	 * Gets the dialog title for the provided origin-destination {@link Trip}.
	 * @param trip - the Trip to get the dialog title for.
	 * @return the name of the station(s) and time of the Trip.
	 */
	public static String getDialogTitle(Trip trip) {
		
		String formatStr = "%s > %s";
		// Both stations must be non-null.
		String tripStr = String.format(formatStr, trip.getOriginStation().getName(), trip.getDestinationStation().getName());
		
		int formatType = DateFormat.SHORT;
		DateFormat format = DateFormat.getTimeInstance(formatType);
		// Today's trips show only the time. Other days also show the date, both in the default
		// locale's SHORT style.
		if (DateTimeUtils.isToday(trip.getOriginDate()) == false) {
			format = DateFormat.getDateTimeInstance(formatType, formatType);
		}
		
		tripStr += "\n" + format.format(trip.getOriginDate());
		return tripStr;
	}
	
	/**
	 * Starts an intent showing directions to the provided {@link Station}.
	 * @param context - {@link Context} needed to trigger the intent.
	 * @param station - the {@link Station} to get directions to.
	 */
	public static void getDirections(Context context, Station station) {
        // Locale.US forces a dot decimal separator. A comma locale would merge the two
        // coordinates. daddr asks for directions to that point.
        String directionsUrl = String.format(Locale.US, "http://maps.google.com/maps?daddr=%f,%f",
        		station.getLatitude(), station.getLongitude());
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(directionsUrl));
        context.startActivity(i);
	}

}
