/*
 * Stand-in for the SDK's log server, for runs on this machine. It listens on the port of
 * logServerUrl in src/main/resources/sdk_config.properties and takes what SDKLogUploader sends:
 * POST /stat (action, channelId, si, form-encoded) and POST /log?type=... (the log file's lines,
 * tab-separated). It prints each one with its fields, appends it to log-server.txt and answers 200.
 * Start it from the project's root: java stubs/LogServer.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

public class LogServer {
    /** The fields of a log line, in SDKLogger's order. */
    static final String[] LOG_FIELDS = {"time", "tag", "method", "type", "code", "message", "exception"};

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get("src/main/resources/sdk_config.properties"))) {
            settings.load(in);
        }
        int port = URI.create(settings.getProperty("logServerUrl")).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/stat", exchange -> {
            StringBuilder record = new StringBuilder("stat");
            for (String field : body(exchange).split("&")) {
                record.append("  ").append(URLDecoder.decode(field, StandardCharsets.UTF_8));
            }
            keep(exchange, record.toString());
        });
        server.createContext("/log", exchange -> {
            StringBuilder record = new StringBuilder("log " + exchange.getRequestURI().getQuery());
            for (String line : body(exchange).split("\n")) {
                String[] values = line.split("\t");
                record.append("\n ");
                for (int i = 0; i < values.length; i++) {
                    record.append("  ").append(i < LOG_FIELDS.length ? LOG_FIELDS[i] : "more").append('=').append(values[i]);
                }
            }
            keep(exchange, record.toString());
        });
        server.start();
        System.out.println("log server on http://localhost:" + port);
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static synchronized void keep(HttpExchange exchange, String record) throws IOException {
        System.out.println(record);
        Files.writeString(Paths.get("log-server.txt"), record + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}
