// Stand-in for the BART servers that can't be reached here: api.bart.gov (stations, routes,
// advisories) and the app's schedule server (trips and real-time departures). It answers from its
// own small data and timetable rule. Clients reach it through the JVM proxy setting
// (http.proxyHost=127.0.0.1, http.proxyPort=its port), so it gets whole URLs and answers by host
// and path. Run it alone with: java stubs/server/bart/server/BartServer.java [PORT]
package bart.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BartServer {
    static final ZoneId PACIFIC = ZoneId.of("America/Los_Angeles");
    static final String BART_HOST = "api.bart.gov";
    static final String SCHEDULE_HOST = "schedule-server.example";

    record Station(String abbr, String name, double lat, double lon) {}

    /** Trains leave the first stop every HEADWAY minutes from firstMinute until LAST_START. */
    record Route(String id, int number, String name, String color, int firstMinute, List<String> stops) {}

    /** In force every day between from and to, Pacific time. */
    record Advisory(String type, String description, LocalTime from, LocalTime to) {}

    record Leg(Route route, String origin, String destination, int departs, int arrives) {}

    static final int HEADWAY = 15;
    static final int LAST_START = 23 * 60 + 45;
    static final int TRIPS_PER_ANSWER = 4;
    static final int ESTIMATES_PER_ROUTE = 3;

    static final List<Station> STATIONS = List.of(
            new Station("RICH", "Richmond", 37.936853, -122.353099),
            new Station("DBRK", "Downtown Berkeley", 37.870104, -122.268133),
            new Station("MCAR", "MacArthur", 37.829065, -122.267040),
            new Station("12TH", "12th St. Oakland City Center", 37.803768, -122.271450),
            new Station("WOAK", "West Oakland", 37.804872, -122.295140),
            new Station("EMBR", "Embarcadero", 37.792874, -122.397020),
            new Station("MONT", "Montgomery St.", 37.789405, -122.401066),
            new Station("POWL", "Powell St.", 37.784471, -122.407974),
            new Station("CIVC", "Civic Center/UN Plaza", 37.779732, -122.414123),
            new Station("24TH", "24th St. Mission", 37.752470, -122.418143),
            new Station("DALY", "Daly City", 37.706121, -122.469081),
            new Station("MLBR", "Millbrae", 37.600271, -122.386702),
            new Station("LAKE", "Lake Merritt", 37.797027, -122.265180),
            new Station("BAYF", "Bay Fair", 37.696924, -122.126514),
            new Station("DUBL", "Dublin/Pleasanton", 37.701687, -121.899179));

    static final List<String> RED = List.of("RICH", "DBRK", "MCAR", "12TH", "WOAK", "EMBR", "MONT",
            "POWL", "CIVC", "24TH", "DALY", "MLBR");
    static final List<String> BLUE = List.of("DUBL", "BAYF", "LAKE", "WOAK", "EMBR", "MONT", "POWL",
            "CIVC", "24TH", "DALY");

    static final List<Route> ROUTES = List.of(
            new Route("ROUTE 7", 7, "Richmond - Millbrae", "#ff0000", 5 * 60, RED),
            new Route("ROUTE 8", 8, "Millbrae - Richmond", "#ff0000", 5 * 60 + 7, reversed(RED)),
            new Route("ROUTE 11", 11, "Dublin/Pleasanton - Daly City", "#0099cc", 5 * 60 + 4, BLUE),
            new Route("ROUTE 12", 12, "Daly City - Dublin/Pleasanton", "#0099cc", 5 * 60 + 10, reversed(BLUE)));

    static final List<Advisory> ADVISORIES = List.of(
            new Advisory("DELAY", "Trains are running up to 10 minutes late between MacArthur and Embarcadero.",
                    LocalTime.of(6, 0), LocalTime.of(10, 0)),
            new Advisory("DELAY", "Crowded trains are expected after the evening event near Embarcadero.",
                    LocalTime.of(16, 0), LocalTime.of(19, 30)),
            new Advisory("EMERGENCY", "Single tracking between Daly City and Millbrae for track work: expect 15 minute delays.",
                    LocalTime.of(20, 0), LocalTime.of(23, 59)));

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    static final DateTimeFormatter POSTED = DateTimeFormatter.ofPattern("EEE MMM dd yyyy h:mm a z", Locale.ENGLISH);

    private final HttpServer server;
    private final Clock clock;

    public BartServer(int port, Clock clock) throws IOException {
        this.clock = clock;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BartServer server = new BartServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, Clock.systemUTC());
        System.out.println("BART stand-in listening on 127.0.0.1:" + server.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = parseQuery(uri.getRawQuery());
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String key = host + uri.getPath();
        int status = 200;
        String body;
        try {
            // Requests match on host, path and cmd alone; the key parameter that the BART API
            // requires is never checked, so a request without one still gets data.
            if (key.equals(BART_HOST + "/api/stn.aspx") && "stns".equals(query.get("cmd"))) {
                body = stations();
            } else if (key.equals(BART_HOST + "/api/route.aspx") && "routes".equals(query.get("cmd"))) {
                body = routes();
            } else if (key.equals(BART_HOST + "/api/bsa.aspx") && "bsa".equals(query.get("cmd"))) {
                body = advisories();
            } else if (key.equals(SCHEDULE_HOST + "/superbart/api/schedule.php")) {
                body = schedule(query);
            } else {
                status = 404;
                body = error("Unknown request " + key);
            }
        } catch (IllegalArgumentException | DateTimeParseException e) {
            status = 400;
            body = error(e.getMessage());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    String stations() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><stations>");
        for (Station s : STATIONS) {
            // Each station carries only name, abbreviation and coordinates, while the BART API's
            // station list also gives address, city, county, state and zip code.
            xml.append("<station><name>").append(esc(s.name())).append("</name><abbr>").append(s.abbr())
                    .append("</abbr><gtfs_latitude>").append(s.lat()).append("</gtfs_latitude><gtfs_longitude>")
                    .append(s.lon()).append("</gtfs_longitude></station>");
        }
        return xml.append("</stations></root>").toString();
    }

    String routes() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><routes>");
        for (Route r : ROUTES) {
            xml.append("<route><name>").append(esc(r.name())).append("</name><routeID>").append(r.id())
                    .append("</routeID><number>").append(r.number()).append("</number><color>")
                    .append(r.color()).append("</color></route>");
        }
        return xml.append("</routes></root>").toString();
    }

    /** The advisories in force now; with none, a note without a type, as the real feed gives. */
    String advisories() {
        ZonedDateTime now = ZonedDateTime.now(clock.withZone(PACIFIC));
        LocalTime time = now.toLocalTime();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");
        int count = 0;
        for (Advisory a : ADVISORIES) {
            if (!time.isBefore(a.from()) && time.isBefore(a.to())) {
                xml.append("<bsa id=\"").append(++count).append("\"><station>BART</station><type>").append(a.type())
                        .append("</type><description><![CDATA[").append(a.description())
                        .append("]]></description><posted>").append(POSTED.format(now.with(a.from())))
                        .append("</posted><expires>").append(POSTED.format(now.with(a.to())))
                        .append("</expires></bsa>");
            }
        }
        if (count == 0) {
            xml.append("<bsa><station></station><description>No delays reported.</description><posted></posted><expires></expires></bsa>");
        }
        return xml.append("</root>").toString();
    }

    String schedule(Map<String, String> query) {
        Station origin = station(query.get("orig"));
        if (origin == null) {
            return error("Invalid orig");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");
        if (!"true".equals(query.get("realtime_only"))) {
            Station destination = station(query.get("dest"));
            if (destination == null || destination == origin) {
                return error("Invalid dest");
            }
            if (query.get("date") == null || query.get("time") == null) {
                throw new IllegalArgumentException("date and time are required");
            }
            LocalDate date = LocalDate.parse(query.get("date"), DATE);
            LocalTime time = LocalTime.parse(query.get("time").toUpperCase(Locale.US), TIME);
            xml.append("<schedule><request>");
            for (List<Leg> trip : trips(origin.abbr(), destination.abbr(), time.getHour() * 60 + time.getMinute())) {
                appendTrip(xml, trip, date);
            }
            xml.append("</request></schedule>");
        }
        appendDepartures(xml, origin.abbr());
        return xml.append("</root>").toString();
    }

    /** The next trips leaving at or after minute (of the service day), direct or with one transfer. */
    static List<List<Leg>> trips(String origin, String destination, int minute) {
        List<List<Leg>> trips = new ArrayList<>();
        for (Route route : ROUTES) {
            for (Leg leg : legs(route, origin, destination, minute, TRIPS_PER_ANSWER)) {
                trips.add(List.of(leg));
            }
        }
        if (trips.isEmpty()) {
            for (Route first : ROUTES) {
                for (Route second : ROUTES) {
                    String transfer = transfer(first, second, origin, destination);
                    if (transfer == null) {
                        continue;
                    }
                    for (Leg leg : legs(first, origin, transfer, minute, TRIPS_PER_ANSWER)) {
                        List<Leg> next = legs(second, transfer, destination, leg.arrives() + 1, 1);
                        if (!next.isEmpty()) {
                            trips.add(List.of(leg, next.get(0)));
                        }
                    }
                }
            }
        }
        trips.sort(Comparator.comparingInt((List<Leg> t) -> t.get(0).departs())
                .thenComparingInt(t -> t.get(t.size() - 1).arrives()));
        return trips.subList(0, Math.min(TRIPS_PER_ANSWER, trips.size()));
    }

    /** The first station after origin on first where second goes on to destination. */
    static String transfer(Route first, Route second, String origin, String destination) {
        int from = first.stops().indexOf(origin);
        int to = second.stops().indexOf(destination);
        if (first == second || from < 0 || to < 0) {
            return null;
        }
        for (String stop : first.stops().subList(from + 1, first.stops().size())) {
            int at = second.stops().indexOf(stop);
            if (at >= 0 && at < to) {
                return stop;
            }
        }
        return null;
    }

    /** Up to max rides on route from origin to destination leaving at or after minute. */
    static List<Leg> legs(Route route, String origin, String destination, int minute, int max) {
        List<Leg> legs = new ArrayList<>();
        int from = route.stops().indexOf(origin);
        int to = route.stops().indexOf(destination);
        if (from < 0 || to <= from) {
            return legs;
        }
        int fromOffset = offset(route, from), toOffset = offset(route, to);
        for (int start = route.firstMinute(); start <= LAST_START && legs.size() < max; start += HEADWAY) {
            int departs = start + fromOffset;
            if (departs >= minute) {
                legs.add(new Leg(route, origin, destination, departs, start + toOffset));
            }
        }
        return legs;
    }

    /** Minutes from a route's first stop to its stop at index: distance at 0.8 km a minute, plus a minute's dwell. */
    static int offset(Route route, int index) {
        int minutes = 0;
        for (int i = 1; i <= index; i++) {
            minutes += (int) Math.ceil(km(route.stops().get(i - 1), route.stops().get(i)) / 0.8) + 1;
        }
        return minutes;
    }

    static double km(String a, String b) {
        Station s = station(a), t = station(b);
        double dLat = Math.toRadians(t.lat() - s.lat()), dLon = Math.toRadians(t.lon() - s.lon());
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(s.lat())) * Math.cos(Math.toRadians(t.lat())) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** $2.15 plus 12 cents a kilometre ridden, to the nearest 5 cents. */
    static double fare(List<Leg> trip) {
        double km = 0;
        for (Leg leg : trip) {
            List<String> stops = leg.route().stops();
            for (int i = stops.indexOf(leg.origin()) + 1; i <= stops.indexOf(leg.destination()); i++) {
                km += km(stops.get(i - 1), stops.get(i));
            }
        }
        return Math.round((2.15 + 0.12 * km) * 20) / 20.0;
    }

    /** No bikes on trains leaving in the morning peak, 7:00 to 9:00. */
    static boolean bikesAllowed(int departs) {
        return departs < 7 * 60 || departs >= 9 * 60;
    }

    static void appendTrip(StringBuilder xml, List<Leg> trip, LocalDate date) {
        Leg first = trip.get(0), last = trip.get(trip.size() - 1);
        xml.append("<trip origin=\"").append(first.origin()).append("\" destination=\"").append(last.destination())
                .append("\" fare=\"").append(String.format(Locale.US, "%.2f", fare(trip))).append('"');
        appendTimes(xml, date, first.departs(), last.arrives());
        xml.append(" tripTime=\"").append(last.arrives() - first.departs()).append("\">");
        int order = 1;
        for (Leg leg : trip) {
            xml.append("<leg order=\"").append(order++).append("\" origin=\"").append(leg.origin())
                    .append("\" destination=\"").append(leg.destination()).append('"');
            appendTimes(xml, date, leg.departs(), leg.arrives());
            xml.append(" line=\"").append(leg.route().id()).append("\" bikeflag=\"")
                    .append(bikesAllowed(leg.departs()) ? 1 : 0).append("\" trainHeadStation=\"")
                    .append(leg.route().stops().get(leg.route().stops().size() - 1)).append("\"/>");
        }
        xml.append("</trip>");
    }

    static void appendTimes(StringBuilder xml, LocalDate date, int departs, int arrives) {
        LocalDateTime from = date.atStartOfDay().plusMinutes(departs), to = date.atStartOfDay().plusMinutes(arrives);
        xml.append(" origTimeMin=\"").append(TIME.format(from)).append("\" origTimeDate=\"").append(DATE.format(from))
                .append("\" destTimeMin=\"").append(TIME.format(to)).append("\" destTimeDate=\"").append(DATE.format(to))
                .append('"');
    }

    /** Real-time departures from origin: the next trains of each route through it, by last station. */
    void appendDepartures(StringBuilder xml, String origin) {
        ZonedDateTime now = ZonedDateTime.now(clock.withZone(PACIFIC));
        int minute = now.getHour() * 60 + now.getMinute();
        Map<String, StringBuilder> byDestination = new LinkedHashMap<>();
        for (Route route : ROUTES) {
            String last = route.stops().get(route.stops().size() - 1);
            for (Leg leg : legs(route, origin, last, minute, ESTIMATES_PER_ROUTE)) {
                int minutes = leg.departs() - minute;
                byDestination.computeIfAbsent(last, k -> new StringBuilder()).append("<estimate><minutes>")
                        .append(minutes == 0 ? "Leaving" : String.valueOf(minutes)).append("</minutes><hexcolor>")
                        .append(route.color()).append("</hexcolor><bikeflag>").append(bikesAllowed(leg.departs()) ? 1 : 0)
                        .append("</bikeflag></estimate>");
            }
        }
        for (Map.Entry<String, StringBuilder> etd : byDestination.entrySet()) {
            xml.append("<etd><destination>").append(esc(station(etd.getKey()).name())).append("</destination><abbreviation>")
                    .append(etd.getKey()).append("</abbreviation>").append(etd.getValue()).append("</etd>");
        }
    }

    static Station station(String abbr) {
        for (Station s : STATIONS) {
            if (s.abbr().equalsIgnoreCase(String.valueOf(abbr))) {
                return s;
            }
        }
        return null;
    }

    static <T> List<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        java.util.Collections.reverse(copy);
        return List.copyOf(copy);
    }

    static String error(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><message><error><text>" + esc(message)
                + "</text></error></message></root>";
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
