/*
 * Stand-in for the config server and the Vivo trade server, which can't be had here: an HTTP server
 * on 127.0.0.1 (a free port) that serves the files of a folder by their path, and answers a POST to
 * /vcoin/trade by checking its signature with the sign key it was started with: respCode 200 with an
 * accessKey and an orderNumber made for that order, or respCode 400 for a wrong signature.
 */
package servers;

import com.garlavel.pay.VivoSignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

    private final HttpServer server;

    /** How many requests it has answered. */
    public final AtomicInteger requests = new AtomicInteger();

    public StubServer(final File folder, final String signKey) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                String path = exchange.getRequestURI().getPath();
                File file = new File(folder, path);
                byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
                int status = 404;
                if (exchange.getRequestMethod().equals("POST") && path.equals("/vcoin/trade")) {
                    body = trade(readForm(exchange.getRequestBody()), signKey).getBytes(StandardCharsets.UTF_8);
                    status = 200;
                } else if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                    status = 200;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Map<String, String> params = new HashMap<>();
        String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String trade(Map<String, String> params, String signKey) {
        if (!VivoSignUtils.getVivoSign(params, signKey).equals(params.get("signature"))) {
            return "{\"respCode\":\"400\",\"respMsg\":\"signature mismatch\"}";
        }
        String orderNumber = UUID.randomUUID().toString().replace("-", "");
        return "{\"respCode\":\"200\",\"accessKey\":\"" + UUID.randomUUID().toString().replace("-", "")
                + "\",\"orderNumber\":\"" + orderNumber + "\"}";
    }
}
