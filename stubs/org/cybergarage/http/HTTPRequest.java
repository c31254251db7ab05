// Stand-in for the UPnP library org.cybergarage (not served by any registry here): an HTTP request, received or sent.
package org.cybergarage.http;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A request an HTTPServer received: its method, URI (with the query), headers and body, and the
 * connection to answer on. The static send makes one request as a client.
 */
public class HTTPRequest {
    private final String method;
    private final String uri;
    private final Map<String, String> headers;
    private final byte[] content;
    private final OutputStream out;
    private boolean answered;

    HTTPRequest(String method, String uri, Map<String, String> headers, byte[] content, OutputStream out) {
        this.method = method;
        this.uri = uri;
        this.headers = headers;
        this.content = content;
        this.out = out;
    }

    public String getMethod() {
        return method;
    }

    public String getURI() {
        return uri;
    }

    public String getHeaderValue(String name) {
        return headers.get(name.toUpperCase(Locale.ROOT));
    }

    public String getContentString() {
        return new String(content, StandardCharsets.UTF_8);
    }

    public ParameterList getParameterList() {
        ParameterList list = new ParameterList();
        int query = uri.indexOf('?');
        if (query >= 0) {
            for (String pair : uri.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                list.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return list;
    }

    /**
     * Sends the response; false when the connection failed.
     */
    public boolean post(HTTPResponse response) {
        answered = true;
        try {
            response.write(out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean returnResponse(int statusCode) {
        HTTPResponse response = new HTTPResponse();
        response.setStatusCode(statusCode);
        return post(response);
    }

    public boolean returnBadRequest() {
        return returnResponse(400);
    }

    boolean isAnswered() {
        return answered;
    }

    /**
     * Sends one request (headers given as name, value pairs) and reads the whole answer; null when
     * the server can't be reached or answers no HTTP.
     */
    public static HTTPResponse send(String method, String url, String content, String... headerPairs) {
        try {
            URL target = new URL(url);
            int port = target.getPort() == -1 ? 80 : target.getPort();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(target.getHost(), port), 5000);
                socket.setSoTimeout(60000);
                byte[] body = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
                StringBuilder head = new StringBuilder(method).append(' ')
                        .append(target.getFile().isEmpty() ? "/" : target.getFile()).append(" HTTP/1.1\r\n");
                head.append("HOST: ").append(target.getHost()).append(':').append(port).append("\r\n");
                for (int i = 0; i + 1 < headerPairs.length; i += 2) {
                    head.append(headerPairs[i]).append(": ").append(headerPairs[i + 1]).append("\r\n");
                }
                head.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
                OutputStream out = socket.getOutputStream();
                out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
                out.flush();
                InputStream in = new BufferedInputStream(socket.getInputStream());
                String[] status = readLine(in).split(" ");
                HTTPResponse response = new HTTPResponse();
                response.setStatusCode(Integer.parseInt(status[1]));
                Map<String, String> headers = readHeaders(in);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    response.setHeader(header.getKey(), header.getValue());
                }
                response.setContent(readBody(in, headers, true));
                return response;
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c = in.read();
        if (c == -1) {
            return null;
        }
        for (; c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /**
     * Header names in upper case.
     */
    static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toUpperCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /**
     * Reads Content-Length bytes; without that header, nothing or (toEnd) all up to the end.
     */
    static byte[] readBody(InputStream in, Map<String, String> headers, boolean toEnd) throws IOException {
        // Chunked bodies are not decoded in this stub: without Content-Length, the body is read
        // raw to the end of the stream or taken as empty, unlike the library, which reads chunked
        // transfer encoding.
        String length = headers.get("CONTENT-LENGTH");
        if (length == null) {
            return toEnd ? in.readAllBytes() : new byte[0];
        }
        byte[] body = new byte[Integer.parseInt(length)];
        int read = 0;
        while (read < body.length) {
            int n = in.read(body, read, body.length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        return read == body.length ? body : Arrays.copyOf(body, read);
    }
}
