// Stand-in for the UPnP library org.cybergarage (not served by any registry here): an HTTP response.
package org.cybergarage.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The body is either bytes or a stream; a stream is sent to its end under the length set.
 */
public class HTTPResponse {
    private int statusCode = 200;
    private String contentType = "text/plain";
    private long contentLength = -1;
    private InputStream contentInputStream;
    private byte[] content = new byte[0];
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setContentInputStream(InputStream contentInputStream) {
        this.contentInputStream = contentInputStream;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public void setContent(String content) {
        this.content = content.getBytes(StandardCharsets.UTF_8);
    }

    public String getContentString() {
        return new String(content, StandardCharsets.UTF_8);
    }

    public void setHeader(String name, String value) {
        headers.put(name.toUpperCase(Locale.ROOT), value);
    }

    public String getHeaderValue(String name) {
        return headers.get(name.toUpperCase(Locale.ROOT));
    }

    void write(OutputStream out) throws IOException {
        long length = contentInputStream != null ? contentLength : content.length;
        // Every code gets one of three reason phrases chosen by range, so a 404 or 412 goes out as
        // "Bad Request" in this stub; CyberGarage's HTTPStatus gives each code its own phrase,
        // such as "Not Found".
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(statusCode).append(' ')
                .append(statusCode < 300 ? "OK" : statusCode < 500 ? "Bad Request" : "Server Error").append("\r\n");
        head.append("Content-Type: ").append(contentType).append("\r\n");
        if (length >= 0) {
            head.append("Content-Length: ").append(length).append("\r\n");
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (contentInputStream == null) {
            out.write(content);
        } else {
            // Read to the end of the stream, so a stream that reports progress sees its end.
            try (InputStream in = contentInputStream) {
                byte[] buffer = new byte[64 * 1024];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
        }
        out.flush();
    }
}
