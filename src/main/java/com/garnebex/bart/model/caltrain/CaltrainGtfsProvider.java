/*
 * Loads Caltrain GTFS text files from the app assets into static lists and id-keyed maps, then
 * answers trip queries against them. loadSchedule reads stops, routes, trips, stop times,
 * calendars and calendar dates in that order. It attaches each stop time to its trip and each date
 * exception to its calendar, posts a stations-updated event on the main thread once stations are
 * parsed, and sets sLoaded last. loadGtfsFile turns each CSV row into a model object through that
 * class's String[] constructor. getSegments scans each trip running on the query date for a
 * matching origin and destination stop pair and returns the pairs sorted.
 */
package com.garnebex.bart.model.caltrain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.garnebex.bart.SuperApplication;
import com.garnebex.bart.bus.BartBus;
import com.garnebex.bart.bus.events.StationsUpdatedEvent;
import com.garnebex.bart.model.caltrain.node.CaltrainRoute;
import com.garnebex.bart.model.caltrain.node.CaltrainSegment;
import com.garnebex.bart.model.caltrain.node.CaltrainStation;
import com.garnebex.bart.model.caltrain.node.CaltrainStop;
import com.garnebex.bart.model.caltrain.node.CaltrainTrain;
import com.garnebex.bart.model.caltrain.node.ServiceCalendar;
import com.garnebex.bart.model.caltrain.node.ServiceCalendarException;
import com.garnebex.bart.util.CaltrainUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CaltrainGtfsProvider
{
    private static final String TAG = CaltrainGtfsProvider.class.getSimpleName();
    public static final String FILE_STOPS = "caltrain/stops.txt";
    public static final String FILE_ROUTES = "caltrain/routes.txt";
    public static final String FILE_TRIPS = "caltrain/trips.txt";

    public static final String FILE_STOP_TIMES = "caltrain/stop_times.txt";
    public static final String FILE_CALENDAR = "caltrain/calendar.txt";
    public static final String FILE_CALENDAR_DATES = "caltrain/calendar_dates.txt";

    /**
     * Set only at the very end of loadSchedule, so a true value means every file has been read and
     * linked.
     */
    private static boolean sLoaded;
    private static List<CaltrainStation> sStations;
    private static HashMap<String, CaltrainStation> sStationsMap;

    private static List<CaltrainRoute> sRoutes;
    private static HashMap<String, CaltrainRoute> sRoutesMap;

    private static List<CaltrainTrain> sTrips;

    private static List<ServiceCalendar> sServiceCalendars;
    private static HashMap<String, ServiceCalendar> sCalendarMap;

    /**
     * Order matters: trips must exist before stop times are attached to them, and calendars before
     * their exceptions. This runs on a background thread (see CaltrainStations.updateStations), so
     * the event post is handed to the main looper.
     */
    public static void loadSchedule()
    {
        // first stations
        sStationsMap = new HashMap<String, CaltrainStation>();
        // Passing the map makes loadGtfsFile also index each station by its getId value, which
        // getStation later reads.
        sStations = loadGtfsFile(FILE_STOPS, CaltrainStation.class, sStationsMap);
        for(CaltrainStation station : sStations)
        {
            // Strips the "Caltrain Station" suffix so a name like "Palo Alto Caltrain Station"
            // becomes "Palo Alto".
            station.setName(station.getName().replace("Caltrain Station", "").trim());
        }

        // notify listeners on the main thread that stations are updated
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // Posted once stations are ready, before routes, trips and calendars are read, so
                // station pickers can fill in while the rest of the schedule is still loading.
                BartBus.getInstance().post(new StationsUpdatedEvent(CaltrainStations.getInstance()));
            }
        });

        // then routes
        sRoutesMap = new HashMap<String, CaltrainRoute>();
        sRoutes = loadGtfsFile(FILE_ROUTES, CaltrainRoute.class, sRoutesMap);

        // then trips
        HashMap<String, CaltrainTrain> tripsMap = new HashMap<String, CaltrainTrain>();
        // The trip map stays local; it is only needed to link stop times to their trips below.
        sTrips = loadGtfsFile(FILE_TRIPS, CaltrainTrain.class, tripsMap);

        // now stop times, assigned to trips
        List<CaltrainStop> stops = loadGtfsFile(FILE_STOP_TIMES, CaltrainStop.class);
        for(CaltrainStop stop : stops)
        {
            // Each stop-time row names its trip by id, and putStop files the stop under that trip.
            CaltrainTrain train = tripsMap.get(stop.getTripId());
            train.putStop(stop);
        }

        // now calendars
        sCalendarMap = new HashMap<String, ServiceCalendar>();
        sServiceCalendars = loadGtfsFile(FILE_CALENDAR, ServiceCalendar.class, sCalendarMap);

        // now calendar exceptions, assigned to calendars
        List<ServiceCalendarException> exceptions = loadGtfsFile(FILE_CALENDAR_DATES,
            ServiceCalendarException.class);
        for(ServiceCalendarException exception : exceptions)
        {
            // Exceptions are linked to calendars by id, which is why calendars are indexed by id
            // when they are loaded.
            ServiceCalendar calendar = sCalendarMap.get(exception.getCalendarId());
            // TYPE_ADDITION adds service on that date; any other type removes it.
            if(exception.getExceptionType() == ServiceCalendarException.TYPE_ADDITION)
            {
                calendar.putAddition(exception.getDate());
            }
            else
            {
                calendar.putException(exception.getDate());
            }
        }

        sLoaded = true;
    }

    public static boolean isLoaded()
    {
        return sLoaded;
    }

    /**
     * Convenience form for files whose rows never need looking up by id.
     */
    private static <T> List<T> loadGtfsFile(String file, Class<T> clazz)
    {
        return loadGtfsFile(file, clazz, null);
    }

    /**
     * Reads one asset file line by line, skipping the header line (count 0) and blank lines. Each
     * row is built reflectively with clazz's String[] constructor and, when assignMap is given,
     * stored under the result of the class's getId method. Any reflection or read error ends the
     * loop, so the returned list holds only the rows parsed before the failing line, and that line
     * is logged.
     */
    private static <T> List<T> loadGtfsFile(String file, Class<T> clazz, HashMap<String, T> assignMap)
    {
        long start = System.currentTimeMillis();
        Context context = SuperApplication.getContext();
        String line = null;
        int count = 0;
        try
        {
            // Opens and immediately closes the asset as a probe; a missing file only prints a
            // stack trace here, and the real read happens through getReader.
            context.getAssets().open(file).close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        BufferedReader reader = getReader(file);
        List<T> list = new ArrayList<T>();

        try
        {
            // Every model class loaded here must declare a constructor taking a single String[].
            Constructor<T> rowConstructor = clazz.getDeclaredConstructor(String[].class);
            while((line = reader.readLine()) != null)
            {
                // the first line is the header
                if(count > 0 && !TextUtils.isEmpty(line))
                {
                    // split on commas outside of quotes
                    String[] tokens = line.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)", -1);
                    // The regex splits on a comma only when an even number of quotes follows it,
                    // so 1,"A, B",2 yields 1, "A, B" and 2. The -1 limit keeps trailing empty
                    // fields. Quotes are then removed, leaving A, B.
                    tokens = stripQuotes(tokens);
                    // The cast makes the array one constructor argument rather than spreading it
                    // as varargs.
                    T obj = rowConstructor.newInstance((Object)tokens);
                    list.add(obj);

                    if(assignMap != null)
                    {
                        // getId is looked up by name on each row, so a class without a public
                        // getId returning String fails with NoSuchMethodException and stops the
                        // load.
                        assignMap.put((String) clazz.getMethod("getId").invoke(obj), obj);
                    }
                }
                // Counts every line read, including blank ones, so only the first line is treated
                // as the header.
                count++;
            }
            reader.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(InvocationTargetException e)
        {
            e.printStackTrace();
            Log.e(TAG, line);
        }
        catch(NoSuchMethodException e)
        {
            e.printStackTrace();
            Log.e(TAG, line);
        }
        catch(InstantiationException e)
        {
            e.printStackTrace();
            Log.e(TAG, line);
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
            Log.e(TAG, line);
        }
        Log.d(TAG, clazz.getSimpleName() + "s: " + (System.currentTimeMillis() - start) + "ms");
        return list;
    }

    /**
     * Opens the asset fresh for reading. If open fails, the stream stays null and is still wrapped
     * in the reader.
     */
    private static BufferedReader getReader(String file)
    {
        Context context = SuperApplication.getContext();
        InputStream inputStream = null;
        try
        {
            inputStream = context.getAssets().open(file);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return new BufferedReader(new InputStreamReader(inputStream));
    }

    // strip double quotes from string values:
    // "SACAREFC", "Sacramento realtime" -> SACAREFC, Sacramento realtime
    private static String[] stripQuotes(String[] array)
    {
        // Removes every double quote anywhere in the value, not just surrounding ones.
        for(int n = 0; n < array.length; n++)
        {
            array[n] = array[n].replace("\"", "");
        }
        return array;
    }

    /**
     * Returns an empty list instead of null before loading, so callers such as CaltrainStations
     * can test for emptiness safely.
     */
    public static List<CaltrainStation> getStations()
    {
        if(sStations == null)
        {
            sStations = new ArrayList<CaltrainStation>();
        }
        return sStations;
    }

    /**
     * Returns null for unknown ids, including any lookup made before stations are loaded.
     */
    public static CaltrainStation getStation(String stationId)
    {
        if(sStationsMap == null)
        {
            sStationsMap = new HashMap<String, CaltrainStation>();
        }
        return sStationsMap.get(stationId);
    }

    public static List<CaltrainRoute> getRoutes()
    {
        return sRoutes;
    }

    public static CaltrainRoute getRoute(String routeId)
    {
        if(sRoutesMap == null)
        {
            sRoutesMap = new HashMap<String, CaltrainRoute>();
        }
        return sRoutesMap.get(routeId);
    }

    public static List<CaltrainTrain> getTrips()
    {
        return sTrips;
    }

    public static List<ServiceCalendar> getServiceCalendars()
    {
        return sServiceCalendars;
    }

    public static ServiceCalendar getServiceCalendar(String id)
    {
        return sCalendarMap.get(id);
    }

    /**
     * The result holds at most one segment per trip: the first origin stop at or after originTime,
     * paired with a destination stop found at or after that time. The trip must run on
     * originTime's date by its service calendar. Stop times are moved onto the query date before
     * comparing, so only the time of day matters.
     */
    public static List<CaltrainSegment> getSegments(CaltrainStation originStation,
        CaltrainStation destinationStation, Date originTime)
    {
        long start = System.currentTimeMillis();
        ArrayList<CaltrainSegment> result = new ArrayList<CaltrainSegment>();

        // No query is possible without two distinct stations, so an empty list comes back
        // immediately.
        if(originStation == null || destinationStation == null ||
            originStation.equals(destinationStation))
        {
            return result;
        }

        // set up calendars to do correct date math
        Calendar originCalendar = Calendar.getInstance();
        originCalendar.setTimeZone(CaltrainUtils.getCaltrainTimezone());
        originCalendar.setTime(originTime);
        // Seconds and milliseconds are zeroed on both sides so comparisons work at minute
        // precision, letting a train leaving in the same minute as the query count as equal.
        normalize(originCalendar);

        for(CaltrainTrain train : getTrips())
        {
            ServiceCalendar calendar = train.getCalendar();
            // Trips whose service calendar does not include the query date are skipped entirely.
            if(calendar.containsDate(originTime))
            {
                List<CaltrainStop> stops = train.getStopList();

                CaltrainStop origin = null;
                CaltrainStop destination = null;

                for(CaltrainStop stop : stops)
                {
                    boolean isOrigin = stop.getStation().equals(originStation);
                    boolean isDestination = stop.getStation().equals(destinationStation);

                    if(isOrigin || isDestination)
                    {
                        // have to compare dates, and stations come in multiple times.
                        // use calendar to convert from stop arrival time to origin date
                        Calendar stopCalendar = Calendar.getInstance(CaltrainUtils.getCaltrainTimezone());
                        // Stations can appear more than once in a trip, so each matching stop is
                        // dated to the query day before its time is checked.
                        makeSameDate(stopCalendar, originCalendar, stop);
                        // Stops earlier than the query time are ignored: for a query at 8:00, a
                        // 7:45 stop at either station never becomes the origin or the destination.
                        if(stopCalendar.after(originCalendar) || stopCalendar.equals(originCalendar))
                        {
                            // The else-if means a stop fills only one role, and only the first
                            // qualifying stop fills each role.
                            if(origin == null && isOrigin)
                            {
                                origin = stop;
                            }
                            else if(destination == null && isDestination)
                            {
                                destination = stop;
                            }
                        }

                        // if we have found a segment stop for both stations in the right order,
                        // we're done. order is assumed for same day segments as it goes in stops.
                        if(origin != null && destination != null)
                        {
                            // A destination reached before the origin means the train runs the
                            // wrong way. For example, origin ordinal 5 and destination ordinal 2
                            // drop the trip, and the loop still stops, so no later pair is tried
                            // on that trip.
                            if(origin.getOrdinal() > destination.getOrdinal())
                            {
                                origin = null;
                                destination = null;
                            }
                            break;
                        }
                    }
                }

                if(origin != null && destination != null)
                {
                    CaltrainSegment segment = new CaltrainSegment()
                        .setOrigin(origin)
                        .setDestination(destination)
                        .setTrain(train);
                    result.add(segment);
                }
            }
        }
        // The list is ordered with the segment's origin comparator before it is returned.
        Collections.sort(result, CaltrainSegment.ORIGIN_COMPARATOR);

        Log.d(TAG, originStation.getName() + " - " + destinationStation.getName() + " " +
            (System.currentTimeMillis() - start) + "ms");

        return result;
    }

    private static void normalize(Calendar calendar)
    {
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Moves the stop's time of day onto the origin's year, month and day. It also writes that
     * adjusted time back into the stop itself, so the shared stop objects carry the date of the
     * most recent query.
     */
    private static void makeSameDate(Calendar stopCalendar, Calendar originCalendar,
        CaltrainStop stop)
    {
        stopCalendar.setTime(stop.getTime());
        normalize(stopCalendar);
        // Day, month and year are copied from the origin calendar, while hour and minute stay from
        // the stop's own time.
        stopCalendar.set(Calendar.DAY_OF_MONTH, originCalendar.get(Calendar.DAY_OF_MONTH));
        stopCalendar.set(Calendar.MONTH, originCalendar.get(Calendar.MONTH));
        stopCalendar.set(Calendar.YEAR, originCalendar.get(Calendar.YEAR));
        stop.setTime(stopCalendar.getTime());
    }
}
