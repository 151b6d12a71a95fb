// Stand-in for the host SDK's HTTP helper: a real GET with the given headers, giving status and body.
package com.hangame.hsp.util;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPInputStream;

public final class HttpUtil {
    public enum ResponseType {
        STRING
    }

    public static final class HttpResult {
        private final int mStatusCode;
        private final Object mContent;

        HttpResult(int statusCode, Object content) {
            mStatusCode = statusCode;
            mContent = content;
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        public Object getContent() {
            return mContent;
        }
    }

    private HttpUtil() {
    }

    /** Gives null when the server cannot be reached. */
    public static HttpResult queryRESTUrlWithGET(String url, List<NameValuePair> headers, ResponseType type) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            for (NameValuePair header : headers) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(body);
                in.close();
            }
            return new HttpResult(status, body.toString(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("HttpUtil", "GET " + url, e);
            return null;
        }
    }
}
