/*
 * Stand-in for the SDK's log server and for the hosts downloads come from (outside servers that
 * can't be had here): an HTTP server on 127.0.0.1 at a free port. It keeps the body of every POST
 * and answers {"message":"success"}, or {"message":"error"} while told to fail; a GET gets the
 * file of that path from the folder it serves, or 404.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class StubServer {
    private final HttpServer server;
    private final File folder;
    private final List<String> payloads = new ArrayList<>();
    private volatile boolean failing;

    private StubServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server; folder (may be null) is what GET requests are served from.
     */
    public static StubServer start(File folder) throws IOException {
        return new StubServer(folder);
    }

    /**
     * "http://127.0.0.1:port", the value for the SDK's log_host setting or a download URL's start.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public synchronized List<String> payloads() {
        return new ArrayList<>(payloads);
    }

    /**
     * Waits up to timeoutMs for at least count payloads, then returns all received so far.
     */
    public synchronized List<String> awaitPayloads(int count, long timeoutMs) throws InterruptedException {
        for (long waited = 0; payloads.size() < count && waited < timeoutMs; waited += 20) {
            wait(20);
        }
        return payloads();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                payloads.add(body);
                notifyAll();
            }
            byte[] answer = (failing ? "{\"message\":\"error\"}" : "{\"message\":\"success\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
            return;
        }
        File file = folder == null ? null : new File(folder, exchange.getRequestURI().getPath());
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}
