/*
 * Stand-in for the two servers Helpush talks to, which can't be reached here: the app's backend
 * (FenvetorAPI: weather/ and currency/) and the places web service (PlaceAPI: autocomplete/json and
 * details/json). It serves them on 127.0.0.1 from its data files beside it: cities.csv (place id,
 * name, country, coordinates and one weather line each) and rates.csv (units of each currency per
 * one USD). Run: java stubs/HelpushStubServer.java [port]   (port 8080 by default)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HelpushStubServer {

    /** Forecast slots served, three hours apart from the current one; the popup reads five. */
    static final int SLOTS = 5;
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final List<String[]> cities = new ArrayList<>();
    static final Map<String, Double> rates = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        Path dir = Path.of(System.getProperty("stubs.dir", "stubs"));
        cities.addAll(rows(dir.resolve("cities.csv")));
        for (String[] row : rows(dir.resolve("rates.csv"))) {
            rates.put(row[0], Double.parseDouble(row[1]));
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", HelpushStubServer::handle);
        server.start();
        System.out.println("Helpush stub server on http://127.0.0.1:" + port + "/");
    }

    static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split(","));
            }
        }
        return rows;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body;
        int status = 200;
        try {
            if (path.startsWith("/weather")) {
                body = weather(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")),
                        "imperial".equals(query.get("units")));
            } else if (path.startsWith("/currency")) {
                body = currency(query.getOrDefault("currency", ""));
            } else if (path.startsWith("/autocomplete/json")) {
                body = autocomplete(query.getOrDefault("input", ""));
            } else if (path.startsWith("/details/json")) {
                body = details(query.getOrDefault("placeid", ""));
            } else {
                status = 404;
                body = "{\"error\":\"no such path\"}";
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            status = e instanceof NotFound ? 404 : 400;
            body = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        System.out.println(status + " " + exchange.getRequestURI());
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(String raw) {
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

    /** The nearest city's weather line, for the current three-hour slot and the ones after it. */
    static String weather(double lat, double lon, boolean imperial) {
        String[] city = cities.get(0);
        double best = Double.MAX_VALUE;
        for (String[] candidate : cities) {
            double dLat = Double.parseDouble(candidate[3]) - lat;
            double dLon = (Double.parseDouble(candidate[4]) - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < best) {
                best = distance;
                city = candidate;
            }
        }
        LocalDateTime slot = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        slot = slot.minusHours(slot.getHour() % 3);
        StringBuilder json = new StringBuilder("{\"weatherModelList\":[");
        for (int i = 0; i < SLOTS; i++, slot = slot.plusHours(3)) {
            int hour = slot.getHour();
            // Warmest at 15:00, coldest at 03:00, three degrees either side of the city's line.
            double celsius = Double.parseDouble(city[8]) + 3 * Math.cos(2 * Math.PI * (hour - 15) / 24);
            double temp = imperial ? celsius * 9 / 5 + 32 : celsius;
            String icon = city[7] + (hour >= 6 && hour < 18 ? "d" : "n");
            json.append(i == 0 ? "" : ",")
                    .append(String.format(Locale.US, "{\"temp\":%.1f,\"date\":\"%s\",", temp, slot.format(DATE)))
                    .append(String.format("\"description\":[{\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s\"}]}",
                            city[5], city[6], icon));
        }
        return json.append("]}").toString();
    }

    /** USD_EUR gives how many EUR one USD buys: rate[EUR] / rate[USD]. */
    static String currency(String pair) {
        String[] codes = pair.split("_");
        if (codes.length != 2 || !rates.containsKey(codes[0]) || !rates.containsKey(codes[1])) {
            throw new NotFound("unknown currency pair " + pair);
        }
        return String.format(Locale.US, "{\"value\":\"%.4f\"}", rates.get(codes[1]) / rates.get(codes[0]));
    }

    static String autocomplete(String input) {
        StringBuilder json = new StringBuilder("{\"predictions\":[");
        String prefix = input.toLowerCase(Locale.ROOT);
        int found = 0;
        for (String[] city : cities) {
            if (!prefix.isEmpty() && city[1].toLowerCase(Locale.ROOT).startsWith(prefix)) {
                json.append(found++ == 0 ? "" : ",").append(String.format(
                        "{\"description\":\"%s, %s\",\"place_id\":\"%s\"}", city[1], city[2], city[0]));
            }
        }
        return json.append("],\"status\":\"").append(found > 0 ? "OK" : "ZERO_RESULTS").append("\"}").toString();
    }

    static String details(String placeId) {
        for (String[] city : cities) {
            if (city[0].equals(placeId)) {
                // Only the location is returned here, whereas the public place details response
                // also carries fields such as the place name and formatted address.
                return "{\"result\":{\"geometry\":{\"location\":{\"lat\":" + city[3] + ",\"lng\":" + city[4]
                        + "}}},\"status\":\"OK\"}";
            }
        }
        return "{\"status\":\"NOT_FOUND\"}";
    }

    static class NotFound extends IllegalArgumentException {
        NotFound(String message) {
            super(message);
        }
    }
}
