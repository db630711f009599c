/*
 * Stand-in for the licence server that the app asks for the device key, the MAC registration
 * and the device's playlists. It refuses every request (HTTP 403, the device is not activated)
 * and never hands out a key or a playlist. It records each request it got, so that a test can
 * see what arrived (e.g. the MAC). It listens on 127.0.0.1 with a free port.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class LicenceServer {

    private final HttpServer http;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private LicenceServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                    + new String(ex.getRequestBody().readAllBytes(), UTF_8));
            byte[] body = "{\"status\":false,\"message\":\"This device is not activated.\"}".getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(403, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
    }

    public static LicenceServer start() throws IOException {
        return new LicenceServer();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Each request got, in order: "<method> <raw path and query> <body>". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start().url());
    }
}
