package kd.ai.aicc.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for an algorithm instance: a small HTTP server on 127.0.0.1 that answers any POST
 * with each word of the body on its own line, upper-cased, flushing each line after a short
 * pause, so that a stream can be watched and stopped.
 */
public class AlgorithmServer {

    /** Starts it on the port (0 takes a free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                for (String word : body.isEmpty() ? new String[0] : body.split("\\s+")) {
                    Thread.sleep(100);
                    out.write((word.toUpperCase(Locale.ROOT) + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (IOException | InterruptedException e) {
                // the caller stopped reading
            }
        });
        server.start();
        return server;
    }
}
