// Stand-in for the proxy config server and the remote config backend, run by the JDK alone:
//   java stubs/ProxyServer.java PORT
// GET /proxy?selector=CC answers one proxy of stubs/proxies.txt ("country host port" a line) whose
// country is CC, any when the selector is empty, 404 when none matches; GET /config answers
// stubs/config.json (inter_status, native_status, ad_status).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

public class ProxyServer {
    static final Path DIR = Path.of("stubs");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/config", ex -> send(ex, 200, Files.readString(DIR.resolve("config.json"))));
        server.createContext("/proxy", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            String selector = query == null ? "" : URLDecoder.decode(query.replaceFirst("^selector=", ""), StandardCharsets.UTF_8);
            List<String[]> proxies = Files.readAllLines(DIR.resolve("proxies.txt")).stream()
                    .map(line -> line.trim().split("\\s+"))
                    .filter(p -> p.length == 3 && (selector.isEmpty() || p[0].equalsIgnoreCase(selector)))
                    .collect(Collectors.toList());
            if (proxies.isEmpty()) {
                send(ex, 404, "{\"error\":\"no proxy\"}");
            } else {
                String[] p = proxies.get(new Random().nextInt(proxies.size()));
                send(ex, 200, String.format("{\"host\":\"%s\",\"port\":%s,\"country\":\"%s\"}", p[1], p[2], p[0]));
            }
        });
        server.start();
        System.out.println("Stub server on http://localhost:" + server.getAddress().getPort() + "/");
    }

    static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
