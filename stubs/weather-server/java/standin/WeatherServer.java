// Stand-in for the servers the widget app talks to, for runs and tests on this machine (the real
// ones can't be reached here): the weather data server (location, stations, live conditions, daily
// forecast, alerts, location search), the config server, the app registration server and the
// client-logging server, and the command server of the older-version library classes (the command
// config, /command..., and the hourly forecast and metric live data those classes ask for). The ad
// server the old skin and banner come from is not rebuilt: /ads/... answers a plain skin (JSON),
// plain one-colour placeholder images and a plain banner page, built from the request; /tiles
// answers the old map overlays with plain placeholder weather tiles for the layer and tile asked. It
// answers from its small data file places.json (loaded from the class path) and the request: the
// nearest place to the lat/lon asked, a name search, a new id per registration or command, logged
// events kept in memory. Auth query parameters are accepted and ignored.
// JDK HttpServer + Jackson only; Java 8 language level.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public final class WeatherServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** A place farther than this from the point asked is not "near" it. */
    private static final double MAX_KM = 300;

    private final HttpServer http;
    private final JsonNode places;
    private final List<String> events = new ArrayList<>();
    private final List<String> registrations = new ArrayList<>();
    private final List<String> commandRequests = new ArrayList<>();
    private final List<String> tileRequests = new ArrayList<>();
    private final AtomicInteger failNext = new AtomicInteger();

    private WeatherServer(HttpServer http, JsonNode places) {
        this.http = http;
        this.places = places;
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static WeatherServer start(int port) throws IOException {
        JsonNode places;
        try (InputStream in = WeatherServer.class.getResourceAsStream("/places.json")) {
            if (in == null) {
                throw new IOException("places.json is not on the class path");
            }
            places = JSON.readTree(in).path("places");
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        WeatherServer server = new WeatherServer(http, places);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    /** For a run by hand: serves on the given port, 8089 (the bundled config's) by default. */
    public static void main(String[] args) throws IOException {
        WeatherServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("weather server stand-in at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<String> loggedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized List<String> registrations() {
        return new ArrayList<>(registrations);
    }

    /** The paths the command was asked at, in order. */
    public synchronized List<String> commandRequests() {
        return new ArrayList<>(commandRequests);
    }

    /** The tiles asked for, as "layer/x/y/zoom", in order. */
    public synchronized List<String> tileRequests() {
        return new ArrayList<>(tileRequests);
    }

    /** The next data request (GET under /data/ or the search) answers this HTTP code and an error. */
    public void failNext(int httpCode) {
        failNext.set(httpCode);
    }

    /** An answer other than 200: its HTTP code and the text of the error envelope. */
    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A reply that is no JSON: its content type and bytes. */
    private static final class Page {
        final String type;
        final byte[] body;

        Page(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object reply;
        try {
            reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    query(exchange.getRequestURI().getRawQuery()), exchange.getRequestBody());
        } catch (HttpError e) {
            code = e.code;
            reply = error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            reply = error(500, String.valueOf(e));
        }
        boolean page = reply instanceof Page;
        byte[] body = page ? ((Page) reply).body : JSON.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", page ? ((Page) reply).type : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String method, String path, Map<String, String> q, InputStream body) throws IOException {
        boolean data = path.startsWith("/data/") || path.equals("/locations/search");
        boolean post = path.equals("/em/register") || path.equals("/clog");
        boolean get = data || path.equals("/config") || path.startsWith("/command") || path.startsWith("/ads/")
                || path.equals("/tiles") || path.equals("/legal/terms");
        if ((get && !method.equals("GET")) || (post && !method.equals("POST"))) {
            throw new HttpError(405, method + " not allowed on " + path);
        }
        if (data) {
            int code = failNext.getAndSet(0);
            if (code != 0) {
                throw new HttpError(code, "failure asked for by the test");
            }
        }
        if (path.startsWith("/command")) {
            return command(path, q);
        }
        if (path.startsWith("/ads/image/")) {
            return image(q);
        }
        boolean metric = "metric".equalsIgnoreCase(q.get("units"));
        switch (path) {
            case "/config": return config();
            case "/data/location": return nearest(point(q)).get("location");
            case "/data/stations": return stations(point(q));
            case "/data/live": return live(q, metric);
            case "/data/forecast": return forecast(point(q), metric);
            case "/data/hourly": return hourly(point(q), metric);
            case "/data/alerts": return alerts(point(q), q);
            case "/locations/search": return search(q.get("searchstring"));
            case "/ads/skin": return skin(q.get("zcode"));
            case "/tiles": return tile(q);
            case "/legal/terms": return terms();
            case "/ads/banner": return banner(q);
            case "/em/register": return register(readJsonObject(body));
            case "/clog": return clog(readJsonObject(body));
            default: throw new HttpError(404, "no such endpoint: " + path);
        }
    }

    /** The server config, every URL pointing back at this server. */
    private ObjectNode config() {
        String base = baseUrl();
        ObjectNode urls = JSON.createObjectNode();
        urls.put("TCURL", base + "legal/terms");
        urls.put("LegalBaseURL", base);
        urls.put("LegalAuditPath", "/data/legal/v1/audit");
        urls.put("TouPath", "/api/legal/policies/v1");
        urls.put("PulseNwsAlertsParser", base + "data/alerts");
        urls.put("PulseLiveParser", base + "data/live");
        urls.put("PulseTenDayForecastParser", base + "data/forecast");
        urls.put("LocationPulseRequestParser", base + "data/location");
        urls.put("PulseLocationDataParser", base + "data/location");
        urls.put("WeatherStationPulseRequest", base + "data/stations");
        urls.put("RegisterAppInstance", base + "em/register");
        urls.put("BaseURLLocations", base);
        urls.put("SearchPath", "locations/search");
        urls.put("ClientLoggingURL", base + "clog");
        ObjectNode keys = JSON.createObjectNode();
        keys.put("FeedbackEmailAddress", "feedback@mail.example");
        keys.put("FeedbackEmailSubject", "Widget feedback");
        keys.put("SyncDataInterval", "1800");
        keys.put("DownloadConfigInterval", "43200");
        keys.put("LocationUpdateDisplacement", "500");
        keys.put("LocationUpdatesAccuracy", "102");
        keys.put("LocationUpdateFastestInterval", "5");
        keys.put("LocationUpdateInterval", "15");
        ObjectNode config = JSON.createObjectNode();
        config.putObject("urls").putArray("s").add(urls);
        config.putObject("keys").putArray("s").add(keys);
        return config;
    }

    /**
     * The older library's command: its id (the one the app sends back, or a new one for
     * "id=none"), keys and links, the request URLs its requests read (all pointing back here) and
     * the map layers ("name|hasLegend|active|canAnimate|order|frames|skipCount").
     */
    private ObjectNode command(String path, Map<String, String> q) {
        synchronized (this) {
            commandRequests.add(path);
        }
        String base = baseUrl();
        String id = q.get("id");
        ObjectNode command = JSON.createObjectNode();
        command.put("id", id == null || id.isEmpty() || id.equals("none") ? UUID.randomUUID().toString() : id);
        ObjectNode keys = command.putObject("keys").putArray("s").addObject();
        keys.put("PartnerId", "standin");
        keys.put("SaveStationCount", "10");
        keys.put("FeedbackLink", "mailto:feedback@mail.example");
        keys.put("AdsLink", base + "ads/banner");
        keys.put("CreativeLink", base + "ads/skin");
        keys.put("TileLink", base + "tiles");
        keys.put("LatestVersion", "3.0.3.14");
        keys.put("OmnitureSuite", "standin");
        keys.put("lightning_timespan", "30");
        ObjectNode urls = command.putObject("urls").putArray("s").addObject();
        urls.put("LocationSearchParser", base + "locations/search");
        urls.put("LocationDetailsParser", base + "data/location");
        urls.put("StationParser", base + "data/stations");
        urls.put("LiveParser", base + "data/live");
        urls.put("ForecastParser", base + "data/forecast");
        urls.put("HourlyForecastParser", base + "data/hourly");
        urls.put("NwsAlertsParser", base + "data/alerts");
        ArrayNode layers = command.putObject("layers").putArray("s");
        layers.addObject().put("52", "Radar|1|1|1|0|8|1");
        layers.addObject().put("11", "Temperature|1|1|0|1|1|0");
        layers.addObject().put("19", "Satellite|0|1|0|2|1|0");
        layers.addObject().put("45", "Precipitation|1|0|1|3|6|1");
        return command;
    }

    /** A plain skin for the zone asked: one-colour images from this server, the default colours. */
    private ObjectNode skin(String zone) {
        String base = baseUrl() + "ads/image/";
        ObjectNode skin = JSON.createObjectNode();
        skin.put("skinId", "standin-" + zone);
        skin.put("skinName", "Stand-in skin " + zone);
        skin.put("widgetBackground", base + "widget_background.png?w=320&h=200&c=9FB7CC");
        skin.put("fullscreenBackground", base + "full_panel.png?w=480&h=800&c=9FB7CC");
        skin.put("clockPane", base + "clock_pane.png?w=480&h=200&c=CFE0F0");
        skin.put("contentPane", base + "content_pane.png?w=480&h=400&c=E3ECF5");
        skin.put("buttonImage", base + "button_background.png?w=120&h=48&c=1565C0");
        skin.put("sponsorImage", base + "sponsor_image.png?w=120&h=30&c=F57C00");
        skin.put("accentColor", "#2385C6");
        skin.put("regularFontColor", "#000002");
        skin.put("dialogFontColor", "#FFFFFD");
        skin.put("sponsorName", "Stand-in sponsor");
        skin.put("sponsorClick", baseUrl() + "ads/banner?page=sponsor");
        return skin;
    }

    /** A PNG of w x h pixels in the one colour c (hex RGB) the request names. */
    private static Page image(Map<String, String> q) throws IOException {
        try {
            BufferedImage image = new BufferedImage(Integer.parseInt(q.get("w")), Integer.parseInt(q.get("h")),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(Integer.parseInt(q.get("c"), 16)));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new Page("image/png", png.toByteArray());
        } catch (RuntimeException e) {
            throw new HttpError(400, "an image needs w, h and c: " + q);
        }
    }

    /**
     * A placeholder weather tile of a layer the command lists: 256 x 256, half-transparent, one
     * colour per layer with a darker edge, its PNG text chunk "CreationTime" (UTC) as old as the
     * animation step asked ("as", five minutes each).
     */
    private Page tile(Map<String, String> q) throws IOException {
        String layer = q.get("lid");
        synchronized (this) {
            tileRequests.add(layer + "/" + q.get("tx") + "/" + q.get("ty") + "/" + q.get("zm"));
        }
        int colour;
        switch (layer == null ? "" : layer) {
            case "52": colour = 0x4CAF50; break;
            case "11": colour = 0xFF9800; break;
            case "19": colour = 0x9E9E9E; break;
            case "45": colour = 0x2196F3; break;
            default: throw new HttpError(404, "no such layer: " + layer);
        }
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setComposite(AlphaComposite.Src);
        g.setColor(new Color(new Color(colour).darker().getRGB() & 0xFFFFFF | 0x80000000, true));
        g.fillRect(0, 0, 256, 256);
        g.setColor(new Color(colour | 0x80000000, true));
        g.fillRect(2, 2, 252, 252);
        g.dispose();
        int step = q.containsKey("as") ? Integer.parseInt(q.get("as")) : 0;
        String created = LocalDateTime.now(ZoneOffset.UTC).minusMinutes(5L * step)
                .format(DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss"));
        ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
        IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
        IIOMetadataNode entry = new IIOMetadataNode("tEXtEntry");
        entry.setAttribute("keyword", "CreationTime");
        entry.setAttribute("value", created);
        IIOMetadataNode text = new IIOMetadataNode("tEXt");
        text.appendChild(entry);
        IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
        root.appendChild(text);
        metadata.mergeTree("javax_imageio_png_1.0", root);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(png)) {
            writer.setOutput(out);
            writer.write(new IIOImage(image, null, metadata));
        }
        writer.dispose();
        return new Page("image/png", png.toByteArray());
    }

    /** The terms of use page the server config links (TCURL): a plain stand-in page. */
    private static Page terms() {
        String html = "<html><head><title>Terms of Use</title></head><body><h1>Terms of Use</h1>"
                + "<p>This is a stand-in page of the weather server stand-in; the real terms are not served here.</p>"
                + "</body></html>";
        return new Page("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A plain banner page naming the place and skin the request gives. */
    private static Page banner(Map<String, String> q) {
        String html = "<html><body style=\"margin:0;background:#232368;color:#FFFFFF;font:14px sans-serif\">"
                + "Stand-in banner for " + escape(q.get("wci")) + ", " + escape(q.get("wst"))
                + " (" + escape(q.get("page")) + ", skin " + escape(q.get("sid")) + ")</body></html>";
        return new Page("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private ObjectNode stations(double[] p) {
        ObjectNode reply = envelope();
        ObjectNode result = reply.putObject("r");
        result.put("luu", (int) (System.currentTimeMillis() / 1000));
        result.put("luus", LocalDateTime.now(ZoneOffset.UTC).format(TIME));
        result.putArray("s").add(station(nearest(p), p));
        return reply;
    }

    /**
     * Current conditions of the station asked for, if it is one of ours, else of the nearest
     * place; temperatures in degrees C for "units=metric".
     */
    private ObjectNode live(Map<String, String> q, boolean metric) {
        double[] p = point(q);
        JsonNode place = null;
        for (JsonNode candidate : places) {
            if (candidate.path("station").path("si").asText().equals(q.get("stationid"))) {
                place = candidate;
            }
        }
        if (place == null) {
            place = nearest(p);
        }
        ObjectNode station = station(place, p);
        ObjectNode reply = JSON.createObjectNode();
        ObjectNode o = reply.putObject("o");
        o.set("si", station.get("si"));
        o.set("pi", station.get("pi"));
        o.put("otls", LocalDateTime.now().format(TIME));
        o.put("otus", LocalDateTime.now(ZoneOffset.UTC).format(TIME));
        o.setAll((ObjectNode) place.get("now"));
        for (String key : new String[] {"t", "dp", "fl"}) {
            o.put(key, temperature(o.path(key).asDouble(), metric));
        }
        ObjectNode hl = reply.putObject("hl");
        hl.put("th", temperature(place.path("high").asDouble(), metric));
        hl.put("tl", temperature(place.path("low").asDouble(), metric));
        reply.set("s", station);
        return reply;
    }

    /** Day and night points for each day of the place's forecast, dated from today on. */
    private ObjectNode forecast(double[] p, boolean metric) {
        ObjectNode reply = JSON.createObjectNode();
        ArrayNode points = reply.putArray("dfp");
        LocalDate day = LocalDate.now();
        for (JsonNode d : nearest(p).path("forecast")) {
            points.add(forecastPoint(day + "T07:00:00", false, d.path("dayIc").asInt(),
                    temperature(d.path("high").asDouble(), metric), d.path("day").asText(), "High", metric));
            points.add(forecastPoint(day + "T19:00:00", true, d.path("nightIc").asInt(),
                    temperature(d.path("low").asDouble(), metric), d.path("night").asText(), "Low", metric));
            day = day.plusDays(1);
        }
        return reply;
    }

    /**
     * The 48 hours from the current one on, each from its day of the forecast: the temperature
     * climbs from the day's low at 05:00 to its high at 15:00 and falls back by 05:00; the icon is
     * the day's from 06:00 to 18:00, else the night's; a rain, storm or snow icon gives a 70%
     * chance of precipitation, any other 10%; humidity, wind and the feels-like offset are those
     * of the current conditions.
     */
    private ObjectNode hourly(double[] p, boolean metric) {
        JsonNode place = nearest(p);
        JsonNode now = place.path("now");
        ObjectNode reply = JSON.createObjectNode();
        ArrayNode points = reply.putArray("hfp");
        LocalDateTime hour = LocalDateTime.now().withMinute(0).withSecond(0).withNano(0);
        LocalDate today = hour.toLocalDate();
        for (int i = 0; i < 48; i++, hour = hour.plusHours(1)) {
            JsonNode day = place.path("forecast").path((int) (hour.toLocalDate().toEpochDay() - today.toEpochDay()));
            int h = hour.getHour();
            double warmth = h >= 5 && h < 15 ? (h - 5) / 10.0 : 1 - ((h + 9) % 24) / 14.0;
            double t = day.path("low").asDouble() + (day.path("high").asDouble() - day.path("low").asDouble()) * warmth;
            int icon = h >= 6 && h < 18 ? day.path("dayIc").asInt() : day.path("nightIc").asInt();
            ObjectNode point = points.addObject();
            point.put("hdls", hour.format(TIME));
            point.put("t", temperature(Math.round(t), metric));
            point.put("fl", temperature(Math.round(t + now.path("fl").asDouble() - now.path("t").asDouble()), metric));
            point.put("ic", icon);
            point.put("pp", icon == 12 || icon == 13 || icon == 16 || icon == 21 || icon == 24 ? 70 : 10);
            point.put("h", now.path("h").asDouble());
            point.put("ws", now.path("ws").asDouble());
            point.put("wd", now.path("wd").asDouble());
        }
        return reply;
    }

    private static ObjectNode forecastPoint(String localDate, boolean night, int icon, double t, String text,
                                            String highOrLow, boolean metric) {
        ObjectNode point = JSON.createObjectNode();
        point.put("dd", text + ". " + highOrLow + " " + Math.round(t) + (metric ? " C." : " F."));
        point.put("intp", night);
        point.put("sd", text);
        point.put("fdls", localDate);
        point.put("ic", icon);
        point.put("t", t);
        return point;
    }

    private static double temperature(double fahrenheit, boolean metric) {
        return metric ? Math.round((fahrenheit - 32) * 5 / 9) : fahrenheit;
    }

    private ObjectNode alerts(double[] p, Map<String, String> q) {
        ObjectNode reply = envelope();
        ObjectNode result = reply.putObject("r");
        result.put("aid", q.get("appInstanceId"));
        result.put("eml", q.get("emLocationId"));
        ArrayNode list = result.putArray("nl");
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        for (JsonNode a : nearest(p).path("alerts")) {
            ObjectNode alert = list.addObject();
            alert.put("id", a.path("id").asText());
            alert.put("nm", a.path("name").asText());
            alert.put("msg", a.path("message").asText());
            alert.put("ns", a.path("severity").asText());
            alert.put("pt", "standin");
            alert.put("idt", now.format(TIME));
            alert.put("edt", now.plusHours(a.path("hours").asLong(24)).format(TIME));
            alert.put("tz", "UTC");
        }
        return reply;
    }

    /** Places whose city or display name holds the search string, ignoring case. */
    private ObjectNode search(String searchString) {
        // The app URL-encodes the text and Retrofit encodes it again: one decode is done, undo the other.
        String once = searchString == null ? "" : searchString;
        String text = decode(once);
        if (text == null) {
            text = once.replace('+', ' ');
        }
        text = text.trim().toLowerCase(Locale.ROOT);
        ObjectNode reply = JSON.createObjectNode();
        ArrayNode list = reply.putArray("locations");
        for (JsonNode place : places) {
            JsonNode location = place.get("location");
            if (!text.isEmpty() && (location.path("cn").asText().toLowerCase(Locale.ROOT).contains(text)
                    || location.path("dcn").asText().toLowerCase(Locale.ROOT).contains(text))) {
                list.add(location);
            }
        }
        return reply;
    }

    private ObjectNode register(String body) {
        synchronized (this) {
            registrations.add(body);
        }
        ObjectNode reply = JSON.createObjectNode();
        reply.put("c", "200");
        reply.put("sc", "0");
        reply.putNull("e");
        reply.putObject("r").put("aid", UUID.randomUUID().toString());
        return reply;
    }

    private ObjectNode clog(String body) {
        synchronized (this) {
            events.add(body);
        }
        ObjectNode reply = JSON.createObjectNode();
        reply.put("c", 200);
        reply.put("e", "");
        return reply;
    }

    /** The place nearest to p (great-circle distance), if one lies within MAX_KM. */
    private JsonNode nearest(double[] p) {
        JsonNode best = null;
        double bestKm = MAX_KM;
        for (JsonNode place : places) {
            JsonNode location = place.path("location");
            double km = km(p, location.path("la").asDouble(), location.path("lo").asDouble());
            if (km <= bestKm) {
                best = place;
                bestKm = km;
            }
        }
        if (best == null) {
            throw new HttpError(404, "no place near " + p[0] + "," + p[1]);
        }
        return best;
    }

    /** The place's station with its distance "d" (km) from the point asked. */
    private static ObjectNode station(JsonNode place, double[] p) {
        ObjectNode station = place.get("station").deepCopy();
        station.put("d", Math.round(km(p, station.path("la").asDouble(), station.path("lo").asDouble()) * 10) / 10.0);
        return station;
    }

    private static double km(double[] p, double lat, double lon) {
        double dLat = Math.toRadians(lat - p[0]);
        double dLon = Math.toRadians(lon - p[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(p[0])) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** The point asked: "location=LAT,LON", or "latitude=LAT&longitude=LON" for the alerts. */
    private static double[] point(Map<String, String> q) {
        String location = q.containsKey("location") ? q.get("location") : q.get("latitude") + "," + q.get("longitude");
        try {
            String[] parts = location.split(",");
            return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            throw new HttpError(400, "no lat,lon in the request: " + location);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String name = decode(pair.substring(0, eq));
                    String value = decode(pair.substring(eq + 1));
                    q.put(name == null ? pair.substring(0, eq) : name, value == null ? pair.substring(eq + 1) : value);
                }
            }
        }
        return q;
    }

    /** URL-decodes s ("+" is a space), or null if s is no valid encoding. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return null;
        }
    }

    /** The request body as posted, if it is a JSON object. */
    private static String readJsonObject(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        try {
            JsonNode json = JSON.readTree(body);
            if (json != null && json.isObject()) {
                return body;
            }
        } catch (IOException e) {
            // answered below
        }
        throw new HttpError(400, "the body is no JSON object");
    }

    private static ObjectNode envelope() {
        ObjectNode reply = JSON.createObjectNode();
        reply.put("i", UUID.randomUUID().toString());
        reply.put("c", 200);
        reply.putNull("e");
        return reply;
    }

    private static ObjectNode error(int code, String message) {
        ObjectNode reply = JSON.createObjectNode();
        reply.put("c", code);
        reply.put("e", message);
        return reply;
    }
}
