package com.galrodor.lbs.indoorpositioning.api.common;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends one JSON request over HTTP and reads the JSON answer, with the default headers on every
 * call.
 */
public class ApiInvoker {
    private final Map<String, String> defaultHeaders = new LinkedHashMap<String, String>();
    private final Gson gson = new Gson();

    public void addDefaultHeader(String name, String value) {
        defaultHeaders.put(name, value);
    }

    /**
     * Calls the url with the method; a non-null body is sent as JSON. The answer is read as the
     * given type, or skipped when the type is null.
     */
    public <T> T invokeAPI(String url, String method, Object body, Class<T> type) throws ApiException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Accept", "application/json");
            for (Map.Entry<String, String> header : defaultHeaders.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream out = conn.getOutputStream();
                out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new ApiException(code, method + " " + url + " answered " + code);
            }
            String answer = read(conn.getInputStream());
            return (type == null) ? null : gson.fromJson(answer, type);
        } catch (IOException e) {
            throw new ApiException(method + " " + url + " failed: " + e.getMessage(), e);
        } catch (JsonParseException e) {
            throw new ApiException(method + " " + url + " gave an unreadable answer", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text, then closes it.
     */
    public static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int count;
            while ((count = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
