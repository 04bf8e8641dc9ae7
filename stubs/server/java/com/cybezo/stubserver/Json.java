// Part of the stand-in for the app vendor's cloud server (see StubServer).
package com.cybezo.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers of the server stand-in: success and error bodies, and the parameters of a request
 * read from its query string and its form, JSON or multipart body.
 */
final class Json {

    private Json() {
    }

    /**
     * An error answer: HTTP status plus a NetExcep name and a text.
     */
    static class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    static ApiError err(int status, String code, String msg) {
        return new ApiError(status, code, msg);
    }

    static JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("success", true);
        return o;
    }

    /**
     * {"success":false,"errors":[{"code":"...","msg":"..."}]}, what NetworkException(String) reads.
     */
    static String errorBody(String code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("success", false);
        JSONArray errors = new JSONArray();
        JSONObject e = new JSONObject(true);
        e.put("code", code);
        e.put("msg", msg);
        errors.add(e);
        o.put("errors", errors);
        return o.toJSONString();
    }

    /**
     * One uploaded part of a multipart body.
     */
    static class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /**
     * A request's method, path (without an /api/vN prefix), parameters, files and token.
     */
    static class Req {
        String method;
        String path;
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        final Map<String, Part> files = new LinkedHashMap<String, Part>();
        String token;

        void add(String key, String value) {
            if (key.endsWith("[]")) {
                key = key.substring(0, key.length() - 2);
            }
            List<String> list = params.get(key);
            if (list == null) {
                list = new ArrayList<String>();
                params.put(key, list);
            }
            list.add(value);
        }

        boolean has(String key) {
            return str(key) != null;
        }

        /**
         * The first non-empty value of the first key that has one.
         */
        String str(String... keys) {
            for (String key : keys) {
                List<String> list = params.get(key);
                if (list != null) {
                    for (String v : list) {
                        if (v != null && !"".equals(v) && !"null".equals(v)) {
                            return v;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Like str, but keeps an empty value ("" is returned for a key given empty).
         */
        String raw(String... keys) {
            for (String key : keys) {
                List<String> list = params.get(key);
                if (list != null && !list.isEmpty()) {
                    return list.get(0) == null ? "" : list.get(0);
                }
            }
            return null;
        }

        String need(String... keys) {
            String v = str(keys);
            if (v == null) {
                throw err(400, "unknown", "missing parameter " + keys[0]);
            }
            return v;
        }

        long lng(long def, String... keys) {
            String v = str(keys);
            if (v == null) {
                return def;
            }
            return parseLong(v, keys[0]);
        }

        long needLong(String... keys) {
            return parseLong(need(keys), keys[0]);
        }

        boolean bool(boolean def, String... keys) {
            String v = str(keys);
            if (v == null) {
                return def;
            }
            return "1".equals(v) || "true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v) || "on".equalsIgnoreCase(v);
        }

        /**
         * All values of the keys, each split on commas, with JSON arrays opened.
         */
        List<String> list(String... keys) {
            List<String> out = new ArrayList<String>();
            for (String key : keys) {
                List<String> list = params.get(key);
                if (list == null) {
                    continue;
                }
                for (String v : list) {
                    if (v == null) {
                        continue;
                    }
                    String t = v.trim();
                    if (t.startsWith("[")) {
                        try {
                            JSONArray arr = JSON.parseArray(t);
                            for (Object o : arr) {
                                if (o != null) {
                                    out.add(String.valueOf(o).trim());
                                }
                            }
                            continue;
                        } catch (Exception e) {
                            t = t.replace("[", "").replace("]", "").replace("\"", "");
                        }
                    }
                    for (String s : t.split(",")) {
                        if (s.trim().length() > 0) {
                            out.add(s.trim());
                        }
                    }
                }
            }
            return out;
        }

        List<Long> longs(String... keys) {
            List<Long> out = new ArrayList<Long>();
            for (String s : list(keys)) {
                out.add(parseLong(s, keys[0]));
            }
            return out;
        }
    }

    static long parseLong(String v, String name) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw err(400, "unknown", "bad number for " + name + ": " + v);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        // The app's ServerAddr ends in /api/v1; the stand-in serves the paths with or without it.
        if (path.matches("^/api/v\\d+(/.*)?$")) {
            path = path.replaceFirst("^/api/v\\d+", "");
        }
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        req.path = path;
        parseForm(req, ex.getRequestURI().getRawQuery());
        Headers headers = ex.getRequestHeaders();
        req.token = headers.getFirst("Auth-Token");
        byte[] body = readAll(ex.getRequestBody());
        String type = headers.getFirst("Content-Type");
        if (body.length > 0) {
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(req, type, body);
            } else if (type != null && type.toLowerCase().contains("json")
                    || (type == null || type.startsWith("text/")) && body[0] == '{') {
                parseJsonBody(req, new String(body, StandardCharsets.UTF_8));
            } else {
                parseForm(req, new String(body, StandardCharsets.UTF_8));
            }
        }
        if (req.token == null) {
            req.token = req.str("auth_token", "Auth-Token");
        }
        return req;
    }

    static void parseForm(Req req, String form) throws UnsupportedEncodingException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            req.add(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static void parseJsonBody(Req req, String text) {
        JSONObject o;
        try {
            o = JSON.parseObject(text);
        } catch (Exception e) {
            throw err(400, "unknown", "bad JSON body");
        }
        if (o == null) {
            return;
        }
        for (Map.Entry<String, Object> e : o.entrySet()) {
            Object v = e.getValue();
            if (v == null) {
                continue;
            }
            if (v instanceof JSONArray) {
                req.add(e.getKey(), ((JSONArray) v).toJSONString());
            } else if (v instanceof Boolean) {
                req.add(e.getKey(), ((Boolean) v) ? "1" : "0");
            } else {
                req.add(e.getKey(), v instanceof JSONObject ? ((JSONObject) v).toJSONString() : String.valueOf(v));
            }
        }
    }

    static void parseMultipart(Req req, String type, byte[] body) throws UnsupportedEncodingException {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            throw err(400, "unknown", "multipart without boundary");
        }
        String boundary = type.substring(b + 9);
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        boundary = boundary.trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            // skip the CRLF after the boundary
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int next = indexOf(body, delim, dataStart);
            if (next < 0) {
                break;
            }
            int dataEnd = next - 2; // the CRLF before the boundary
            if (dataEnd < dataStart) {
                dataEnd = dataStart;
            }
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            if (name != null) {
                if (filename != null) {
                    req.files.put(name, new Part(filename, data));
                } else {
                    req.add(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String piece : line.split(";")) {
                String p = piece.trim();
                if (p.startsWith(key + "=")) {
                    String v = p.substring(key.length() + 1);
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
