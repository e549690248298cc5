// Stand-in for com.http.async.client.HttpRequestClient, a renamed async HTTP client (not served
// under this name). A small working replacement over java.net.HttpURLConnection with the members
// net/ApiClient calls: each request runs on a background thread, so the JVM's http.proxyHost and
// http.proxyPort settings apply, and its result goes to the handler's Looper.
package com.http.async.client;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpRequestClient {

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpRequestClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    private int timeout = 10000;

    /** Connect and read timeout in milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * POSTs entity (or an empty body) to url with the given headers. A null contentType sends the
     * entity's own content type. A 2xx answer goes to onSuccess; any other status, or no answer
     * (code 0), goes to onFailure.
     */
    public void post(Context context, final String url, final Header[] headers, final HttpEntity entity,
            final String contentType, final HttpResponseHandler handler) {
        handler.deliver(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(url, headers, entity, contentType, handler);
            }
        });
    }

    private void execute(String url, Header[] headers, HttpEntity entity, String contentType,
            final HttpResponseHandler handler) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (headers != null) {
                for (Header header : headers) {
                    connection.setRequestProperty(header.getName(), header.getValue());
                }
            }
            if (contentType == null && entity != null && entity.getContentType() != null) {
                contentType = entity.getContentType().getValue();
            }
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            OutputStream out = connection.getOutputStream();
            if (entity != null) {
                entity.writeTo(out);
            }
            out.close();

            final int code = connection.getResponseCode();
            final Header[] responseHeaders = readHeaders(connection);
            final byte[] body = readBody(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (code >= 200 && code < 300) {
                handler.deliver(new Runnable() {
                    @Override
                    public void run() {
                        handler.onSuccess(code, responseHeaders, body);
                    }
                });
            } else {
                final IOException error = new IOException("HTTP " + code + " from " + url);
                handler.deliver(new Runnable() {
                    @Override
                    public void run() {
                        handler.onFailure(code, responseHeaders, body, error);
                    }
                });
            }
        } catch (final IOException e) {
            handler.deliver(new Runnable() {
                @Override
                public void run() {
                    handler.onFailure(0, null, null, e);
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Header[] readHeaders(HttpURLConnection connection) {
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            // The status line is listed under a null name.
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    headers.add(new BasicHeader(field.getKey(), value));
                }
            }
        }
        return headers.toArray(new Header[headers.size()]);
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        return body.toByteArray();
    }
}
