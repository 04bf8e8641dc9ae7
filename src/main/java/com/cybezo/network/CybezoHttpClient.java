package com.cybezo.network;

import com.cybezo.baseutils.ConstValues;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * The transfers of files (downloads and multipart uploads), over HttpURLConnection with the
 * answer as an httpcore HttpResponse. A transfer stays registered under its url until
 * disConnection(url), so isConnected tells whether one to that url is under way, and
 * disConnection aborts it.
 */
public class CybezoHttpClient {
    private static final int CONNECT_TIMEOUT = 30 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;
    private static final Map<String, HttpURLConnection> connections = new ConcurrentHashMap<String, HttpURLConnection>();

    public static boolean isConnected(String url) {
        return connections.containsKey(url);
    }

    public static void disConnection(String url) {
        HttpURLConnection connection = connections.remove(url);
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * GETs url. The answer's content is read from the open connection, so the caller calls
     * disConnection(url) when done with it.
     *
     * @param acceptGzip false asks for the plain bytes, so the content length is the file's
     */
    public static HttpResponse sendRequest(String url, boolean acceptGzip, String token) throws IOException {
        HttpURLConnection connection = open(url, token);
        if (!acceptGzip) {
            connection.setRequestProperty("Accept-Encoding", "identity");
        }
        return toResponse(connection, false);
    }

    /**
     * POSTs entity (e.g. a multipart body) to url. The answer is read in full before returning.
     */
    public static HttpResponse sendPost(String url, String token, HttpEntity entity) throws IOException {
        HttpURLConnection connection = open(url, token);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (entity.getContentType() != null) {
                connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            }
            long length = entity.getContentLength();
            if (length >= 0) {
                connection.setFixedLengthStreamingMode(length);
            } else {
                connection.setChunkedStreamingMode(4096);
            }
            OutputStream out = connection.getOutputStream();
            entity.writeTo(out);
            out.close();
            return toResponse(connection, true);
        } finally {
            connections.remove(url, connection);
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        if (token != null && token.length() > 0) {
            connection.setRequestProperty(ConstValues.Auth_Token, token);
        }
        connections.put(url, connection);
        return connection;
    }

    private static HttpResponse toResponse(HttpURLConnection connection, boolean readAll) throws IOException {
        int code = connection.getResponseCode();
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, code, connection.getResponseMessage()));
        InputStream content = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        BasicHttpEntity entity = new BasicHttpEntity();
        entity.setContentType(connection.getContentType());
        if (readAll) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (content != null) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = content.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
                content.close();
            }
            entity.setContent(new ByteArrayInputStream(bytes.toByteArray()));
            entity.setContentLength(bytes.size());
        } else {
            entity.setContent(content != null ? content : new ByteArrayInputStream(new byte[0]));
            entity.setContentLength(content != null ? connection.getContentLengthLong() : 0);
        }
        response.setEntity(entity);
        return response;
    }
}
