/*
 * Stand-in for the alert central that the app talks to, for runs on this machine:
 *   java stubs/AlertCentral.java <port>
 * then start the app with -Dsalr.baseUrl=http://localhost:<port>. It keeps the registered phones
 * and the events in memory and prints each request and what it stored.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AlertCentral {

    private static final Set<String> phones = new LinkedHashSet<>();
    private static final Map<Integer, String> events = new HashMap<>();
    private static int lastId = 0;

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/api/botonapi/", AlertCentral::register);
        server.createContext("/api/evento", AlertCentral::event);
        server.start();
        System.out.println("Alert central listening on port " + args[0]);
    }

    // GET /api/botonapi/{phone}
    private static synchronized void register(HttpExchange exchange) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String phone = exchange.getRequestURI().getPath().substring("/api/botonapi/".length());
        if (!exchange.getRequestMethod().equals("GET") || phone.isEmpty()) {
            answer(exchange, 404, "");
            return;
        }
        phones.add(phone);
        System.out.println("  registered phones " + phones);
        answer(exchange, 200, "");
    }

    // POST /api/evento with header value "phone;lat;lon;type;acc", PUT /api/evento/{id}?lat=&lon=&acc=
    private static synchronized void event(HttpExchange exchange) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String path = exchange.getRequestURI().getPath();

        if (exchange.getRequestMethod().equals("POST") && path.equals("/api/evento")) {
            String value = exchange.getRequestHeaders().getFirst("value");
            System.out.println("  value " + value);
            String[] fields = value == null ? new String[0] : value.split(";");
            try {
                if (fields.length != 5) {
                    throw new NumberFormatException(value);
                }
                String event = "phone " + fields[0] + ", lat " + Double.parseDouble(fields[1])
                        + ", lon " + Double.parseDouble(fields[2]) + ", type " + Integer.parseInt(fields[3])
                        + ", acc " + Float.parseFloat(fields[4]);
                events.put(++lastId, event);
                System.out.println("  stored event " + lastId + ": " + event);
                answer(exchange, 200, "{\"id\": " + lastId + "}");
            } catch (NumberFormatException e) {
                answer(exchange, 400, "");
            }
            return;
        }

        if (exchange.getRequestMethod().equals("PUT") && path.startsWith("/api/evento/")) {
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
            try {
                int id = Integer.parseInt(path.substring("/api/evento/".length()));
                if (!events.containsKey(id)) {
                    answer(exchange, 404, "");
                    return;
                }
                String update = "lat " + Double.parseDouble(query.get("lat")) + ", lon "
                        + Double.parseDouble(query.get("lon")) + ", acc " + Float.parseFloat(query.get("acc"));
                events.put(id, events.get(id) + "; precise " + update);
                System.out.println("  updated event " + id + ": " + events.get(id));
                answer(exchange, 200, "");
            } catch (NumberFormatException | NullPointerException e) {
                answer(exchange, 400, "");
            }
            return;
        }

        answer(exchange, 404, "");
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!body.isEmpty()) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
