/*
 * Gives the station form its Caltrain station list and remembered origin and destination choices.
 * The list and id lookups come from the static data in CaltrainGtfsProvider. The chosen station
 * ids are stored in the "FORM" preferences file. With no saved choice, the first station is used
 * as origin and the last as destination, or null while no stations are loaded. updateStations
 * starts the full GTFS load in the background, and that load announces the stations once they are
 * parsed.
 */
package com.garnebex.bart.model.caltrain;

import com.garnebex.bart.model.StationsProvider;
import com.garnebex.bart.model.caltrain.node.CaltrainStation;
import com.garnebex.bart.util.AsyncUtils;
import com.garnebex.bart.util.CollectionUtils;
import com.garnebex.bart.util.PreferenceUtils;

import java.util.List;

/**
 * Caltrain specific logic for retrieving station data.
 */
public class CaltrainStations implements StationsProvider<CaltrainStation>
{
    private static final String FORM_PREFS = "FORM";
    /**
     * Keys for the saved station ids. Only the id is stored, and the station is resolved again
     * through the provider on each read.
     */
    private static final String ORIGIN_STATION_KEY =
        "com.garnebex.caltrain.form.origin";
    private static final String DESTINATION_STATION_KEY =
        "com.garnebex.caltrain.form.destination";

    private static CaltrainStations sInstance;

    /**
     * A lazily created single shared instance; the provider's stations-updated event carries this
     * instance.
     */
    public static CaltrainStations getInstance()
    {
        if(sInstance == null)
        {
            sInstance = new CaltrainStations();
        }
        return sInstance;
    }

    @Override
    public CaltrainStation getSelectedOrigin()
    {
        // A saved choice takes priority, but its id resolves to null if the schedule has not
        // loaded yet or no longer contains that station.
        if(PreferenceUtils.hasKey(FORM_PREFS, ORIGIN_STATION_KEY))
        {
            return getStation(PreferenceUtils.getString(FORM_PREFS, ORIGIN_STATION_KEY));
        }
        else if(CollectionUtils.isEmpty(getStations()))
        {
            return null;
        }
        else
        {
            return getStations().get(0);
        }
    }

    @Override
    public CaltrainStation getSelectedDestination()
    {
        if(PreferenceUtils.hasKey(FORM_PREFS, DESTINATION_STATION_KEY))
        {
            return getStation(PreferenceUtils.getString(FORM_PREFS, DESTINATION_STATION_KEY));
        }
        else if(CollectionUtils.isEmpty(getStations()))
        {
            return null;
        }
        else
        {
            // The last station in file order is the default destination, while the first is the
            // default origin.
            return getStations().get(getStations().size() - 1);
        }
    }

    public CaltrainStation getStation(String id)
    {
        return CaltrainGtfsProvider.getStation(id);
    }

    @Override
    public List<CaltrainStation> getStations()
    {
        return CaltrainGtfsProvider.getStations();
    }

    @Override
    public void setSelectedDestination(CaltrainStation station)
    {
        // Saves only the station id, so station must be non-null here.
        PreferenceUtils.setString(FORM_PREFS, DESTINATION_STATION_KEY, station.getId());
    }

    @Override
    public void setSelectedOrigin(CaltrainStation station)
    {
        PreferenceUtils.setString(FORM_PREFS, ORIGIN_STATION_KEY, station.getId());
    }

    @Override
    public void updateStations()
    {
        // loadSchedule reads every GTFS file, so it runs off the main thread; completion is
        // signalled by the provider's event and isLoaded, not by this call.
        AsyncUtils.execute(new AsyncUtils.AsyncOperation<Void>() {
            @Override
            public Void runInBackground()
            {
                CaltrainGtfsProvider.loadSchedule();
                return null;
            }
        });
    }
}
