// Stand-in for the UPnP library org.cybergarage (not served by any registry here): a small HTTP server.
package org.cybergarage.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.function.Consumer;

import org.cybergarage.net.HostInterface;

/**
 * Listens on HostInterface's address and hands each request, one connection each, to a
 * listener on its own thread. A request the listener leaves unanswered gets 404, one it fails on
 * gets 500.
 */
public class HTTPServer {
    private final String host = HostInterface.getHostAddress();
    private ServerSocket serverSocket;

    /**
     * Binds to the port, or when it is taken to the next free one of the following hundred, else
     * to any free port (port 0 asks for any free port at once).
     */
    public boolean open(int port) {
        for (int candidate = port; ; candidate = candidate >= port + 99 ? 0 : candidate + 1) {
            ServerSocket socket = null;
            try {
                socket = new ServerSocket();
                socket.bind(new InetSocketAddress(host, candidate));
                serverSocket = socket;
                return true;
            } catch (IOException | IllegalArgumentException e) {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException ignored) {
                    // nothing was bound
                }
                if (candidate == 0) {
                    return false;
                }
            }
        }
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void start(Consumer<HTTPRequest> listener) {
        ServerSocket socket = serverSocket;
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket connection = socket.accept();
                    Thread worker = new Thread(() -> serve(connection, listener), "UPnP HTTP request");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "UPnP HTTP server " + socket.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void close() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void serve(Socket connection, Consumer<HTTPRequest> listener) {
        try (Socket socket = connection) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String line = HTTPRequest.readLine(in);
            String[] requestLine = line == null ? new String[0] : line.split(" ");
            if (requestLine.length < 2) {
                return;
            }
            Map<String, String> headers = HTTPRequest.readHeaders(in);
            byte[] body = HTTPRequest.readBody(in, headers, false);
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            HTTPRequest request = new HTTPRequest(requestLine[0], requestLine[1], headers, body, out);
            try {
                listener.accept(request);
            } catch (RuntimeException e) {
                if (!request.isAnswered()) {
                    request.returnResponse(500);
                }
            }
            if (!request.isAnswered()) {
                request.returnResponse(404);
            }
        } catch (IOException | RuntimeException e) {
            // the peer went away
        }
    }
}
