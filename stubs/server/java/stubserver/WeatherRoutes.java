// Part of the stub server (stand-in for the weather service the app asks, OpenWeatherMap-shaped):
// current weather and the 3-hour forecast for a position, from data/weather/places.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * GET /data/2.5/weather?lat=..&lon=.. and /data/2.5/forecast?lat=..&lon=..: the answer is made
 * for the place of places.json nearest to the coordinates (its name, weather and temperature);
 * "coord" echoes the coordinates asked for. The forecast has 40 steps of 3 hours from the next
 * full step, temperatures following the local time of day. Missing or bad coordinates give 400.
 */
public final class WeatherRoutes {

    static final String PREFIX = "/data/2.5/";
    static final String PLACES = "weather/places.json";
    static final int FORECAST_STEPS = 40;
    private static final DateTimeFormatter DT_TXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    private WeatherRoutes() {
    }

    public static void install(StubServer server) {
        server.route("GET", PREFIX + "weather", req -> answer(server, req, false));
        server.route("GET", PREFIX + "forecast", req -> answer(server, req, true));
        // weather icons (/img/wn/<icon>@2x.png): one placeholder picture for every icon
        server.route("GET", "/img/wn/", req -> StubServer.Response.bytes(200, java.nio.file.Files.readAllBytes(
                new java.io.File(server.dataDir(), "files/cms/placeholder.png").toPath()), "image/png"));
    }

    private static StubServer.Response answer(StubServer server, StubServer.Request req, boolean forecast) throws IOException {
        double lat;
        double lon;
        try {
            // Only lat and lon are read from the query: an appid or units parameter is ignored, so
            // a missing key gets no 401 as it does from OpenWeatherMap, and temperatures come out
            // as stored in places.json rather than in Kelvin by default.
            lat = Double.parseDouble(req.query.get("lat"));
            lon = Double.parseDouble(req.query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            return error("wrong latitude or longitude");
        }
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            return error("wrong latitude or longitude");
        }
        JsonObject place = nearest(server, lat, lon);
        if (place == null) {
            return StubServer.Response.json(404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
        }
        JsonObject coord = new JsonObject();
        coord.addProperty("lat", lat);
        coord.addProperty("lon", lon);
        return StubServer.Response.json(200, forecast ? forecast(place, coord) : current(place, coord));
    }

    private static JsonObject current(JsonObject place, JsonObject coord) {
        JsonObject answer = new JsonObject();
        answer.add("coord", coord);
        answer.add("weather", weather(place.get("description").getAsString(), place.get("icon").getAsString()));
        // Here "main" holds only temp and humidity (the forecast's only temp), while
        // OpenWeatherMap also sends fields such as feels_like and pressure.
        JsonObject main = new JsonObject();
        main.addProperty("temp", place.get("temp").getAsDouble());
        main.addProperty("humidity", place.get("humidity").getAsInt());
        answer.add("main", main);
        answer.addProperty("dt", Instant.now().getEpochSecond());
        answer.addProperty("name", place.get("name").getAsString());
        answer.addProperty("cod", 200);
        return answer;
    }

    private static JsonObject forecast(JsonObject place, JsonObject coord) {
        Instant now = Instant.now().truncatedTo(ChronoUnit.HOURS);
        Instant step = now.plus(3 - now.atZone(ZoneOffset.UTC).getHour() % 3, ChronoUnit.HOURS);
        JsonArray dayPattern = place.getAsJsonArray("forecast");
        double temp = place.get("temp").getAsDouble();
        double range = place.get("temp_range").getAsDouble();
        double lon = coord.get("lon").getAsDouble();
        JsonArray list = new JsonArray();
        for (int i = 0; i < FORECAST_STEPS; i++, step = step.plus(3, ChronoUnit.HOURS)) {
            int utcHour = step.atZone(ZoneOffset.UTC).getHour();
            double localHour = utcHour + lon / 15.0;
            JsonObject entry = new JsonObject();
            entry.addProperty("dt", step.getEpochSecond());
            JsonObject main = new JsonObject();
            // warmest about 15:00 local time, coolest about 03:00
            main.addProperty("temp", Math.round((temp + range / 2 * Math.sin(2 * Math.PI * (localHour - 9) / 24)) * 10) / 10.0);
            entry.add("main", main);
            JsonArray pattern = dayPattern.get(utcHour / 3).getAsJsonArray();
            entry.add("weather", weather(pattern.get(0).getAsString(), pattern.get(1).getAsString()));
            entry.addProperty("dt_txt", DT_TXT.format(step));
            list.add(entry);
        }
        JsonObject city = new JsonObject();
        city.addProperty("name", place.get("name").getAsString());
        city.add("coord", coord);
        JsonObject answer = new JsonObject();
        answer.addProperty("cod", "200");
        answer.addProperty("cnt", FORECAST_STEPS);
        answer.add("list", list);
        answer.add("city", city);
        return answer;
    }

    private static JsonArray weather(String description, String icon) {
        // Each weather object has only description and icon, without the id and main fields that
        // OpenWeatherMap includes.
        JsonObject weather = new JsonObject();
        weather.addProperty("description", description);
        weather.addProperty("icon", icon);
        JsonArray array = new JsonArray();
        array.add(weather);
        return array;
    }

    private static JsonObject nearest(StubServer server, double lat, double lon) throws IOException {
        File file = new File(server.dataDir(), PLACES);
        if (!file.isFile()) {
            return null;
        }
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            for (var element : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("places")) {
                JsonObject place = element.getAsJsonObject();
                double dLat = place.get("lat").getAsDouble() - lat;
                double dLon = place.get("lon").getAsDouble() - lon;
                double distance = dLat * dLat + dLon * dLon;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = place;
                }
            }
        }
        return best;
    }

    private static StubServer.Response error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("cod", "400");
        answer.addProperty("message", message);
        return StubServer.Response.json(400, answer);
    }
}
