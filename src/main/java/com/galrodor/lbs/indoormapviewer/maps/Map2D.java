package com.galrodor.lbs.indoormapviewer.maps;

import com.galrodor.lbs.indoormapviewer.common.Point2D;
import com.galrodor.lbs.indoormapviewer.common.Route;
import com.galrodor.lbs.indoorpositioning.api.common.ApiInvoker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * A floor map: the walkable graph of the floor (nodes joined by edges that can be walked both
 * ways) and the URL of its floor image.
 */
public class Map2D {
    public static final String KIND_PATH = "path";
    public static final String KIND_ELEVATOR = "elevator";
    public static final String KIND_STAIRS = "stairs";

    /** Location id of the building; floors of one building share it. */
    public final long parent_id;
    public final long id;
    public final URL map2D;

    private final Map<String, Point2D> nodes = new LinkedHashMap<String, Point2D>();
    private final Map<String, String> kinds = new HashMap<String, String>();
    private final Map<String, List<String>> edges = new HashMap<String, List<String>>();

    Map2D(Long parentId, Long id, URL map2D) {
        this.parent_id = (parentId == null) ? 0 : parentId;
        this.id = id;
        this.map2D = map2D;
    }

    /**
     * Reads the floor's graph from the JSON file at map3D: "nodes" (id, x, y, kind) and "edges"
     * (pairs of node ids).
     */
    public static Map2D Map2DFromURL(Long parentId, Long id, URL map3D, URL map2D) throws IOException, JSONException {
        JSONObject json = new JSONObject(ApiInvoker.read(map3D.openStream()));
        Map2D map = new Map2D(parentId, id, map2D);
        JSONArray nodes = json.getJSONArray("nodes");
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            String nodeId = node.getString("id");
            map.nodes.put(nodeId, new Point2D(node.getDouble("x"), node.getDouble("y")));
            map.kinds.put(nodeId, node.optString("kind", KIND_PATH));
            map.edges.put(nodeId, new ArrayList<String>());
        }
        JSONArray edges = json.getJSONArray("edges");
        for (int i = 0; i < edges.length(); i++) {
            JSONArray edge = edges.getJSONArray(i);
            String from = edge.getString(0);
            String to = edge.getString(1);
            map.edges.get(from).add(to);
            map.edges.get(to).add(from);
        }
        return map;
    }

    /**
     * The shortest walk along the edges from the node closest to from to the node closest to
     * to, as from, the nodes on the way, and to; null when no walk joins them.
     */
    public Route findRoute(Point2D from, Point2D to) {
        String start = closestNode(from, null);
        String goal = closestNode(to, null);
        if (start == null || goal == null) {
            return null;
        }
        final Map<String, Double> distances = new HashMap<String, Double>();
        Map<String, String> previous = new HashMap<String, String>();
        PriorityQueue<String> queue = new PriorityQueue<String>(11, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Double.compare(distances.get(a), distances.get(b));
            }
        });
        distances.put(start, 0.0);
        queue.add(start);
        while (!queue.isEmpty()) {
            String node = queue.poll();
            if (node.equals(goal)) {
                break;
            }
            for (String next : edges.get(node)) {
                double distance = distances.get(node) + nodes.get(node).distanceTo(nodes.get(next));
                if (!distances.containsKey(next) || distance < distances.get(next)) {
                    queue.remove(next);
                    distances.put(next, distance);
                    previous.put(next, node);
                    queue.add(next);
                }
            }
        }
        if (!distances.containsKey(goal)) {
            return null;
        }
        List<Point2D> points = new ArrayList<Point2D>();
        points.add(to);
        for (String node = goal; node != null; node = previous.get(node)) {
            points.add(nodes.get(node));
        }
        points.add(from);
        Collections.reverse(points);
        return new Route(points);
    }

    public Point2D findClosestElevator(Point2D position) {
        String node = closestNode(position, KIND_ELEVATOR);
        return (node == null) ? null : nodes.get(node);
    }

    public Point2D findClosestStairs(Point2D position) {
        String node = closestNode(position, KIND_STAIRS);
        return (node == null) ? null : nodes.get(node);
    }

    /**
     * The id of the node closest to the position, of the given kind or of any kind when kind is
     * null; null when there is none.
     */
    private String closestNode(Point2D position, String kind) {
        String closest = null;
        double minDistance = Double.MAX_VALUE;
        for (Map.Entry<String, Point2D> node : nodes.entrySet()) {
            double distance = node.getValue().distanceTo(position);
            if ((kind == null || kind.equals(kinds.get(node.getKey()))) && distance < minDistance) {
                minDistance = distance;
                closest = node.getKey();
            }
        }
        return closest;
    }
}
