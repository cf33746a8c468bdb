/*
 * Stand-in for the app's backend server, which cannot be had here: a small HTTP server that serves
 * the endpoints the app calls under /horse-appint/, working on an in-memory Store seeded from
 * stubs/backend/seed.json.
 */
package com.telterix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    public static final String PREFIX = "/horse-appint/";

    public interface Route {
        void handle(Call call) throws IOException;
    }

    private static class Entry {
        final String verb;
        final String[] segments;
        final Route route;

        Entry(String verb, String template, Route route) {
            this.verb = verb;
            this.segments = (template.startsWith("/") ? template : PREFIX + template).split("/");
            this.route = route;
        }

        Map<String, String> match(String verb, String[] path) {
            if (!this.verb.equals(verb) || path.length != segments.length) {
                return null;
            }
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{") && segments[i].endsWith("}")) {
                    vars.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    private final HttpServer server;
    private final Store store;
    private final List<Entry> routes = new ArrayList<>();

    private BackendServer(int port, Path seed) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store("http://127.0.0.1:" + port());
        store.load(seed);
        server.createContext("/", this::dispatch);
        StartRoutes.register(this);
        WalletRoutes.register(this);
        MarketRoutes.register(this);
        PostRoutes.register(this);
        MineRoutes.register(this);
        MyListRoutes.register(this);
        server.start();
    }

    /** Starts a server on the port (0 = a free one) with the store seeded from the file. */
    public static BackendServer start(int port, Path seed) throws IOException {
        return new BackendServer(port, seed);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
    }

    /** A template without a leading slash lies under /horse-appint/; {name} segments are variables. */
    public void route(String verb, String template, Route route) {
        routes.add(new Entry(verb, template, route));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().split("/");
            for (Entry entry : routes) {
                Map<String, String> vars = entry.match(exchange.getRequestMethod(), path);
                if (vars != null) {
                    Call call = new Call(exchange, store, vars);
                    try {
                        synchronized (store) {
                            entry.route.handle(call);
                        }
                    } catch (Call.Halt halt) {
                        // the reply was sent
                    }
                    return;
                }
            }
            exchange.sendResponseHeaders(404, -1);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/backend/seed.json");
        System.out.println(start(port, seed).base());
    }
}
