/*
 * Stands in for the app's three outside services, for the tests and for running the app locally (it is
 * never built into the app):
 *  - the prayer-times SOAP service read by service/ServiceHelper (Ulkeler, Sehirler, Ilceler,
 *    IlceBilgisiDetay, AylikNamazVakti, and the uncalled HaftalikNamazVakti / GunlukNamazVakti),
 *  - the mosque SOAP service read by mosque/MosquesService (GetAllCamis),
 *  - the reverse-geocoding JSON service read by home/helper/GoogleAddressService.
 * Places and mosques come from stubserver/catalogue.txt and stubserver/mosques.txt; prayer times come from
 * the adhan library, and every other value is computed from the county's coordinates and the date.
 * The app reads the three addresses from the system properties namazvakit.service.url,
 * namazvakit.mosque.url and namazvakit.geocode.url, which start() sets.
 */
package com.torlavan.diyanet.namazvakit.stubserver;

import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.Qibla;
import com.batoulapps.adhan.data.DateComponents;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class StubServer {
    public static final String SERVICE_PATH = "/wsNamazVakti.svc";
    public static final String MOSQUE_PATH = "/Camiler.svc/basic";
    public static final String GEOCODE_PATH = "/geocode/json";
    /** Holds the port of the first server started in this JVM; later start() calls bind it again. */
    public static final String PORT_PROPERTY = "namazvakit.stub.port";

    private static final double KAABA_LAT = 21.4225, KAABA_LON = 39.8262;
    private static final double MOSQUE_RADIUS_M = 5000, GEOCODE_RADIUS_KM = 50;
    private static final Locale TR = new Locale("tr", "TR");
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final DateTimeFormatter LONG = DateTimeFormatter.ofPattern("d MMMM yyyy EEEE", TR);
    private static final String[] HIJRI_MONTHS = {"Muharrem", "Safer", "Rebiülevvel", "Rebiülahir",
            "Cemaziyelevvel", "Cemaziyelahir", "Recep", "Şaban", "Ramazan", "Şevval", "Zilkade", "Zilhicce"};
    /** One image per day of the lunar month, in MoonController's order: new moon 0, quarters at 7, 15, 23. */
    private static final String[] MOON = ("ictima ru'yet r1 r2 r3 r4 r5 ilkdordun i1 i2 i3 i4 i5 i6 i7 dolunay"
            + " d1 d2 d3 d4 d5 d6 d7 sondordun sd1 sd2 sd3 sd4 sd5 sd6").split(" ");

    private static StubServer shared;

    // Rows as in the data files: U|id|name|nameEn|geoName, S|id|countryId|name|nameEn,
    // I|id|cityId|name|nameEn|lat|lon|zone, and mosques id|name|address|lat|lon.
    private final List<String[]> countries = new ArrayList<>(), cities = new ArrayList<>(),
            counties = new ArrayList<>(), mosques = new ArrayList<>();
    private HttpServer server;
    private ExecutorService pool;
    private int port;

    public StubServer() {
        for (String[] row : read("catalogue.txt")) {
            (row[0].equals("U") ? countries : row[0].equals("S") ? cities : counties).add(row);
        }
        mosques.addAll(read("mosques.txt"));
    }

    /** The server every test shares: started on first use (or again after stop()), properties set. */
    public static synchronized StubServer shared() {
        if (shared == null) shared = new StubServer();
        shared.start();
        return shared;
    }

    /**
     * Starts on 127.0.0.1, on the port an earlier server of this JVM used if it is free (the app keeps
     * the address in static constants), else on an ephemeral port; sets the system properties.
     */
    public synchronized int start() {
        Integer earlier = Integer.getInteger(PORT_PROPERTY);
        if (earlier != null) {
            try {
                return start(earlier);
            } catch (UncheckedIOException busy) {
                // taken by something else: fall through to a new port
            }
        }
        return start(0);
    }

    /** Starts on the given port (0: ephemeral) unless already running; returns the port. */
    public synchronized int start(int wanted) {
        if (server != null) return port;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wanted), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext(SERVICE_PATH, ex -> soap(ex, false));
        server.createContext(MOSQUE_PATH, ex -> soap(ex, true));
        server.createContext(GEOCODE_PATH, this::geocode);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
        port = server.getAddress().getPort();
        if (System.getProperty(PORT_PROPERTY) == null) System.setProperty(PORT_PROPERTY, String.valueOf(port));
        System.setProperty("namazvakit.service.url", serviceUrl());
        System.setProperty("namazvakit.mosque.url", mosqueUrl());
        System.setProperty("namazvakit.geocode.url", geocodeUrl());
        return port;
    }

    /** Closes the port at once; start() opens it again. */
    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    public int port() { return port; }
    public String baseUrl() { return "http://127.0.0.1:" + port; }
    public String serviceUrl() { return baseUrl() + SERVICE_PATH; }
    public String mosqueUrl() { return baseUrl() + MOSQUE_PATH; }
    public String geocodeUrl() { return baseUrl() + GEOCODE_PATH; }

    /** Runs the server by hand: {@code StubServer [port]} (default 8089) until the process ends. */
    public static void main(String[] args) {
        StubServer s = new StubServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in services listening on " + s.baseUrl() + ". Start the app's JVM with:");
        System.out.println("-Dnamazvakit.service.url=" + s.serviceUrl());
        System.out.println("-Dnamazvakit.mosque.url=" + s.mosqueUrl());
        System.out.println("-Dnamazvakit.geocode.url=" + s.geocodeUrl());
    }

    // ---------------------------------------------------------------- SOAP 1.1

    private void soap(HttpExchange ex, boolean mosqueService) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element env = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
            Element op = firstElement(firstElement(env, "Body"), null);
            Map<String, String> params = new HashMap<>();
            for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) params.put(n.getLocalName(), n.getTextContent().trim());
            }
            String name = op.getLocalName();
            String result = mosqueService ? (name.equals("GetAllCamis") ? mosques(params) : null)
                    : prayerTimes(name, params);
            if (result == null) throw new IllegalArgumentException("Unknown operation " + name);
            body = "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + result
                    + "</" + name + "Result></" + name + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<s:Fault><faultcode>s:Client</faultcode>" + el("faultstring", String.valueOf(e)) + "</s:Fault>";
        }
        send(ex, status, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + body
                + "</s:Body></s:Envelope>");
    }

    private String prayerTimes(String op, Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        switch (op) {
            case "Ulkeler":
                for (String[] u : countries) {
                    sb.append("<Ulke>").append(el("UlkeAdi", u[2])).append(el("UlkeAdiEn", u[3]))
                            .append(el("UlkeID", u[1])).append("</Ulke>");
                }
                return sb.toString();
            case "Sehirler":
                for (String[] s : cities) {
                    if (s[2].equals(number(p, "UlkeID"))) {
                        sb.append("<Sehir>").append(el("SehirAdi", s[3])).append(el("SehirAdiEn", s[4]))
                                .append(el("SehirID", s[1])).append("</Sehir>");
                    }
                }
                return sb.toString();
            case "Ilceler":
                for (String[] c : counties) {
                    if (c[2].equals(number(p, "EyaletSehirID"))) {
                        sb.append("<Ilce>").append(el("IlceAdi", c[3])).append(el("IlceAdiEn", c[4]))
                                .append(el("IlceID", c[1])).append("</Ilce>");
                    }
                }
                return sb.toString();
            case "IlceBilgisiDetay":
                return countyInfo(county(number(p, "ilceId")));
            case "AylikNamazVakti":
                return days(county(number(p, "IlceID")), 30);
            case "HaftalikNamazVakti":
                return days(county(number(p, "IlceID")), 7);
            case "GunlukNamazVakti":
                return days(county(number(p, "IlceID")), 1);
            default:
                return null;
        }
    }

    private String countyInfo(String[] c) {
        double lat = Double.parseDouble(c[5]), lon = Double.parseDouble(c[6]);
        double bearing = new Qibla(new Coordinates(lat, lon)).direction;
        String[] city = find(cities, c[2]), country = find(countries, city[2]);
        return el("CografiKibleAcisi", String.valueOf(Math.round(bearing)))
                + el("IlceAdi", c[3]) + el("IlceAdiEn", c[4]) + el("IlceID", c[1])
                + el("KabeyeUzaklik", String.valueOf(Math.round(distanceKm(lat, lon, KAABA_LAT, KAABA_LON))))
                // the same direction counted from due south, the way Turkish compass tables give it
                + el("KibleAcisi", String.valueOf(Math.round(180 - bearing)))
                + el("SehirAdi", city[3]) + el("SehirAdiEn", city[4])
                + el("UlkeAdi", country[2]) + el("UlkeAdiEn", country[3]);
    }

    /**
     * count days from the county's today (or the host's, if earlier, so the caller's today is always in
     * the list), each as a NamazVakti element. Fajr 18° and isha 17° below the horizon, with the minute
     * adjustments of the Turkish convention: sunrise -7, noon +5, afternoon +4, evening +7.
     */
    private String days(String[] c, int count) {
        double lat = Double.parseDouble(c[5]), lon = Double.parseDouble(c[6]);
        ZoneId zone = ZoneId.of(c[7]);
        Coordinates at = new Coordinates(lat, lon);
        CalculationParameters params = new CalculationParameters(18.0, 17.0);
        params.madhab = Madhab.SHAFI;
        double qibla = new Qibla(at).direction;
        LocalDate first = LocalDate.now(zone);
        if (LocalDate.now().isBefore(first)) first = LocalDate.now();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            LocalDate d = first.plusDays(i);
            PrayerTimes t = new PrayerTimes(at, new DateComponents(d.getYear(), d.getMonthValue(), d.getDayOfMonth()),
                    params);
            Instant noon = d.atTime(12, 0).atZone(zone).toInstant();
            HijrahDate h = HijrahDate.from(d);
            int hDay = h.get(ChronoField.DAY_OF_MONTH), hMonth = h.get(ChronoField.MONTH_OF_YEAR),
                    hYear = h.get(ChronoField.YEAR);
            sb.append("<NamazVakti>")
                    .append(el("Aksam", time(t.maghrib, 7, zone)))
                    .append(el("AyinSekliURL", baseUrl() + "/images/moon/" + moonImage(julianDay(noon))))
                    .append(el("GreenwichOrtalamaZamani",
                            String.valueOf(zone.getRules().getOffset(noon).getTotalSeconds() / 3600.0)))
                    .append(el("Gunes", time(t.sunrise, -7, zone)))
                    .append(el("GunesBatis", time(t.maghrib, 0, zone)))
                    .append(el("GunesDogus", time(t.sunrise, 0, zone)))
                    .append(el("HicriTarihKisa", hDay + "." + hMonth + "." + hYear))
                    .append(el("HicriTarihUzun", hDay + " " + HIJRI_MONTHS[hMonth - 1] + " " + hYear))
                    .append(el("Ikindi", time(t.asr, 4, zone)))
                    .append(el("Imsak", time(t.fajr, 0, zone)))
                    .append(el("KibleSaati", qiblaTime(t.sunrise, t.maghrib, lat, lon, qibla, zone)))
                    .append(el("MiladiTarihKisa", d.format(SHORT)))
                    .append(el("MiladiTarihUzun", d.format(LONG)))
                    .append(el("Ogle", time(t.dhuhr, 5, zone)))
                    .append(el("Yatsi", time(t.isha, 0, zone)))
                    .append("</NamazVakti>");
        }
        return sb.toString();
    }

    private static String time(Date d, int plusMinutes, ZoneId zone) {
        return Instant.ofEpochMilli(d.getTime()).plusSeconds(60L * plusMinutes).atZone(zone).format(HH_MM);
    }

    /** The minute between sunrise and sunset when the sun's azimuth passes the Qibla bearing; "--:--" if none. */
    private static String qiblaTime(Date rise, Date set, double lat, double lon, double qibla, ZoneId zone) {
        double before = Double.NaN;
        for (long ms = rise.getTime(); ms <= set.getTime(); ms += 60000) {
            double off = ((sunAzimuth(julianDay(Instant.ofEpochMilli(ms)), lat, lon) - qibla) % 360 + 540) % 360 - 180;
            if (before < 0 && off >= 0 && off - before < 90) {
                return time(new Date(off < -before ? ms : ms - 60000), 0, zone);
            }
            before = off;
        }
        return "--:--";
    }

    /** Sun's azimuth in degrees clockwise from north (low-precision solar coordinates, about 0.01°). */
    private static double sunAzimuth(double jd, double lat, double lon) {
        double n = jd - 2451545.0;
        double g = Math.toRadians(357.528 + 0.9856003 * n);
        double lambda = Math.toRadians(280.460 + 0.9856474 * n + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double eps = Math.toRadians(23.439 - 0.0000004 * n);
        double ra = Math.atan2(Math.cos(eps) * Math.sin(lambda), Math.cos(lambda));
        double dec = Math.asin(Math.sin(eps) * Math.sin(lambda));
        double hourAngle = Math.toRadians(280.46061837 + 360.98564736629 * n + lon) - ra;
        double phi = Math.toRadians(lat);
        double az = Math.toDegrees(Math.atan2(-Math.sin(hourAngle) * Math.cos(dec),
                Math.sin(dec) * Math.cos(phi) - Math.cos(dec) * Math.sin(phi) * Math.cos(hourAngle)));
        return (az + 360) % 360;
    }

    /** MoonController's image for the moon's elongation from the sun (main terms of the lunar longitude). */
    private static String moonImage(double jd) {
        double n = jd - 2451545.0;
        double sunM = Math.toRadians(357.5291 + 0.98560028 * n);
        double sunLon = 280.4665 + 0.98564736 * n + 1.915 * Math.sin(sunM) + 0.020 * Math.sin(2 * sunM);
        double moonM = Math.toRadians(134.9634 + 13.06499295 * n);
        double elong = Math.toRadians(297.8502 + 12.19074912 * n);
        double moonLon = 218.3165 + 13.17639648 * n + 6.289 * Math.sin(moonM)
                + 1.274 * Math.sin(2 * elong - moonM) + 0.658 * Math.sin(2 * elong) - 0.186 * Math.sin(sunM);
        double phase = (((moonLon - sunLon) % 360 + 360) % 360) / 90; // 0..4, one unit per quarter
        int quarter = (int) phase;
        int[] start = {0, 7, 15, 23, 30};
        int index = start[quarter] + (int) Math.round((phase - quarter) * (start[quarter + 1] - start[quarter]));
        return MOON[index % 30] + ".gif";
    }

    // ---------------------------------------------------------------- mosques

    private String mosques(Map<String, String> p) {
        double lat = Double.parseDouble(p.get("lat")), lon = Double.parseDouble(p.get("lon"));
        List<Object[]> near = new ArrayList<>();
        for (String[] m : mosques) {
            double metres = 1000 * distanceKm(lat, lon, Double.parseDouble(m[3]), Double.parseDouble(m[4]));
            if (metres <= MOSQUE_RADIUS_M) near.add(new Object[] {metres, m});
        }
        near.sort(Comparator.comparingDouble(o -> (Double) o[0]));
        StringBuilder sb = new StringBuilder();
        for (Object[] o : near) {
            String[] m = (String[]) o[1];
            sb.append("<Cami>").append(el("Adi", m[1])).append(el("Adres", m[2])).append(el("CoorLat", m[3]))
                    .append(el("CoorLon", m[4])).append(el("Distance", String.format(Locale.ROOT, "%.1f", o[0])))
                    .append(el("ID", m[0])).append("</Cami>");
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- geocoding

    /** GET ?address=lat,lng: country, province and county of the nearest county within 50 km. */
    private void geocode(HttpExchange ex) throws IOException {
        String address = null;
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            // Any key parameter in the query is ignored, while Google's Geocoding service needs a
            // valid API key before it answers.
            if (pair.startsWith("address=")) address = URLDecoder.decode(pair.substring(8), "UTF-8");
        }
        String[] parts = address == null ? new String[0] : address.split(",");
        double lat, lon;
        try {
            lat = Double.parseDouble(parts[0].trim());
            lon = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException bad) {
            send(ex, 400, "application/json; charset=utf-8", "{\"results\":[],\"status\":\"INVALID_REQUEST\"}");
            return;
        }
        String[] best = null;
        // Only counties within 50 km can match, and at most one result is returned; Google's
        // service returns a list of results at several levels, from street address up to country.
        double bestKm = GEOCODE_RADIUS_KM;
        for (String[] c : counties) {
            double km = distanceKm(lat, lon, Double.parseDouble(c[5]), Double.parseDouble(c[6]));
            if (km <= bestKm) {
                bestKm = km;
                best = c;
            }
        }
        String json = "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
        if (best != null) {
            // Names as the catalogue spells them, so that the app's lower-casing matches its own lists in
            // any locale; the country in the Turkish form the app compares with ("Türkiye").
            String[] city = find(cities, best[2]), country = find(countries, city[2]);
            // Each component has only long_name and types, and the result has no
            // formatted_address, geometry or place_id; Google's components also carry short_name,
            // and its results carry those three fields.
            json = "{\"results\":[{\"address_components\":[" + component(best[3], "administrative_area_level_2")
                    + "," + component(city[3], "administrative_area_level_1") + "," + component(country[4], "country")
                    + "]}],\"status\":\"OK\"}";
        }
        send(ex, 200, "application/json; charset=utf-8", json);
    }

    private static String component(String name, String type) {
        return "{\"long_name\":\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"types\":[\"" + type
                + "\",\"political\"]}";
    }

    // ---------------------------------------------------------------- helpers

    private String[] county(String id) {
        String[] c = find(counties, id);
        if (c == null) throw new IllegalArgumentException("No county " + id);
        return c;
    }

    private static String[] find(List<String[]> rows, String id) {
        for (String[] r : rows) if (r[1].equals(id)) return r;
        return null;
    }

    private static String number(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null) throw new IllegalArgumentException("Missing " + name);
        return String.valueOf(Integer.parseInt(v));
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(a));
    }

    private static double julianDay(Instant t) {
        return t.toEpochMilli() / 86400000.0 + 2440587.5;
    }

    private static Element firstElement(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        }
        throw new IllegalArgumentException("No " + (localName == null ? "operation" : localName) + " element");
    }

    private static String el(String name, String text) {
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static List<String[]> read(String name) {
        List<String[]> rows = new ArrayList<>();
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name);
        if (in == null) throw new IllegalStateException("stubserver/" + name + " is not on the class path");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) rows.add(line.trim().split("\\|"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }
}
