/*
 * Builds the schedule server's request URLs by filling positional format strings with the base
 * address and the stations' abbreviations; the request classes hand these strings to Volley as
 * their GET targets.
 */
package com.garnebex.bart.http;

import com.garnebex.bart.model.bart.node.BartStation;

public class API {
    static final String BASE_URL = "http://schedule-server.example";
    /**
     * Argument 1 is the base address and argument 2 the origin abbreviation, and the query asks
     * for real-time departures only.
     */
    static final String DEPART_FORMAT = "%1$s/superbart/api/schedule.php?orig=%2$s&realtime_only=true";
    static final String SCHEDULE_FORMAT = "%1$s/superbart/api/schedule.php?orig=%2$s&dest=%3$s&date=%4$s&time=%5$s";

    public static String getDeparturesUrl(BartStation origin) {
        return String.format(DEPART_FORMAT,
                BASE_URL,
                origin.getAbbreviation());
    }

    public static String getScheduleUrl(BartStation origin, BartStation destination, String departDate, String departTime) {
        return String.format(SCHEDULE_FORMAT,
                BASE_URL,
                origin.getAbbreviation(),
                destination.getAbbreviation(),
                departDate,
                departTime);
    }
}
