// Replacement for the ads config server that QTAds fetches from, which can't be had here.
// POST /agao.do with the form body bid=<package> answers 200 with <folder>/<bid>.json, and 404 for a
// bid that has no file. It listens on 127.0.0.1 only.
// On its own: java stubs/configserver/ConfigServer.java <port> <folder>   (port 0 picks a free one)
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ConfigServer {
    private final HttpServer server;

    private ConfigServer(HttpServer server) {
        this.server = server;
    }

    /** Starts serving the <bid>.json files of folder on 127.0.0.1:port. */
    public static ConfigServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/agao.do", exchange -> answer(exchange, folder));
        server.start();
        return new ConfigServer(server);
    }

    /** The URL to give QTAds.configUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/agao.do";
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, File folder) throws IOException {
        String bid = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                if (pair.startsWith("bid=")) {
                    bid = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
                }
            }
        }
        File file = new File(folder, bid + ".json");
        if (bid == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] json = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    public static void main(String[] args) throws IOException {
        ConfigServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println(server.url());
    }
}
