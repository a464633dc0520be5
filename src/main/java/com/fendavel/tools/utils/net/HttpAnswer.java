/*
 * Sends one HTTP request through HttpURLConnection and reads the whole reply into an immutable
 * pair of status and body. The map overload URL-encodes its params with form and delegates to the
 * content overload. That overload posts when there is content and otherwise sends the default GET.
 * read can also serve a connection set up elsewhere, and fetch always disconnects afterwards, on
 * success or failure.
 */
package com.fendavel.tools.utils.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The POST (a form, or a body of a given type) that the SDK's parts share, and its answer: the status
 * and the body (of an error answer too). Blocking: call it off the main thread.
 */
public class HttpAnswer {
    /**
     * The HTTP status code, e.g. 200 or 404.
     */
    public final int status;
    /**
     * The body decoded as UTF-8; "" when the server sent none.
     */
    public final String body;

    private HttpAnswer(int status, String body) {
        this.status = status;
        this.body = body;
    }

    /** Posts params as a UTF-8 form to url (a GET of url when params is null). */
    public static HttpAnswer fetch(String url, Map<String, String> params, int timeoutMillis) throws IOException {
        return fetch(url, "application/x-www-form-urlencoded", params == null ? null : form(params), timeoutMillis);
    }

    /** Posts content, UTF-8, as contentType to url (a GET of url when content is null). */
    public static HttpAnswer fetch(String url, String contentType, String content, int timeoutMillis) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The same limit applies separately to connecting and to each read, so a slow reply
            // can take longer than timeoutMillis in total.
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            if (content != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // Closing the stream completes the body before the response is read.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(content.getBytes("UTF-8"));
                }
            }
            return read(conn);
        } finally {
            conn.disconnect();
        }
    }

    /** The answer to a request already sent on conn (left connected). */
    public static HttpAnswer read(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        // Codes of 400 and above carry their body on the error stream, since getInputStream throws
        // for them.
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getErrorStream can be null, for example when the error reply has no body, which leaves
        // the body empty.
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            in.close();
        }
        return new HttpAnswer(status, body.toString("UTF-8"));
    }

    /** The form body: key=value pairs, URL-encoded as UTF-8, joined by '&'; a null value is sent as "". */
    public static String form(Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // The separator goes before every pair but the first, e.g. entries a="1" and b="x
                // y" give "a=1&b=x+y".
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}
