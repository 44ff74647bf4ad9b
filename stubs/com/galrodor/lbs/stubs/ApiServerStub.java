/*
 * Stand-in for the SDK's server, which can't be had here: a small HTTP server on a loopback port
 * that answers the server API from its own sample data (stubs/data.json), serves the map files
 * that its location list names, and keeps the measurements and geofence events it is sent. The
 * credential check (getWlanVendor) is a licence check and always answers 401.
 */
package com.galrodor.lbs.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApiServerStub {
    private final HttpServer server;
    private final File dir;
    private final JsonObject data;
    private final Set<String> mapFiles = new HashSet<String>();

    /** Every request, as "METHOD /path?query", in the order it came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The wlanMeasurements entries stored through saveWlanMeasurements. */
    public final List<JsonObject> measurements = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** The geofenceEventInfos entries stored through registerGeofenceEvents. */
    public final List<JsonObject> geofenceEvents = Collections.synchronizedList(new ArrayList<JsonObject>());

    /**
     * A server on the loopback port (0 for any free one) with the data of dir/data.json.
     */
    public ApiServerStub(int port, File dir) throws IOException {
        this.dir = dir;
        this.data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        collectMapFiles(data.getAsJsonArray("locations"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ApiServerStub stub = new ApiServerStub(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs"));
        stub.start();
        System.out.println("Server stand-in listening on " + stub.getEndpoint());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + getPort();
    }

    private void collectMapFiles(JsonArray locations) {
        for (JsonElement element : locations) {
            JsonObject location = element.getAsJsonObject();
            for (String key : new String[]{"map2D", "map3D"}) {
                if (location.has(key) && !location.get(key).isJsonNull()) {
                    mapFiles.add(location.get(key).getAsString());
                }
            }
            if (location.has("children")) {
                collectMapFiles(location.getAsJsonArray("children"));
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String request = method + " " + path + (query == null ? "" : "?" + query);
        requests.add(request);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String line;
        try {
            if (path.equals("/api/rest/wlan/getWlanVendor")) {
                line = answer(exchange, 401, "{\"error\":\"credentials could not be verified\"}", "401, credentials refused");
            } else if (path.startsWith("/api/rest/")) {
                if (exchange.getRequestHeaders().getFirst("X-API-KEY") == null
                        || exchange.getRequestHeaders().getFirst("X-CLIENT-ID") == null) {
                    line = answer(exchange, 401, "{\"error\":\"X-API-KEY and X-CLIENT-ID are required\"}", "401, headers missing");
                } else {
                    line = api(exchange, method, path, query, body);
                }
            } else if (method.equals("GET") && mapFiles.contains(path.substring(1))) {
                byte[] file = Files.readAllBytes(new File(dir, path.substring(1)).toPath());
                exchange.sendResponseHeaders(200, file.length);
                exchange.getResponseBody().write(file);
                line = "200, map file of " + file.length + " bytes";
            } else {
                line = answer(exchange, 404, "{\"error\":\"not found\"}", "404");
            }
        } catch (RuntimeException e) {
            line = answer(exchange, 400, "{\"error\":\"bad request\"}", "400, " + e);
        }
        exchange.close();
        System.out.println("stub: " + request + " -> " + line);
    }

    private String api(HttpExchange exchange, String method, String path, String query, byte[] body) throws IOException {
        JsonObject result = new JsonObject();
        String what;
        if (method.equals("POST") && path.equals("/api/rest/wlan/getWlanLocationId")) {
            JsonObject request = json(body);
            JsonArray ids = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("beacons")) {
                JsonObject beacon = element.getAsJsonObject();
                if (beacon.get("uuid").getAsString().equalsIgnoreCase(request.get("uuid").getAsString())
                        && beacon.get("major").equals(request.get("major"))
                        && beacon.get("minor").equals(request.get("minor"))
                        && !ids.contains(beacon.get("locationId"))) {
                    ids.add(beacon.get("locationId"));
                }
            }
            result.add("locationIds", ids);
            what = "location ids " + ids;
        } else if (method.equals("GET") && path.equals("/api/rest/wlan/getWlanLocations")) {
            long locationId = Long.parseLong(query.replaceAll(".*locationId=([0-9-]+).*", "$1"));
            JsonArray locations = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("beacons")) {
                JsonObject beacon = element.getAsJsonObject();
                if (beacon.get("locationId").getAsLong() == locationId) {
                    JsonObject info = new JsonObject();
                    for (String key : new String[]{"id", "uuid", "major", "minor", "txPower"}) {
                        info.add(key, beacon.get(key));
                    }
                    info.addProperty("type", 1);
                    JsonObject location = new JsonObject();
                    location.add("x", beacon.get("x"));
                    location.add("y", beacon.get("y"));
                    location.add("wlanInfo", info);
                    locations.add(location);
                }
            }
            result.add("wlanLocations", locations);
            what = locations.size() + " beacons of location " + locationId;
        } else if (method.equals("POST") && path.equals("/api/rest/wlan/saveWlanMeasurements")) {
            JsonObject request = json(body);
            int readings = 0;
            for (JsonElement element : request.getAsJsonArray("wlanMeasurements")) {
                measurements.add(element.getAsJsonObject());
                readings += element.getAsJsonObject().getAsJsonArray("measurments").size();
            }
            result.addProperty("inserted", readings);
            what = "stored " + readings + " readings in " + request.getAsJsonArray("wlanMeasurements").size() + " beacon entries";
        } else if (method.equals("GET") && path.equals("/api/rest/geofence/getGeofenceList")) {
            result.add("geofences", data.getAsJsonArray("geofences"));
            what = data.getAsJsonArray("geofences").size() + " geofences";
        } else if (method.equals("POST") && path.equals("/api/rest/geofence/registerGeofenceEvents")) {
            JsonObject request = json(body);
            JsonArray events = request.getAsJsonArray("geofenceEventInfos");
            for (JsonElement element : events) {
                geofenceEvents.add(element.getAsJsonObject());
            }
            result.addProperty("inserted", events.size());
            what = "stored " + events.size() + " geofence events";
        } else if (method.equals("GET") && path.equals("/api/rest/location/getLocationList")) {
            result.add("locations", data.getAsJsonArray("locations"));
            what = "location tree of " + data.getAsJsonArray("locations").size() + " roots";
        } else {
            return answer(exchange, 404, "{\"error\":\"no such call\"}", "404, no such call");
        }
        return answer(exchange, 200, result.toString(), "200, " + what);
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String answer(HttpExchange exchange, int status, String json, String line) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        return line;
    }
}
